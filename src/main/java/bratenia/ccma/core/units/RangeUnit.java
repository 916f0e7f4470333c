package bratenia.ccma.core.units;

/**
 * Units of a position on a spectrum's axis: point index or chemical shift.
 */
public enum RangeUnit {
	PTS, PPM
}
