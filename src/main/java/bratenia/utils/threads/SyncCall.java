package bratenia.utils.threads;

/**
 * A value computed on the JavaFX thread (at once if already there or not interactive).
 */
public abstract class SyncCall {

    protected abstract Object call();

    public Object invoke() {
        return ParallelRunner.call(this::call);
    }
}
