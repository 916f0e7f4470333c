package bratenia.utils.tasks;

import bratenia.utils.undo.UndoNames;

/**
 * Base of tasks: completed and cancelled flags, undo and redo names, and no follow-up.
 */
public abstract class AbstractTask extends UndoNames implements Task {
    private final boolean background;
    private final boolean canCancel;
    private volatile boolean completed;
    private volatile boolean cancelled;

    /** The interactive flag is accepted for the callers' signature; the window decides. */
    protected AbstractTask(boolean background, boolean interactive, boolean canCancel) {
        this.background = background;
        this.canCancel = canCancel;
    }

    /** Does nothing; subclasses call it first. */
    @Override
    public void run() {
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean canCancel() {
        return canCancel;
    }

    @Override
    public Task getFollowUpTask() {
        return null;
    }
}
