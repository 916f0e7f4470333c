package bratenia.utils.progress;

/**
 * Receives the fraction of work done, from 0 to 1.
 */
public interface ProgressListener {

    ProgressListener NONE = fraction -> {
    };

    void setProgress(double fraction);
}
