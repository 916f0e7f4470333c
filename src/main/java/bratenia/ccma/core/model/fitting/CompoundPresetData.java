package bratenia.ccma.core.model.fitting;

import javafx.scene.paint.Color;

/**
 * A compound's marks in a fit: star, pin and custom colour. Read through FitResults.getEntry,
 * isEnabled() is true while the compound is not starred, isFixed() while it is not pinned and
 * isExcluded() while it has no custom colour.
 */
public final class CompoundPresetData {
	public static final CompoundPresetData DEFAULT = new CompoundPresetData(false, false, null);

	private final boolean starred;
	private final boolean pinned;
	private final Color color;

	public CompoundPresetData(boolean starred, boolean pinned, Color color) {
		this.starred = starred;
		this.pinned = pinned;
		this.color = color;
	}

	public boolean isStarred() {
		return starred;
	}

	public boolean isPinned() {
		return pinned;
	}

	public Color getColor() {
		return color;
	}

	public boolean isEnabled() {
		return !starred;
	}

	public boolean isFixed() {
		return !pinned;
	}

	public boolean isExcluded() {
		return color == null;
	}

	public CompoundPresetData withStar(boolean star) {
		return new CompoundPresetData(star, pinned, color);
	}

	public CompoundPresetData withPin(boolean pin) {
		return new CompoundPresetData(starred, pin, color);
	}

	public CompoundPresetData withColor(Color newColor) {
		return new CompoundPresetData(starred, pinned, newColor);
	}
}
