package bratenia.ccma.core.ui.util;

import bratenia.utils.threads.ParallelRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javafx.scene.Node;

/**
 * Counts repaint suspensions per node; when the count returns to zero, the node's registered
 * actions run on the JavaFX thread. Thread-safe.
 */
public final class Repaints {
    private static final Map<Node, Integer> counts = new WeakHashMap<>();
    private static final Map<Node, List<Runnable>> actions = new WeakHashMap<>();

    private Repaints() {
    }

    public static synchronized void suspend(Node node) {
        counts.merge(node, 1, Integer::sum);
    }

    public static void resume(Node node) {
        List<Runnable> toRun;
        synchronized (Repaints.class) {
            Integer count = counts.get(node);
            if (count == null) {
                return;
            }
            if (count > 1) {
                counts.put(node, count - 1);
                return;
            }
            counts.remove(node);
            toRun = new ArrayList<>(actions.getOrDefault(node, List.of()));
        }
        toRun.forEach(ParallelRunner::onFx);
    }

    public static synchronized boolean isSuspended(Node node) {
        return counts.containsKey(node);
    }

    /** Registers what to run when the node's repaints resume. */
    public static synchronized void onResume(Node node, Runnable action) {
        actions.computeIfAbsent(node, n -> new ArrayList<>()).add(action);
    }
}
