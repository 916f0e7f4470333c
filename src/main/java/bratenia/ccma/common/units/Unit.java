package bratenia.ccma.common.units;

/**
 * A unit in which the compound table shows concentrations (which are kept in mmol/L).
 */
public enum Unit {
	MMOL_PER_LITRE("mmol/L"), MICROMOL_PER_LITRE("umol/L"), MG_PER_DLITRE("mg/dL");

	private final String label;

	Unit(String label) {
		this.label = label;
	}

	public String label() {
		return label;
	}

	/** The concentration in this unit; molar mass in g/mol. */
	public double convert(double mmolPerLitre, double molarMass) {
		return switch (this) {
		case MICROMOL_PER_LITRE -> mmolPerLitre * 1000;
		case MG_PER_DLITRE -> mmolPerLitre * molarMass / 10;
		default -> mmolPerLitre;
		};
	}
}
