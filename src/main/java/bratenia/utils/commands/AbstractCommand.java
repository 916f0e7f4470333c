package bratenia.utils.commands;

import bratenia.utils.undo.UndoNames;

/**
 * Base of commands: cancelled flag, undo and redo names, and no result.
 */
public abstract class AbstractCommand extends UndoNames implements Command {
    private final boolean undoable;
    private volatile boolean cancelled;

    /** The background and interactive flags are accepted for the callers' signature; the window decides. */
    protected AbstractCommand(boolean background, boolean interactive, boolean undoable) {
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

    @Override
    public Command getResult() {
        return null;
    }
}
