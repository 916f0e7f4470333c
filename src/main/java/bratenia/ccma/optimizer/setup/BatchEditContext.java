/*
 * Keeps the choices a batch wizard collects and tells registered listeners when the operation,
 * clear targets, colour or scale change. Each subscription names the setting keys it wants, and
 * fire calls the subscriptions whose keys include the changed one, in subscription order. The
 * setters for files, compounds, source file, apply-to-all and skip-fitted store their value
 * without notifying anyone. The fit results, profile and linear-fit settings are fixed at
 * construction.
 */
package bratenia.ccma.optimizer.setup;

import bratenia.ccma.common.events.subscription.Subscription;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.h.b.a.fit.FitParams;

import java.nio.file.Path;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javafx.scene.paint.Color;

/**
 * What the user chose in a batch job's wizard, with the reference fit results and profile of
 * the window.
 */
public class BatchEditContext {

    /** The operation done on each file. */
    public enum JobType { AUTO_FIT, STAR, PIN, COLOR, SCALE_CONC, CLEAR, IMPORT_PROFILE, LINEAR_FIT, SNAP_COMPOUNDS }

    /** What a CLEAR operation resets. */
    public enum ClearTarget { FIT, STAR, PIN, COLOR }

    /** The settings subscribers hear of. */
    public enum SettingKey { EDIT_OPERATION, CLEAR_OPERATIONS, LINEAR_FIT }

    /**
     * Insertion order sets the notification order. Subscribing the same subscription again
     * replaces its keys but keeps its first position.
     */
    private final Map<Subscription, Set<SettingKey>> subscriptions = new LinkedHashMap<>();
    private final Set<Path> files = new LinkedHashSet<>();
    /**
     * A TreeSet keeps compounds in their natural order, so they must be comparable; two compounds
     * that compare equal count as one.
     */
    private final Set<Compound> compounds = new TreeSet<>();
    private final FitResults fitResults;
    private final Profile profile;
    private final FitParams linearFitSettings;
    private JobType operation;
    /**
     * Starts with all four targets chosen.
     */
    private EnumSet<ClearTarget> clearTargets = EnumSet.allOf(ClearTarget.class);
    private Path sourceFile;
    private Color color;
    private double scale = 1;
    private boolean applyToAll;
    private boolean skipFitted;

    public BatchEditContext(JobType operation, FitResults fitResults, Profile profile, FitParams linearFitSettings) {
        this.operation = operation;
        this.fitResults = fitResults;
        this.profile = profile;
        this.linearFitSettings = linearFitSettings;
    }

    public void subscribe(Subscription subscription, SettingKey... keys) {
        // EnumSet.of(first, rest) receives keys[0] a second time, which the set ignores; calling
        // with no keys throws ArrayIndexOutOfBoundsException.
        subscriptions.put(subscription, EnumSet.of(keys[0], keys));
    }

    public void unsubscribe(Subscription subscription) {
        subscriptions.remove(subscription);
    }

    private void fire(SettingKey key, Object value) {
        // Iterates over a snapshot, so a listener may subscribe or unsubscribe while it is being
        // notified without causing a ConcurrentModificationException.
        for (Map.Entry<Subscription, Set<SettingKey>> e : List.copyOf(subscriptions.entrySet())) {
            if (e.getValue().contains(key)) {
                e.getKey().changed(value);
            }
        }
    }

    public Set<Path> getFiles() {
        return files;
    }

    public void setFiles(Collection<Path> paths) {
        // Replaces the whole set, keeping the order of the paths and dropping duplicates; no
        // listener is told.
        files.clear();
        files.addAll(paths);
    }

    /** The profile file whose fit an import copies, or null. */
    public Path getSourceFile() {
        return sourceFile;
    }

    public void setSourceFile(Path file) {
        sourceFile = file;
    }

    public JobType getOperation() {
        return operation;
    }

    public void setOperation(JobType operation) {
        this.operation = operation;
        // The field is set before fire, so a listener that reads back getOperation sees the new
        // value.
        fire(SettingKey.EDIT_OPERATION, operation);
    }

    public EnumSet<ClearTarget> getClearTargets() {
        // Returns a copy, so the stored targets change only through setClearTargets, which is the
        // path that notifies.
        return EnumSet.copyOf(clearTargets);
    }

    public void setClearTargets(EnumSet<ClearTarget> targets) {
        clearTargets = EnumSet.copyOf(targets);
        fire(SettingKey.CLEAR_OPERATIONS, getClearTargets());
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        // Colour and scale changes also go out under EDIT_OPERATION, so a listener of that key may
        // receive a JobType, a Color or a boxed Double.
        fire(SettingKey.EDIT_OPERATION, color);
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
        fire(SettingKey.EDIT_OPERATION, scale);
    }

    public Set<Compound> getCompounds() {
        // Returns the live set; changing it directly notifies no one.
        return compounds;
    }

    public void setCompounds(Collection<? extends Compound> chosen) {
        compounds.clear();
        compounds.addAll(chosen);
    }

    /** Every compound of each file, not only the chosen ones. */
    public boolean isApplyToAll() {
        return applyToAll;
    }

    public void setApplyToAll(boolean value) {
        applyToAll = value;
    }

    /** Compounds with a fit or user fit in a file are left alone. */
    public boolean isSkipFitted() {
        return skipFitted;
    }

    public void setSkipFitted(boolean value) {
        skipFitted = value;
    }

    /** Copies of the window's fit results and profile, or null when it has none. */
    public FitResults getFitResults() {
        return fitResults;
    }

    public Profile getProfile() {
        return profile;
    }

    public FitParams getLinearFitSettings() {
        return linearFitSettings;
    }
}
