package bratenia.utils.ranges;

/**
 * Something with a lower and an upper bound.
 */
public interface Bounded {
	double getLower();

	double getUpper();

	default double min() {
		return Math.min(getLower(), getUpper());
	}

	default double max() {
		return Math.max(getLower(), getUpper());
	}
}
