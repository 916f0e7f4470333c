package bratenia.ccma.menu;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Texts of the action that shows or hides the sample's own line (the spectrum) in the plot, and
 * whether it can run (while a profile is open).
 */
public final class SampleDisplayLabels {
	private static final BooleanProperty ENABLED = new SimpleBooleanProperty(false);

	private SampleDisplayLabels() {
	}

	public static String title() {
		return "Sample Line";
	}

	public static String tooltip() {
		return "Show or hide the sample's spectrum";
	}

	public static String hint() {
		return "Show/Hide Sample Line";
	}

	public static BooleanProperty enabledProperty() {
		return ENABLED;
	}
}
