package bratenia.ccma.core.units;

/**
 * A concentration in mmol/L, or the empty (default) concentration of a compound that has none.
 */
public final class Concentration {
	/** No concentration: the state of a compound that is not fitted. */
	public static final Concentration DEFAULT = new Concentration(0.0, true);

	private final double value;
	private final boolean empty;

	private Concentration(double value, boolean empty) {
		this.value = value;
		this.empty = empty;
	}

	public static Concentration of(double value) {
		return new Concentration(value, false);
	}

	public double getValue() {
		return value;
	}

	public boolean isEmpty() {
		return empty;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Concentration && ((Concentration) o).empty == empty && ((Concentration) o).value == value;
	}

	@Override
	public int hashCode() {
		return empty ? 0 : Double.hashCode(value);
	}

	@Override
	public String toString() {
		return empty ? "" : Double.toString(value);
	}
}
