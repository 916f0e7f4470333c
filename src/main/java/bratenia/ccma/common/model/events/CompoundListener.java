package bratenia.ccma.common.model.events;

/**
 * Hears of changes to the compounds of the current library.
 */
public interface CompoundListener {
}
