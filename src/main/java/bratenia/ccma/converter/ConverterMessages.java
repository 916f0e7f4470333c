/*
 * Holds the converter's user-facing text as public static String fields that Eclipse NLS fills
 * from a properties bundle when the class is initialized. Callers read a field directly. The JVM
 * runs the static block on the first access to any field, so a value is loaded before it is read.
 * The class extends ConverterMessageBase and cannot be instantiated, so all use goes through the
 * static fields.
 */
package bratenia.ccma.converter;

import bratenia.ccma.common.converter.ConverterMessageBase;
import org.eclipse.osgi.util.NLS;

public final class ConverterMessages extends ConverterMessageBase {
 
    static {
        // NLS turns the dotted base name into a resource path and reads the matching properties
        // file. It then uses reflection to assign each key's value to the public static field of
        // the same name. Fields must stay public, static and non-final for that assignment to
        // work.
        NLS.initializeMessages("messages.en_US.converter-messages", ConverterMessages.class);
    }

    /**
     * Key names must match field names exactly, trailing dollar sign included. If a field is
     * renamed without renaming its key in the properties file, the field no longer receives its
     * text.
     */
    public static String unitTestString$;

    /**
     * Field order in this class has no effect on loading, because NLS matches by name only, so
     * fields can be regrouped freely.
     */
    public static String conversionResultsExpPrefix$;
    public static String conversionResultsProcessedPrefix$;

    /**
     * Each format label needs its own key in the bundle. A field added here without a matching key
     * does not get the intended text.
     */
    public static String fileTypeUnrecognized$;
    public static String fileTypeJCAMP$;
    public static String fileTypeBruker1r$;
    public static String fileTypeBrukerFID$;
    public static String fileTypeJEOLFID$;
    public static String fileTypeJEOLProc$;
    public static String fileTypeMnova$;
    public static String fileTypeNMRPipeFID$;
    public static String fileTypeNMRPipeFT2$;
    public static String fileTypeJCAMPFID$;
    public static String fileTypeAgilentFID$;
    public static String fileTypeAgilentPhaseFile$;

    public static String jeolDataDefaultDescription$;

    // ---------------------------------------------------
    // BcType (Baseline Correction Type) strings
    // ---------------------------------------------------
    public static String convBCTypeNoneDisplayString$;
    /**
     * Any new baseline correction display string follows the same rule: add the field here and a
     * key of the identical name in the bundle.
     */
    public static String convBCTypeLinearDisplayString$;
    public static String convBCTypeBrateniaDisplayString$;
    public static String convBCTypeWhittakerDisplayString$;
    public static String convBCTypeBxrDisplayString$;

    // ---------------------------------------------------
    // Error Strings
    // ---------------------------------------------------
    public static String convErrorShimFailedDesc$;
    public static String convErrorPhFailedDesc$;
    public static String convErrorCsiFailedDesc$;
    public static String convErrorInvalidSourceDesc$;
    public static String convErrorUnexpectedErrorDesc$;

    public static String convErrorMnovaCompressedDesc$;

    // ---------------------------------------------------
    // Conversion View Titles & User Label Strings
    // ---------------------------------------------------
    public static String convViewProcessingTitle$;

    public static String convViewAutoBCText$;
    public static String convViewAutoBCToolTip$;

    public static String convViewAutoPhaseText$;
    public static String convViewAutoPhaseTooltip$;

    public static String convViewCsiConcText$;
    public static String convViewCsiConcToolTip$;
    public static String convViewCsiComboBoxToolTip$;
    public static String convViewCsiPresentText$;
    public static String convViewCsiPresentToolTip$;
    public static String convViewNoCsiStatusText$;

    public static String convViewPhIndPresentText$;
    public static String convViewPhIndPresentToolTip$;

    public static String convViewLineBroadeningText$;
    public static String convViewLineBroadeningToolTip$;

    public static String convViewShimCorrText$;
    public static String convViewShimCorrToolTip$;
    public static String convViewShimCorrTargetText$;
    public static String convViewShimCorrTargetToolTip$;

    public static String convViewCalibrationTitle$;

    public static String convViewSamplePhText$;    
    public static String convViewSamplePhAutoText$;    
    public static String convViewSamplePhUncertText$;    
    public static String convViewSamplePhUncertToolTip$;    
    public static String convViewResetButtonText$;
    public static String convViewResetButtonTooltip$;
    public static String convViewSetPhChoiceTooltip$;        

    public static String convViewWaterDeleteText$;
    public static String convViewWaterDeleteToolTip$;

    /**
     * These zero-fill labels are not declared in numeric size order, which does not matter because
     * lookup is by name, not by position.
     */
    public static String convViewZeroFill128K$;
    public static String convViewZeroFill16K$;
    public static String convViewZeroFill256K$;
    public static String convViewZeroFill32K$;
    public static String convViewZeroFill64K$;
    public static String convViewZeroFillAuto$;
    public static String convViewZeroFillText$;
    public static String convViewZeroFillToolTip$;

    public static String brukerFIDConvViewReverseText$;
    public static String brukerFIDConvViewReverseToolTip$;    
    
    public static String agilentFIDConvViewAutoPhasingText$;
    public static String agilentFIDConvViewAutoPhasingTooltip$;

    public static String agilentFIDConvViewImportPhasingText$;
    public static String agilentFIDConvViewImportPhasingTooltip$;

    public static String agilentFIDConvViewPhasingText$;
    public static String agilentFIDConvViewPhasingToolTip$;

    // ---------------------------------------------------
    // File Chooser dialog titles
    // ---------------------------------------------------
    public static String brukerFIDConverterDialogTitle$;
    /**
     * Dialog titles are plain strings like every other field here, and each is loaded once when
     * the class is first used.
     */
    public static String bruker1rdConverterDialogTitle$;

    public static String jcampConverterDialogTitle$;
    public static String jcampFIDConverterDialogTitle$;

    public static String jeolFIDConverterDialogTitle$;
    public static String jeolProcConverterDialogTitle$;

    public static String mnovaConverterDialogTitle$;

    public static String nmrPipeFIDConverterDialogTitle$;
    public static String nmrPipeFTConverterDialogTitle$;
    
    public static String agilentFIDConverterDialogTitle$;
    public static String agilentPDConverterDialogTitle$;

    /**
     * The private constructor blocks instantiation, so the class serves only as a holder for the
     * static fields loaded above.
     */
    private ConverterMessages() {

        // cannot be instantiated
    }
}
