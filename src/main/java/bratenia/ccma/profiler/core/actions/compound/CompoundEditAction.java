package bratenia.ccma.profiler.core.actions.compound;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.keys.Element;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.fitting.CompoundPresetData;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.model.params.OffsetState;
import bratenia.ccma.profiler.session.FitSession;
import bratenia.utils.commands.Command;
import bratenia.utils.undo.UndoableAction;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.UnaryOperator;

/**
 * An undoable edit of the fit entries of the selected compounds: it sets the states the edit gives,
 * remembers the ones it replaced and marks the session modified; its inverse sets those back.
 * As a command, its result is that inverse.
 */
public class CompoundEditAction extends UndoableAction implements Command {
	/** What a compound has in the fit: concentration (user-set or fitted), cluster offsets, marks. */
	public static final class State {
		private final Concentration concentration;
		private final boolean manual;
		private final Map<Element, OffsetState> offsets;
		private final CompoundPresetData preset;

		private State(Concentration concentration, boolean manual, Map<Element, OffsetState> offsets, CompoundPresetData preset) {
			this.concentration = concentration;
			this.manual = manual;
			this.offsets = offsets;
			this.preset = preset;
		}

		public static State of(FitResults results, Compound compound) {
			return new State(results.getConcentration(compound), !results.hasFit(compound), results.getOffsets(compound),
					results.getEntry(compound));
		}

		/** With a concentration the user chose. */
		public State withConcentration(Concentration value) {
			return new State(value, true, offsets, preset);
		}

		/** With a fitted concentration. */
		public State withFit(Concentration value) {
			return new State(value, false, offsets, preset);
		}

		public State withPreset(CompoundPresetData value) {
			return new State(concentration, manual, offsets, value);
		}

		/** With every cluster at its library position. */
		public State withoutOffsets() {
			Map<Element, OffsetState> none = new HashMap<>();
			offsets.keySet().forEach(e -> none.put(e, OffsetState.DEFAULT));
			return new State(concentration, manual, none, preset);
		}

		void applyTo(FitResults results, Compound compound) {
			if (manual) {
				results.setConcentration(compound, concentration);
			} else {
				results.applyAll(Map.of(compound.getKey(), concentration));
			}
			offsets.forEach(results::setOffsetState);
			results.setPresetData(compound, preset);
		}
	}

	protected final FitModel window;
	private final String name;
	private final BiFunction<FitResults, Set<Compound>, Map<Compound, State>> edit;
	private final Map<Compound, State> saved = new HashMap<>();

	/**
	 * @param edit gives, from the fit results and the selected compounds, the new state of each
	 *             compound to change
	 */
	public CompoundEditAction(FitModel window, String name, BiFunction<FitResults, Set<Compound>, Map<Compound, State>> edit) {
		super(true, true, false);
		this.window = window;
		this.name = name;
		this.edit = edit;
		setUndoName("Undo " + name);
		setRedoName("Redo " + name);
	}

	/** The new states; by default those of the edit given. */
	protected Map<Compound, State> edit(FitResults results, Set<Compound> compounds) {
		return edit.apply(results, compounds);
	}

	@Override
	public void run() {
		super.run();
		FitSession session = window.getSession();
		FitResults results = session.getFitResults();
		Map<Compound, State> states = results == null ? Map.of() : edit(results, session.getCompounds());
		if (states.isEmpty()) {
			setNoOp(true);
			return;
		}
		results.setTransaction(getClass().getName(), true);
		try {
			states.forEach((compound, state) -> {
				saved.put(compound, State.of(results, compound));
				state.applyTo(results, compound);
			});
		} finally {
			results.setTransaction(getClass().getName(), false);
		}
		session.setModified(true);
		states.keySet().forEach(compound -> session.getStore().compoundChanged(compound, false));
	}

	@Override
	public CompoundEditAction createInverse() {
		Map<Compound, State> states = new HashMap<>(saved);
		return new CompoundEditAction(window, name, (results, compounds) -> states);
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public Command getResult() {
		return isNoOp() ? null : createInverse();
	}

	/** Each compound of the fit among the given ones, with its state changed by the change. */
	public static Map<Compound, State> each(FitResults results, Set<Compound> compounds, UnaryOperator<State> change) {
		Map<Compound, State> states = new HashMap<>();
		compounds.stream().filter(results::contains).forEach(c -> states.put(c, change.apply(State.of(results, c))));
		return states;
	}

	/** Each compound of the map with its state given the value the map holds for it. */
	public static <T> Map<Compound, State> merge(FitResults results, Map<Compound, T> values, BiFunction<State, T, State> with) {
		Map<Compound, State> states = new HashMap<>();
		values.forEach((c, v) -> states.put(c, with.apply(State.of(results, c), v)));
		return states;
	}
}
