/*
 * Turns a profile file into a ProfileDocument and back. load sorts each "name=value" line into
 * header entries, data points, deletions, fit lines or plain spectrum values. It then builds the
 * Spectrum from those and resolves each fit line's compound id against the library of the
 * spectrum's database. For each compound found, it restores shifts, concentration and marks on the
 * fit's own copy. save writes the same fields in the layout load expects, though data values are
 * written as float.
 */
package bratenia.ccma.core.io.profiles;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.fitting.CompoundPresetData;
import bratenia.ccma.core.model.spectra.Spectrum;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.core.units.LineWidth;
import bratenia.ccma.core.util.ProcessingHistory;
import bratenia.ccma.profiler.analysis.CompoundLibrary;
import bratenia.utils.logging.Log;
import bratenia.utils.ranges.Interval;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.paint.Color;

/**
 * Reads and writes profile files: plain text lines "name=value". Header entries are
 * "header.NAME=value"; the spectrum is start, step (ppm), gain, linewidth, database, "deleted=from
 * to" (points) per deleted region and "data=" lines of intensities; each compound of the fit is a
 * line "fit=id concentration|- fit|user star pin colour|- shift,shift..." resolved through the
 * spectrum's library.
 */
public final class ProfileStore {
	public static final String EXTENSION = "profile";

	private ProfileStore() {
	}

	/** Reads the document; null when the file could not be read. */
	public static ProfileDocument load(Path file) {
		try {
			Map<String, String> header = new LinkedHashMap<>();
			Map<String, String> values = new LinkedHashMap<>();
			List<Double> data = new ArrayList<>();
			ProcessingHistory history = new ProcessingHistory();
			List<String[]> fits = new ArrayList<>();
			for (String line : Files.readAllLines(file)) {
				int eq = line.indexOf('=');
				// Comment lines, including the "# profile" line save writes first, and lines
				// without '=' are ignored.
				if (line.startsWith("#") || eq < 0) {
					continue;
				}
				// Splitting at the first '=' lets a value itself contain '='; only the value is
				// trimmed, not the name.
				String name = line.substring(0, eq);
				String value = line.substring(eq + 1).trim();
				if (name.startsWith("header.")) {
					// Drops the 7-character "header." prefix, so "header.operator=x" is stored
					// under "operator".
					header.put(name.substring(7), value);
				} else if (name.equals("data")) {
					// Each data line appends in order, so several lines of up to ten values join
					// into one array.
					for (String v : value.split("\\s+")) {
						data.add(Double.parseDouble(v));
					}
				} else if (name.equals("deleted")) {
					// The two numbers are the region's ends in points, lower first, as save writes
					// them.
					String[] ends = value.split("\\s+");
					history.getDeletions().add(new ProcessingHistory.Deletion(
							new Interval(Double.parseDouble(ends[0]), Double.parseDouble(ends[1]))));
				} else if (name.equals("fit")) {
					// Fit lines are only split here and resolved after the spectrum exists, since
					// the library to search depends on its database.
					fits.add(value.split("\\s+"));
				} else {
					values.put(name, value);
				}
			}
			// start and step have no default and must be present; gain and linewidth default to 1
			// and the database to "standard".
			Spectrum spectrum = new Spectrum(data.stream().mapToDouble(Double::doubleValue).toArray(),
					Double.parseDouble(values.get("start")), Double.parseDouble(values.get("step")),
					Double.parseDouble(values.getOrDefault("gain", "1")),
					new LineWidth(Double.parseDouble(values.getOrDefault("linewidth", "1"))),
					values.getOrDefault("database", "standard"), history);
			CompoundLibrary library = CompoundLibrary.forDatabase(spectrum.getDatabase());
			FitResults fit = new FitResults();
			for (String[] f : fits) {
				// Searches the library linearly by id; the filter parses f[0] again for each
				// compound it tests.
				Compound known = library.getCompounds().stream()
						.filter(c -> c.getKey().getId() == Integer.parseInt(f[0])).findFirst().orElse(null);
				if (known == null) {
					Log.log("skipping compound " + f[0] + ": not in library " + spectrum.getDatabase());
					continue;
				}
				// Shifts, concentration and marks go onto the copy the fit returns, so the
				// library's own compound is left unchanged.
				Compound compound = fit.add(known);
				String[] shifts = f[6].split(",");
				// f[6] must hold at least one shift per cluster, taken by element index.
				compound.forEachElement(e -> compound.setShift(e, Double.parseDouble(shifts[e])));
				// With "-" the concentration stays as the copy brought it; "user" sets it as
				// chosen by the user, anything else as fitted, which decides what hasUserFit
				// reports after loading.
				if (!f[1].equals("-")) {
					Map<CompoundKey, Concentration> one = Map.of(compound.getKey(), Concentration.of(Double.parseDouble(f[1])));
					if (f[2].equals("user")) {
						fit.setConcentration(compound, one.get(compound.getKey()));
					} else {
						fit.applyAll(one);
					}
				}
				// A mark is set only for "1"; the colour is read with Color.web from the text save
				// wrote with Color.toString.
				fit.setPresetData(compound, new CompoundPresetData(f[3].equals("1"), f[4].equals("1"),
						f[5].equals("-") ? null : Color.web(f[5])));
			}
			return new ProfileDocument(header, spectrum, fit);
		} catch (IOException e) {
			Log.logException(e);
			return null;
		}
	}

