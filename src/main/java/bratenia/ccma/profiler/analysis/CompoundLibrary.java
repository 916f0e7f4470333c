package bratenia.ccma.profiler.analysis;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.PeakListCompound;
import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.units.Concentration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The compounds a spectrum is profiled with, read from a plain text library file: a line
 * "compound id defaultConcentration molarMass name" starts a compound, "cluster window" a cluster
 * and "peak ppm height width" a peak of it; '#' starts a comment.
 */
public class CompoundLibrary {
	private static final Map<String, CompoundLibrary> LOADED = new HashMap<>();

	private final Map<CompoundKey, PeakListCompound> compounds = new LinkedHashMap<>();

	/** The library of a database, from the resource library/NAME.txt; empty when there is none. */
	public static synchronized CompoundLibrary forDatabase(String database) {
		return LOADED.computeIfAbsent(database, name -> {
			try (InputStream in = CompoundLibrary.class.getResourceAsStream("/library/" + name + ".txt")) {
				return in == null ? new CompoundLibrary()
						: read(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	public static CompoundLibrary read(BufferedReader reader) throws IOException {
		CompoundLibrary library = new CompoundLibrary();
		String[] head = null;
		List<List<double[]>> clusters = new ArrayList<>();
		List<Double> windows = new ArrayList<>();
		for (String line = reader.readLine();; line = reader.readLine()) {
			String[] f = line == null ? new String[] { "compound" } : line.replaceAll("#.*", "").trim().split("\\s+", 5);
			if (f[0].equals("compound")) {
				if (head != null) {
					library.add(build(head, clusters, windows));
				}
				if (line == null) {
					return library;
				}
				head = f;
				clusters = new ArrayList<>();
				windows = new ArrayList<>();
			} else if (f[0].equals("cluster")) {
				clusters.add(new ArrayList<>());
				windows.add(Double.parseDouble(f[1]));
			} else if (f[0].equals("peak")) {
				clusters.get(clusters.size() - 1).add(new double[] { Double.parseDouble(f[1]),
						Double.parseDouble(f[2]), Double.parseDouble(f[3]) });
			}
		}
	}

	private static PeakListCompound build(String[] head, List<List<double[]>> clusters, List<Double> windows) {
		int n = clusters.size();
		double[][][] values = new double[3][n][];
		double[] window = new double[n];
		for (int e = 0; e < n; e++) {
			window[e] = windows.get(e);
			for (int v = 0; v < 3; v++) {
				final int column = v;
				values[v][e] = clusters.get(e).stream().mapToDouble(peak -> peak[column]).toArray();
			}
		}
		return new PeakListCompound(new CompoundKey(Integer.parseInt(head[1]), head[4]),
				Concentration.of(Double.parseDouble(head[2])), Double.parseDouble(head[3]), values[0], values[1],
				values[2], window);
	}

	public void add(PeakListCompound compound) {
		compounds.put(compound.getKey(), compound);
	}

	public Collection<PeakListCompound> getCompounds() {
		return compounds.values();
	}

	public boolean isEmpty() {
		return compounds.isEmpty();
	}

	/** The library's entry for the compound's key, or null. */
	public PeakListCompound find(Compound compound) {
		return compounds.get(compound.getKey());
	}

	/** The library's entry of that name, or null. */
	public PeakListCompound find(String name) {
		return compounds.values().stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
	}
}
