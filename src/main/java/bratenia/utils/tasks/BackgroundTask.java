package bratenia.utils.tasks;

/**
 * A cancellable task that leaves nothing to undo.
 */
public abstract class BackgroundTask extends AbstractTask {

    protected BackgroundTask(boolean background, boolean interactive) {
        super(background, interactive, true);
    }
}
