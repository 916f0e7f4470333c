package bratenia.ccma.common.model.events;

import bratenia.ccma.core.model.compounds.Compound;

/**
 * A change to a compound: which one.
 */
public record CompoundChange(Compound compound) {
}
