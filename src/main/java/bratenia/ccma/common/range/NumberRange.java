/*
 * Describes a closed range of ints or doubles and converts values to and from text. Integer ranges
 * print and read whole numbers, while decimal ranges use a DecimalFormat bounded by the given
 * fraction digits. contains checks both bounds inclusively, and parse returns null rather than
 * throwing for text that is null, malformed or out of range.
 */
package bratenia.ccma.common.range;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A closed range of whole or decimal numbers, with their text form.
 */
public final class NumberRange {
    private final Number min;
    private final Number max;
    private final boolean integer;
    private final int minFractionDigits;
    private final int maxFractionDigits;

    private NumberRange(Number min, Number max, boolean integer, int minFractionDigits, int maxFractionDigits) {
        this.min = min;
        this.max = max;
        this.integer = integer;
        this.minFractionDigits = minFractionDigits;
        this.maxFractionDigits = maxFractionDigits;
    }

    /**
     * Fraction digits are unused here, since format prints intValue for whole ranges.
     */
    public static NumberRange integerRange(int min, int max) {
        return new NumberRange(min, max, true, 0, 0);
    }

    public static NumberRange decimalRange(double min, double max, int minFractionDigits, int maxFractionDigits) {
        return new NumberRange(min, max, false, minFractionDigits, maxFractionDigits);
    }

    public Number getMin() {
        return min;
    }

    public Number getMax() {
        return max;
    }

    public boolean contains(double value) {
        return value >= min.doubleValue() && value <= max.doubleValue();
    }

    public String format(Number value) {
        if (integer) {
            // A Double value is truncated, so 2.9 prints as 2.
            return String.valueOf(value.intValue());
        }
        // Locale.ROOT keeps the decimal separator a '.', whatever the user's locale, so parse's
        // Double.valueOf can read the text back. With 2 to 3 fraction digits, 2.5 gives "2.50" and
        // 0.12345 gives "0.123".
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        format.setMinimumFractionDigits(minFractionDigits);
        format.setMaximumFractionDigits(maxFractionDigits);
        return format.format(value.doubleValue());
    }

    /** The number (Integer or Double) the text gives, or null when it is not one in the range. */
    public Number parse(String text) {
        try {
            Number value;
            if (integer) {
                // Integer.valueOf rejects decimal text such as "2.0" in a whole range.
                value = Integer.valueOf(text.trim());
            } else {
                value = Double.valueOf(text.trim());
            }
            return contains(value.doubleValue()) ? value : null;
        } catch (NumberFormatException | NullPointerException e) {
            // Null text makes trim throw NullPointerException, which ends here as an invalid
            // entry.
            return null;
        }
    }
}
