package bratenia.utils.tasks;

/**
 * A unit of work run by the window. After a run that was not cancelled, a non-null
 * {@link #getFollowUpTask()} is the task that undoes it.
 */
public interface Task extends Runnable {

    Task getFollowUpTask();

    boolean isCancelled();

    String getUndoName();

    String getRedoName();
}
