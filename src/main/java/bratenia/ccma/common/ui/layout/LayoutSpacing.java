package bratenia.ccma.common.ui.layout;

/**
 * Spacing in layout units of 8 pixels.
 */
public final class LayoutSpacing {

    private LayoutSpacing() {
    }

    public static double scaled(double units) {
        return units * 8;
    }
}
