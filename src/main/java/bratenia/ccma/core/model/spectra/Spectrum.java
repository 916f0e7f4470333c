package bratenia.ccma.core.model.spectra;

import bratenia.ccma.core.units.LineWidth;
import bratenia.ccma.core.units.RangeUnit;
import bratenia.ccma.core.util.ProcessingHistory;

/**
 * Intensities on an evenly spaced chemical shift axis: point i lies at start + i * step ppm.
 */
public class Spectrum {
	private double[] data;
	private final double start;
	private final double step;
	private double gain;
	private LineWidth lineWidth;
	private final String database;
	private final ProcessingHistory history;

	public Spectrum(double[] data, double start, double step, double gain, LineWidth lineWidth, String database,
			ProcessingHistory history) {
		this.data = data;
		this.start = start;
		this.step = step;
		this.gain = gain;
		this.lineWidth = lineWidth;
		this.database = database;
		this.history = history;
	}

	/** A copy with its own intensities. */
	public Spectrum(Spectrum other) {
		this(other.data.clone(), other.start, other.step, other.gain, other.lineWidth, other.database, other.history);
	}

	public double[] getData() {
		return data;
	}

	public void setData(double[] data) {
		this.data = data;
	}

	public int getPointCount() {
		return data.length;
	}

	public double getStart() {
		return start;
	}

	public double getStep() {
		return step;
	}

	/** The receiver gain the intensities carry. */
	public double getRawGain() {
		return gain;
	}

	public LineWidth getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(LineWidth lineWidth) {
		this.lineWidth = lineWidth;
	}

	/** The name of the compound library the spectrum is profiled with. */
	public String getDatabase() {
		return database;
	}

	public ProcessingHistory getHistory() {
		return history;
	}

	public double convert(RangeUnit from, RangeUnit to, double value) {
		if (from == to) {
			return value;
		}
		return from == RangeUnit.PTS ? start + value * step : (value - start) / step;
	}

	/** The (fractional) point index of a chemical shift. */
	public double toIndex(double ppm) {
		return convert(RangeUnit.PPM, RangeUnit.PTS, ppm);
	}
}
