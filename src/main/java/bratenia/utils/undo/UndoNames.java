package bratenia.utils.undo;

/**
 * The names under which a job's undo and redo are offered; the base of the command, task and
 * undoable-action bases.
 */
public abstract class UndoNames {
    private String undoName;
    private String redoName;

    public void setUndoName(String undoName) {
        this.undoName = undoName;
    }

    public void setRedoName(String redoName) {
        this.redoName = redoName;
    }

    public String getUndoName() {
        return undoName;
    }

    public String getRedoName() {
        return redoName;
    }
}
