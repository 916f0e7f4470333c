package bratenia.ccma.common;

import org.eclipse.osgi.util.NLS;

/**
 * Holds the compound table's user-visible strings, filled by NLS from the bundle key equal to the
 * field name, trailing $ included.
 */
public final class TableMessages extends NLS {

    static {
        NLS.initializeMessages("messages.en_US.table-messages", TableMessages.class);
    }

    public static String changeCompoundTableColumnsActionName$;

    private TableMessages() {

        // cannot be instantiated
    }
}
