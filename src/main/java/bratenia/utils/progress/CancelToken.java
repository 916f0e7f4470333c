package bratenia.utils.progress;

/**
 * A flag the user sets to stop long work; the work polls it.
 */
public class CancelToken {

    /** Never cancels. */
    public static final CancelToken NONE = new CancelToken() {
        @Override
        public void cancel() {
        }
    };

    private volatile boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
