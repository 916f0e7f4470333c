package bratenia.utils.ranges;

import java.util.function.IntConsumer;

/**
 * A closed range of whole numbers; empty when the lower end is past the upper.
 */
public class IntRange {
	private final int lower;
	private final int upper;

	public IntRange(int lower, int upper) {
		this.lower = lower;
		this.upper = upper;
	}

	public int getLower() {
		return lower;
	}

	public int getUpper() {
		return upper;
	}

	public IntRange intersect(IntRange other) {
		return new IntRange(Math.max(lower, other.lower), Math.min(upper, other.upper));
	}

	public void forEach(IntConsumer action) {
		for (int i = lower; i <= upper; i++) {
			action.accept(i);
		}
	}

	@Override
	public String toString() {
		return "[" + lower + ".." + upper + "]";
	}
}
