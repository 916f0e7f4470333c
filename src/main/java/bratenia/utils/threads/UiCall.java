package bratenia.utils.threads;

/**
 * A value computed on the JavaFX thread (at once if already there or not interactive).
 */
public abstract class UiCall<T> {

    protected abstract T compute();

    public T invoke() {
        return ParallelRunner.call(this::compute);
    }
}
