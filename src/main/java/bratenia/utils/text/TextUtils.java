package bratenia.utils.text;

import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * Text helpers.
 */
public final class TextUtils {
    private static final String ELLIPSIS = "...";

    private TextUtils() {
    }

    public static String printf(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * Shortens the text with "..." in the middle so that it fits the width in the font.
     */
    public static String truncate(String text, double width, Font font) {
        if (width(text, font) <= width) {
            return text;
        }
        // Binary search for the most characters kept around the ellipsis.
        int low = 0;
        int high = text.length() - 1;
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (width(shorten(text, mid), font) <= width) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return shorten(text, low);
    }

    private static String shorten(String text, int kept) {
        int head = (kept + 1) / 2;
        return text.substring(0, head) + ELLIPSIS + text.substring(text.length() - (kept - head));
    }

    private static double width(String text, Font font) {
        Text node = new Text(text);
        node.setFont(font);
        return node.getLayoutBounds().getWidth();
    }
}
