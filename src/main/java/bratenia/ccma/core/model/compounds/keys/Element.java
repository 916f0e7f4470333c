/*
 * Identifies one cluster by its compound key and index. Equality follows the key's id and the
 * index, while ordering sorts by compound name, then id, then index.
 */
package bratenia.ccma.core.model.compounds.keys;

/**
 * One cluster of peaks of a compound.
 */
public final class Element implements Comparable<Element> {
	private final CompoundKey compoundKey;
	private final int elementIndex;

	public Element(CompoundKey compoundKey, int elementIndex) {
		this.compoundKey = compoundKey;
		this.elementIndex = elementIndex;
	}

	public CompoundKey getCompoundKey() {
		return compoundKey;
	}

	public int getElementIndex() {
		return elementIndex;
	}

	@Override
	public int compareTo(Element o) {
		int byCompound = compoundKey.compareTo(o.compoundKey);
		return byCompound != 0 ? byCompound : Integer.compare(elementIndex, o.elementIndex);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Element && ((Element) o).compoundKey.equals(compoundKey)
				&& ((Element) o).elementIndex == elementIndex;
	}

	@Override
	public int hashCode() {
		// For key id 7 and index 2 the hash is 7 * 31 + 2 = 219.
		return compoundKey.hashCode() * 31 + elementIndex;
	}

	@Override
	public String toString() {
		// Prints like "Alanine#3/2".
		return compoundKey + "/" + elementIndex;
	}
}
