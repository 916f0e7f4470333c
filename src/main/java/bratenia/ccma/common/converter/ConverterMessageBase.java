package bratenia.ccma.common.converter;

import org.eclipse.osgi.util.NLS;

/**
 * Base of the converter's NLS message classes.
 */
public abstract class ConverterMessageBase extends NLS {
}
