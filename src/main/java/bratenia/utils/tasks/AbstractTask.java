package bratenia.utils.tasks;

/**
 * Base of tasks: completed and cancelled flags, undo and redo names, and no follow-up.
 */
public abstract class AbstractTask implements Task {
    private final boolean background;
    private final boolean canCancel;
    private volatile boolean completed;
    private volatile boolean cancelled;
    private String undoName;
    private String redoName;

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

    public void setUndoName(String undoName) {
        this.undoName = undoName;
    }

    public void setRedoName(String redoName) {
        this.redoName = redoName;
    }

    @Override
    public String getUndoName() {
        return undoName;
    }

    @Override
    public String getRedoName() {
        return redoName;
    }

    @Override
    public Task getFollowUpTask() {
        return null;
    }
}
