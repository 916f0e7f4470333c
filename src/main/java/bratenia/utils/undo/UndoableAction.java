package bratenia.utils.undo;

/**
 * Base of undoable edits: redo role, no-op flag and undo and redo names.
 */
public abstract class UndoableAction extends UndoNames implements Undoable {
    private final boolean redo;
    private volatile boolean noOp;

    /** The background and interactive flags are accepted for the callers' signature. */
    protected UndoableAction(boolean background, boolean interactive, boolean isRedo) {
        this.redo = isRedo;
    }

    /** Does nothing; subclasses call it first. */
    @Override
    public void run() {
    }

    public boolean isRedo() {
        return redo;
    }

    public void setNoOp(boolean noOp) {
        this.noOp = noOp;
    }

    @Override
    public boolean isNoOp() {
        return noOp;
    }

    @Override
    public abstract Undoable createInverse();
}
