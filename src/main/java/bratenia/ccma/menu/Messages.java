/*
 * Supplies the profiler's interface text as public static strings that Eclipse NLS fills when the
 * class loads, plus helpers that format a template and pick one of its two forms. A caller reads a
 * field, may choose its one-item or many-item form with singular, plural or pluralize, and then
 * fills the placeholders with printf. The forms split on the first separator only, and a template
 * without a separator serves as both forms.
 */
package bratenia.ccma.menu;

import org.eclipse.osgi.util.NLS;

/**
 * Holds the profiler's user-visible strings, filled by NLS from the bundle key equal to the field
 * name, trailing $ included. A template may hold a one-item form and a many-item form joined by
 * {@value #FORMS_SEPARATOR}.
 */
public final class Messages extends NLS {

    static {
        // Runs once, on the first use of the class, so any field read already sees bundle text;
        // each public static String field is assigned from the key of its own name.
        NLS.initializeMessages("messages.en_US.messages", Messages.class);
    }

    /**
     * Must never appear inside real message text, or a template would be split there. Example: "%d
     * file<->>%d files" gives "%d file" as the one-item form and "%d files" as the many-item form.
     */
    private static final String FORMS_SEPARATOR = "<->>";

    // File
    public static String openSpectrumOpenActionName$;
    /**
     * NLS matches fields and keys by exact name, the trailing $ included, so renaming a field
     * without the same rename in the bundle breaks the link.
     */
    public static String openSpectrumOpenActionHotKey$;
    public static String saveCNXFileSaveActionName$;
    public static String saveCNXFileSaveActionHotKey$;
    public static String saveCNXFileSaveAsActionName$;
    public static String closeSpectrumActionName$;
    public static String closeSpectrumActionHotKey$;
    public static String importMetaProfileActionName$;
    public static String exportProfiledPackActionName$;
    public static String exportCompoundTableActionName$;
    public static String sendToProcessorActionName$;
    public static String sendToProcessorActionHotKey$;
    public static String exitProfilerActionName$;

    // Edit and view
    public static String selectAllActionName$;
    public static String selectAllActionHotKey$;
    public static String toggleEnforceXformWindowsActionName$;
    public static String toggleEnforceXformWindowsActionHotKey$;
    public static String rememberSelectionActionName$;
    public static String restoreSelectionActionName$;
    public static String restoreSelectionActionHotkey$;
    public static String toggleClusterNavigatorActionName$;

    // Compound
    public static String autofitMenuName$;
    public static String autofitSelectedHotKey$;
    public static String autofitUndoMenuName$;
    public static String autofitRedoMenuName$;
    public static String autofitDelayDialogText$;
    public static String adjustStarsAddStarActionName$;
    public static String adjustStarsUnstarActionName$;
    public static String adjustPinsAddPinActionName$;
    public static String adjustPinsUnpinActionName$;
    public static String adjustColorsAssignActionName$;
    public static String adjustColorsClearActionName$;
    public static String chooseColorActionName$;
    public static String adjustConcScaleActionName$;
    public static String adjustConcMaximumActionName$;
    public static String clearFitClearSelectedActionName$;
    public static String clearFitUndoMenuName$;
    public static String clearFitRedoMenuName$;
    public static String resetCompoundActionName$;
    public static String resetCompoundActionHotkey$;
    public static String snapSuccessStatusText$;
    public static String snapSuccessDialogText$;
    public static String snapSuccessDialogTitle$;

    // Tools
    public static String spectralBinningActionName$;
    public static String filterCompoundActionName$;
    public static String exportDataActionName$;
    public static String exportDMActionName$;
    public static String regenerateSumLineActionName$;
    public static String linearFitExampleLabelText$;

    // Batch
    public static String batchAutoFitActionName$;
    public static String batchAutoFitDelayDialogText$;
    public static String batchAutoFitFinishedDialogCompletedText$;
    public static String batchAutoFitFinishedDialogTitle$;
    public static String batchEditActionName$;
    public static String batchEditDelayDialogText$;
    public static String batchEditFinishedDialogCompletedText$;
    public static String batchEditFinishedDialogSkippedText$;
    public static String batchEditFinishedDialogFailedText$;
    public static String batchEditFinishedDialogFailedMoreText$;
    public static String batchEditFinishedDialogTitle$;
    public static String batchEditWiz2aSummary$;
    public static String batchEditWiz2aClearAllChoice$;
    public static String batchEditWiz2aClearOnlyChoice$;
    public static String batchEditWiz2aClearFitCheckbox$;
    public static String batchEditWiz2aClearStarsCheckbox$;
    public static String batchEditWiz2aClearPinsCheckbox$;
    public static String batchEditWiz2aClearColorsCheckbox$;
    public static String batchEditWiz2aNoClearOpsMsg$;

    private Messages() {

        // cannot be instantiated
    }

    /** Formats as {@link String#format(String, Object...)}. */
    public static String printf(String template, Object... args) {
        // Uses the default locale; a placeholder with no matching argument, or with an argument of
        // the wrong type, throws an IllegalFormatException.
        return String.format(template, args);
    }

    /** The one-item form of a template: the part before the separator, else the whole text. */
    public static String singular(String template) {
        // Only the first separator counts, and a null template throws a NullPointerException.
        int i = template.indexOf(FORMS_SEPARATOR);
        return i < 0 ? template : template.substring(0, i);
    }

    /** The many-item form of a template: the part after the separator, else the whole text. */
    public static String plural(String template) {
        int i = template.indexOf(FORMS_SEPARATOR);
        // Skips the separator's full length. For "a<->>b" the index is 1, so the text starts at 5
        // and the result is "b". A separator at the very end gives an empty string, and anything
        // after a second separator stays in this form.
        return i < 0 ? template : template.substring(i + FORMS_SEPARATOR.length());
    }

    /** The many-item form if {@code many}, else the one-item form. */
    public static String pluralize(String template, boolean many) {
        // The caller picks the flag, for instance count != 1 for the many-item form, and then
        // fills the chosen form with printf.
        return many ? plural(template) : singular(template);
    }
}
