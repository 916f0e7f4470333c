package bratenia.ccma.menu;

import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.profiler.analysis.SumLines;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

/**
 * The plot of a window: the spectrum (black), the sum of the fitted compounds (red) and the
 * subtraction line (blue), when asked each compound's own curve, with the chemical shift falling
 * from left to right.
 */
public class PlotPanel extends Pane {
	private final Canvas canvas = new Canvas();

	public PlotPanel() {
		getChildren().add(canvas);
		setMinSize(200, 150);
		setPrefSize(800, 400);
	}

	public Canvas getCanvas() {
		return canvas;
	}

	@Override
	protected void layoutChildren() {
		if (canvas.getWidth() != getWidth() || canvas.getHeight() != getHeight()) {
			canvas.setWidth(getWidth());
			canvas.setHeight(getHeight());
			draw(lastProfile, lastLines);
		}
	}

	private Profile lastProfile;
	private SumLines lastLines;
	private boolean compoundsShown;
	private boolean sampleShown = true;

	/** True while each fitted compound's own curve is drawn. */
	public boolean isCompoundsShown() {
		return compoundsShown;
	}

	/** Draws each fitted compound's own curve, or not, and redraws; on the JavaFX thread. */
	public void setCompoundsShown(boolean value) {
		compoundsShown = value;
		draw(lastProfile, lastLines);
	}

	/** True while the spectrum is drawn. */
	public boolean isSampleShown() {
		return sampleShown;
	}

	public void setSampleShown(boolean value) {
		sampleShown = value;
		draw(lastProfile, lastLines);
	}

	/** Draws the profile and its lines; with no profile the plot is blank. */
	public void draw(Profile profile, SumLines lines) {
		lastProfile = profile;
		lastLines = lines;
		GraphicsContext g = canvas.getGraphicsContext2D();
		g.setFill(Color.WHITE);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		if (profile == null || lines.getRawSum() == null) {
			return;
		}
		double max = 0;
		double min = 0;
		for (double[] line : new double[][] { profile.getData(), lines.getRawSum().getValues(), lines.getSpectrum().getValues() }) {
			for (double v : line) {
				max = Math.max(max, v);
				min = Math.min(min, v);
			}
		}
		double scale = (canvas.getHeight() - 20) / (max - min == 0 ? 1 : max - min);
		if (sampleShown) {
			trace(g, profile.getData(), Color.BLACK, scale, min);
		}
		trace(g, lines.getRawSum().getValues(), Color.RED, scale, min);
		trace(g, lines.getSpectrum().getValues(), Color.BLUE, scale, min);
		if (compoundsShown) {
			for (SumLines.CompoundLine line : lines.getCompoundLines()) {
				trace(g, line.values(), line.color(), scale, min);
			}
		}
		g.setFill(Color.GRAY);
		g.fillText(String.format("%.2f ppm", profile.convert(bratenia.ccma.core.units.RangeUnit.PTS,
				bratenia.ccma.core.units.RangeUnit.PPM, profile.getPointCount() - 1)), 4, canvas.getHeight() - 4);
		g.fillText(String.format("%.2f ppm", profile.getStart()), canvas.getWidth() - 60, canvas.getHeight() - 4);
	}

	/** The chemical shift at a point of the plot's width; NaN with no profile. */
	public double ppmAt(double x) {
		if (lastProfile == null) {
			return Double.NaN;
		}
		double index = (canvas.getWidth() - x) / canvas.getWidth() * (lastProfile.getPointCount() - 1);
		return lastProfile.convert(bratenia.ccma.core.units.RangeUnit.PTS, bratenia.ccma.core.units.RangeUnit.PPM, index);
	}

	private void trace(GraphicsContext g, double[] values, Color color, double scale, double min) {
		g.setStroke(color);
		g.beginPath();
		double step = canvas.getWidth() / Math.max(1, values.length - 1);
		for (int i = 0; i < values.length; i++) {
			double x = canvas.getWidth() - i * step;
			double y = canvas.getHeight() - 10 - (values[i] - min) * scale;
			if (i == 0) {
				g.moveTo(x, y);
			} else {
				g.lineTo(x, y);
			}
		}
		g.stroke();
	}
}
