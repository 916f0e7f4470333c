package bratenia.utils.commands;

/**
 * A unit of work run by the window. After a run that was not cancelled, a non-null
 * {@link #getResult()} is the command that undoes it.
 */
public interface Command extends Runnable {

    boolean isCancelled();

    /** The inverse command, or null when there is nothing to undo. */
    Command getResult();

    String getUndoName();

    String getRedoName();
}
