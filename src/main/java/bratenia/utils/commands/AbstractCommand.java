package bratenia.utils.commands;

/**
 * Base of commands: cancelled flag, undo and redo names, and no result.
 */
public abstract class AbstractCommand implements Command {
    private final boolean background;
    private final boolean undoable;
    private volatile boolean cancelled;
    private String undoName;
    private String redoName;

    /** The interactive flag is accepted for the callers' signature; the window decides. */
    protected AbstractCommand(boolean background, boolean interactive, boolean undoable) {
        this.background = background;
        this.undoable = undoable;
    }

    /** Does nothing; subclasses call it first. */
    @Override
    public void run() {
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isUndoable() {
        return undoable;
    }

    public boolean isBackground() {
        return background;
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
    public Command getResult() {
        return null;
    }
}
