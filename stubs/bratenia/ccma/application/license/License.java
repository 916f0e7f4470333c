/*
 * Stand-in for the product's licence service, which is not rebuilt here: there is never a valid
 * licence, so the batch tools tell the user and cancel.
 */
package bratenia.ccma.application.license;

/**
 * The licence of this copy of the program.
 */
public final class License {
	private static final License CURRENT = new License();

	private License() {
	}

	public static License current() {
		return CURRENT;
	}

	/** Always false: this stand-in holds no licence. */
	public boolean isValid() {
		return false;
	}
}
