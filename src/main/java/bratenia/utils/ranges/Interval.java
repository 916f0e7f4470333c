package bratenia.utils.ranges;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * A closed range of doubles, kept with its ends as given; the set operations use the smaller end
 * as the start.
 */
public class Interval implements Bounded {
	/** The widest range of chemical shifts that region fields accept, in ppm. */
	public static final Interval FULL_RANGE = new Interval(-2.0, 14.0);

	private final double lower;
	private final double upper;

	public Interval(double lower, double upper) {
		this.lower = lower;
		this.upper = upper;
	}

	@Override
	public double getLower() {
		return lower;
	}

	@Override
	public double getUpper() {
		return upper;
	}

	/** The middle of the range, a start value strictly inside it. */
	public double getInitialValue() {
		return (lower + upper) / 2;
	}

	public boolean contains(Bounded other) {
		return other.min() >= min() && other.max() <= max();
	}

	public boolean contains(double value) {
		return value >= min() && value <= max();
	}

	public boolean overlaps(Bounded other) {
		return other.min() <= max() && other.max() >= min();
	}

	/** The common part, or null when the two don't meet. */
	public Interval intersect(Bounded other) {
		return overlaps(other) ? new Interval(Math.max(min(), other.min()), Math.min(max(), other.max())) : null;
	}

	/** The smallest interval holding both. */
	public Interval span(Bounded other) {
		return new Interval(Math.min(min(), other.min()), Math.max(max(), other.max()));
	}

	/** The whole indices from the start rounded down to the end rounded up. */
	public IntRange toIntRange() {
		return new IntRange((int) Math.floor(min()), (int) Math.ceil(max()));
	}

	/** Sorts the intervals and merges those that overlap. */
	public static List<Interval> simplify(Collection<Interval> intervals) {
		List<Interval> sorted = new ArrayList<>(intervals);
		sorted.sort(Comparator.comparingDouble(Interval::min));
		List<Interval> result = new ArrayList<>();
		for (Interval interval : sorted) {
			int last = result.size() - 1;
			if (last >= 0 && result.get(last).overlaps(interval)) {
				result.set(last, result.get(last).span(interval));
			} else {
				result.add(new Interval(interval.min(), interval.max()));
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Interval && ((Interval) o).lower == lower && ((Interval) o).upper == upper;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(lower) * 31 + Double.hashCode(upper);
	}

	@Override
	public String toString() {
		return "[" + lower + ", " + upper + "]";
	}
}
