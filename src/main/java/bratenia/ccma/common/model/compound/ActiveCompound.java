package bratenia.ccma.common.model.compound;

import bratenia.ccma.core.model.compounds.Compound;

/**
 * The compound the user works on in a window: the first one selected.
 */
public final class ActiveCompound {
	private final Compound compound;

	public ActiveCompound(Compound compound) {
		this.compound = compound;
	}

	public Compound getCompound() {
		return compound;
	}

	/** The number of its clusters. */
	public int getCount() {
		return compound.getElementCount();
	}
}
