/*
 * Sets or clears a wait cursor from any thread; both methods pass through one helper that posts
 * the change to the JavaFX thread.
 */
package bratenia.ccma.core.ui.busy;

import bratenia.utils.threads.ParallelRunner;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;

/**
 * Shows a wait cursor over a node's scene; callable from any thread.
 */
public final class BusyIndicator {

    private BusyIndicator() {
    }

    public static void show(Node node) {
        setCursor(node, Cursor.WAIT);
    }

    public static void hide(Node node) {
        setCursor(node, null);
    }

    private static void setCursor(Node node, Cursor cursor) {
        ParallelRunner.onFx(() -> {
            Scene scene = node.getScene();
            // A node not in a scene when the posted change runs is skipped, so no cursor is set.
            if (scene != null) {
                scene.setCursor(cursor);
            }
        });
    }
}
