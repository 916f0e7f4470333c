package bratenia.ccma.menu;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Texts of the action that shows or hides each compound's own curve in the plot, and whether it
 * can run (while a profile is open).
 */
public final class CompoundDisplayLabels {
	private static final BooleanProperty ENABLED = new SimpleBooleanProperty(false);

	private CompoundDisplayLabels() {
	}

	public static String title() {
		return "Compound Lines";
	}

	public static String tooltip() {
		return "Show or hide each compound's own line";
	}

	public static String hint() {
		return "Show/Hide Compound Lines";
	}

	public static BooleanProperty enabledProperty() {
		return ENABLED;
	}
}
