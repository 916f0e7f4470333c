package bratenia.ccma.core.model.compounds;

import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.model.compounds.keys.Element;
import bratenia.ccma.core.units.Concentration;

import java.util.function.IntConsumer;

/**
 * A compound: clusters (elements) of peaks, drawn at its current concentration. Peak heights are
 * per mmol/L.
 */
public abstract class Compound implements Comparable<Compound> {
	private final CompoundKey key;
	private final Concentration defaultConcentration;
	private final double molarMass;
	private Concentration concentration = Concentration.DEFAULT;

	protected Compound(CompoundKey key, Concentration defaultConcentration, double molarMass) {
		this.key = key;
		this.defaultConcentration = defaultConcentration;
		this.molarMass = molarMass;
	}

	public CompoundKey getKey() {
		return key;
	}

	public String getName() {
		return key.getName();
	}

	/** The concentration of the library's standard, at which the compound is drawn by default. */
	public Concentration getDefaultConcentration() {
		return defaultConcentration;
	}

	/** Grams per mole. */
	public double getMolarMass() {
		return molarMass;
	}

	public Concentration getConcentration() {
		return concentration;
	}

	public void setConcentration(Concentration concentration) {
		this.concentration = concentration;
	}

	public abstract int getElementCount();

	public abstract int getPeakCount(int element);

	/** Chemical shift of a peak, with its cluster's shift applied. */
	public abstract double getPeakPosition(int element, int peak);

	/** Height of a peak at the current concentration. */
	public abstract double getPeakHeight(int element, int peak);

	/** Half width at half height, in ppm. */
	public abstract double getPeakWidth(int element, int peak);

	/** How far the cluster is moved from its library position, in ppm. */
	public abstract double getShift(int element);

	public abstract void setShift(int element, double shift);

	/** A copy with its own concentration and shifts. */
	public abstract Compound copy();

	public Element getElement(int element) {
		return new Element(key, element);
	}

	public void forEachElement(IntConsumer action) {
		for (int i = 0; i < getElementCount(); i++) {
			action.accept(i);
		}
	}

	public void forEachPeak(int element, IntConsumer action) {
		for (int i = 0; i < getPeakCount(element); i++) {
			action.accept(i);
		}
	}

	@Override
	public int compareTo(Compound o) {
		return key.compareTo(o.key);
	}

	@Override
	public String toString() {
		return getName();
	}
}