	/** Writes the document; false when it could not be written. */
	public static boolean save(Path file, ProfileDocument document) {
		StringBuilder out = new StringBuilder("# profile\n");
		document.getHeader().forEach((name, value) -> out.append("header.").append(name).append('=').append(value).append('\n'));
		Spectrum s = document.getSpectrum();
		out.append("start=").append(s.getStart()).append("\nstep=").append(s.getStep()).append("\ngain=")
				.append(s.getRawGain()).append("\nlinewidth=").append(s.getLineWidth().getValue()).append("\ndatabase=")
				.append(s.getDatabase()).append('\n');
		s.getHistory().getDeletions().forEach(d -> out.append("deleted=").append(d.getRegion().getLower()).append(' ')
				.append(d.getRegion().getUpper()).append('\n'));
		double[] data = s.getData();
		for (int i = 0; i < data.length; i++) {
			// Writes ten values per "data=" line, e.g. 25 points give lines of 10, 10 and 5; each
			// value is cast to float, so reloaded data can differ from the held doubles in the
			// last digits.
			out.append(i % 10 == 0 ? "data=" : " ").append((float) data[i]).append(i % 10 == 9 || i == data.length - 1 ? "\n" : "");
		}
		FitResults fit = document.getFitResults();
		for (Compound c : fit.getCompounds()) {
			CompoundPresetData preset = fit.getEntry(c);
			Concentration concentration = fit.getConcentration(c);
			List<String> shifts = new ArrayList<>();
			c.forEachElement(e -> shifts.add(Double.toString(c.getShift(e))));
			// Fields in the order load reads them: id, concentration or "-", "user" or "fit",
			// star, pin, colour or "-", comma-separated shifts; a compound without a concentration
			// is written as "fit".
			out.append("fit=").append(c.getKey().getId()).append(' ')
					.append(concentration.isEmpty() ? "-" : Double.toString(concentration.getValue()))
					.append(fit.hasUserFit(c) ? " user " : " fit ").append(preset.isStarred() ? 1 : 0).append(' ')
					.append(preset.isPinned() ? 1 : 0).append(' ')
					.append(preset.getColor() == null ? "-" : preset.getColor().toString()).append(' ')
					.append(String.join(",", shifts)).append('\n');
		}
		try {
			// The whole text is built first and written in one call, replacing any earlier
			// contents of the file.
			Files.writeString(file, out);
			return true;
		} catch (IOException e) {
			Log.logException(e);
			return false;
		}
	}
}
