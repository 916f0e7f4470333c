/*
 * Holds a single font family name constant for dialogs.
 */
package bratenia.ccma.core.ui.style;

/**
 * Font family names.
 */
public final class Fonts {
    public static final String DIALOG = "System";

    private Fonts() {
    }
}
