/*
 * Names a library compound by id and name; equality and hash use only the id, while ordering sorts
 * by name and then by id.
 */
package bratenia.ccma.core.model.compounds.keys;

/**
 * Identifies a library compound: its library id and name.
 */
public final class CompoundKey implements Comparable<CompoundKey> {
	private final int id;
	private final String name;

	public CompoundKey(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(CompoundKey o) {
		int byName = name.compareTo(o.name);
		return byName != 0 ? byName : Integer.compare(id, o.id);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CompoundKey && ((CompoundKey) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		// Prints the name, '#' and the id, e.g. "Alanine#3".
		return name + "#" + id;
	}
}
