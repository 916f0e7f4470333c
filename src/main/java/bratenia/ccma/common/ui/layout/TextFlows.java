/*
 * Wraps a string in a single Text node inside a TextFlow, so the text wraps to the available
 * width.
 */
package bratenia.ccma.common.ui.layout;

import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

/**
 * Wrapping text blocks.
 */
public final class TextFlows {

    private TextFlows() {
    }

    public static TextFlow create(String text) {
        return new TextFlow(new Text(text));
    }
}
