package bratenia.ccma.core.model.compounds.keys;

/**
 * One peak of a compound: its cluster's index and its index in that cluster.
 */
public record PeakKey(int elementIndex, int peakIndex) {
}
