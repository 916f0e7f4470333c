package bratenia.utils.undo;

/**
 * An edit that can be reversed: after it has run, {@link #createInverse()} gives the edit that
 * restores the previous state.
 */
public interface Undoable extends Runnable {

    Undoable createInverse();

    /** True when the run changed nothing, so it needs no undo entry. */
    boolean isNoOp();

    String getUndoName();

    String getRedoName();
}
