package bratenia.utils.progress;

/**
 * Counts steps out of a total and reports the fraction done.
 */
public class ProgressCounter {
    private final ProgressListener listener;
    private final int total;
    private int done;

    public ProgressCounter(ProgressListener listener, int total) {
        this.listener = listener;
        this.total = Math.max(total, 1);
    }

    public synchronized void step() {
        listener.setProgress((double) ++done / total);
    }
}
