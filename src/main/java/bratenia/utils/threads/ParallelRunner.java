package bratenia.utils.threads;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import javafx.application.Platform;

/**
 * Runs work on the JavaFX thread. While interactive (the default), {@link #execute} and
 * {@link #runLater} go through the JavaFX thread; when not interactive (batch runs), they run at
 * once on the calling thread.
 */
public final class ParallelRunner {
    private static volatile boolean interactive = true;

    private ParallelRunner() {
    }

    public static void setInteractive(boolean value) {
        interactive = value;
    }

    /** Runs the work on the JavaFX thread and waits for it; at once if there or not interactive. */
    public static void execute(Runnable work) {
        call(() -> {
            work.run();
            return null;
        });
    }

    /** Queues the work on the JavaFX thread; runs it at once when not interactive. */
    public static void runLater(Runnable work) {
        if (interactive) {
            Platform.runLater(work);
        } else {
            work.run();
        }
    }

    /** While interactive, throws IllegalStateException unless on the JavaFX thread exactly when ui. */
    public static void checkThread(boolean ui) {
        if (interactive && Platform.isFxApplicationThread() != ui) {
            throw new IllegalStateException(ui ? "Not on the JavaFX thread" : "On the JavaFX thread");
        }
    }

    /** Runs the work on the JavaFX thread, whatever the flag: at once if there, else queued. */
    public static void onFx(Runnable work) {
        if (Platform.isFxApplicationThread()) {
            work.run();
        } else {
            Platform.runLater(work);
        }
    }

    /** Computes on the JavaFX thread, whatever the flag, and waits; rethrows its exception. */
    public static <T> T onFxAndWait(Supplier<T> work) {
        if (Platform.isFxApplicationThread()) {
            return work.get();
        }
        FutureTask<T> task = new FutureTask<>(work::get);
        Platform.runLater(task);
        try {
            return task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    /** Like execute, with a value. */
    static <T> T call(Supplier<T> work) {
        return interactive ? onFxAndWait(work) : work.get();
    }
}
