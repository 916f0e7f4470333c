package bratenia.ccma.menu;

import bratenia.ccma.common.model.events.CompoundChangeListener;
import bratenia.ccma.common.model.events.ListenerHubs;
import bratenia.ccma.core.io.profiles.ProfileStore;
import bratenia.ccma.core.ui.util.Repaints;
import bratenia.ccma.profiler.analysis.SumLines;
import bratenia.ccma.profiler.session.FitSession;
import bratenia.ccma.profiler.table.ClusterNavigator;
import bratenia.ccma.profiler.table.CompoundTable;
import bratenia.utils.commands.Command;
import bratenia.utils.logging.Log;
import bratenia.utils.ranges.Interval;
import bratenia.utils.tasks.Task;
import bratenia.utils.threads.ParallelRunner;
import bratenia.utils.undo.Undoable;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The window for one profile: its session, the plot and compound table, a status bar, and the
 * execution of commands, tasks and actions with their undo and redo history.
 */
public class FitModel {
	/** The window's parts. */
	public static final class View {
		public final Frame frame = new Frame();
		public final PlotPanel plotPanel = new PlotPanel();
	}

	/** The window's root pane. */
	public static final class Frame extends BorderPane {
		public Node getComponent() {
			return this;
		}
	}

	private final Stage stage;
	private final FitSession session = new FitSession();
	private final SumLines lines = new SumLines();
	private final View view = new View();
	private final CompoundTable table = new CompoundTable(session);
	private final SplitPane split = new SplitPane(view.plotPanel, table);
	private final ClusterNavigator navigator = new ClusterNavigator();
	private final Label statusBar = new Label();
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "profiler-worker");
		thread.setDaemon(true);
		return thread;
	});
	private final Deque<Runnable> undo = new ArrayDeque<>();
	private final Deque<Runnable> redo = new ArrayDeque<>();
	private final List<Runnable> refreshListeners = new CopyOnWriteArrayList<>();
	private boolean redrawQueued;
	private double dragStart;
	private volatile Object shownProfile;

	/** Builds the window in the stage; call on the JavaFX thread. */
	public FitModel(Stage stage) {
		this.stage = stage;
		view.frame.setCenter(split);
		view.frame.setBottom(statusBar);
		stage.setScene(new Scene(view.frame, 1000, 700));
		stage.setTitle("CCMA Profiler");
		session.addListener(this::sessionChanged);
		view.plotPanel.setOnMousePressed(e -> dragStart = e.getX());
		view.plotPanel.setOnMouseReleased(e -> chooseRegion(view.plotPanel.ppmAt(dragStart), view.plotPanel.ppmAt(e.getX())));
		Repaints.onResume(view.plotPanel.getCanvas(), this::redraw);
	}

	public FitSession getSession() {
		return session;
	}

	public Window getWindow() {
		return stage;
	}

	public View getView() {
		return view;
	}

	public CompoundTable getTable() {
		return table;
	}

	/** The table's list of compounds. */
	public CompoundTable getCompoundList() {
		return table;
	}

	public Label getStatusBar() {
		return statusBar;
	}

	/** Marks the session busy while a long operation runs. */
	public FitSession getBusyTracker() {
		return session;
	}

	/** The sum of the fitted compounds. */
	public SumLines getCalculator() {
		return lines;
	}

	/** The subtraction line. */
	public SumLines getSubtractionModel() {
		return lines;
	}

	/** Loads a profile file into the session; throws when it could not be read. */
	public void open(Path file) {
		session.load(Objects.requireNonNull(ProfileStore.load(file), "the file could not be read"), file);
	}

	/** Runs the action once the window shows; on the JavaFX thread. */
	public void runWhenReady(Runnable action) {
		ParallelRunner.onFx(() -> {
			if (stage.isShowing()) {
				action.run();
			} else {
				stage.setOnShown(e -> action.run());
			}
		});
	}

	/** Is told, on the JavaFX thread, after every change of the session and every run. */
	public void addRefreshListener(Runnable listener) {
		refreshListeners.add(listener);
	}

	public void removeRefreshListener(Runnable listener) {
		refreshListeners.remove(listener);
	}

	/**
	 * Runs a command, task or action off the JavaFX thread; the inverse of an undoable one then
	 * goes on the undo history. Completes when done, also after a failure.
	 */
	public CompletableFuture<Void> execute(Runnable job) {
		return run(job, undo, true);
	}

	public CompletableFuture<Void> undo() {
		return undo.isEmpty() ? CompletableFuture.completedFuture(null) : run(undo.pop(), redo, false);
	}

	public CompletableFuture<Void> redo() {
		return redo.isEmpty() ? CompletableFuture.completedFuture(null) : run(redo.pop(), undo, false);
	}

	public boolean canUndo() {
		return !undo.isEmpty();
	}

	public boolean canRedo() {
		return !redo.isEmpty();
	}

	private CompletableFuture<Void> run(Runnable job, Deque<Runnable> history, boolean fresh) {
		CompletableFuture<Void> done = new CompletableFuture<>();
		if (job == null) {
			done.complete(null);
			return done;
		}
		String name = job.getClass().getName();
		session.begin(name);
		worker.execute(() -> {
			ParallelRunner.setInteractive(true);
			try {
				job.run();
			} catch (RuntimeException | Error e) {
				Log.logException(e);
				statusBar(e.toString());
			}
			Platform.runLater(() -> {
				session.end(name);
				Runnable inverse = inverseOf(job);
				if (inverse != null) {
					history.push(inverse);
					if (fresh) {
						redo.clear();
					}
				}
				refresh();
				done.complete(null);
			});
		});
		return done;
	}

	/** A drag over the plot chooses the region between its ends; a click drops it. */
	private void chooseRegion(double from, double to) {
		boolean none = Double.isNaN(from) || Math.abs(from - to) < 0.01;
		session.setRegion(none ? null : new Interval(Math.min(from, to), Math.max(from, to)));
		statusBar.setText(none ? "" : String.format("Region %.3f - %.3f ppm", Math.min(from, to), Math.max(from, to)));
	}

	private void statusBar(String text) {
		ParallelRunner.onFx(() -> statusBar.setText(text));
	}

	private static Runnable inverseOf(Runnable job) {
		if (job instanceof Undoable) {
			return ((Undoable) job).isNoOp() ? null : ((Undoable) job).createInverse();
		}
		if (job instanceof Command) {
			return ((Command) job).isCancelled() ? null : ((Command) job).getResult();
		}
		if (job instanceof Task) {
			return ((Task) job).isCancelled() ? null : ((Task) job).getFollowUpTask();
		}
		return null;
	}

	private void sessionChanged() {
		lines.compute(session.getProfile(), session.getFitResults());
		ListenerHubs.instance().fire(l -> {
			if (l instanceof CompoundChangeListener) {
				((CompoundChangeListener) l).onStateChanged(false);
			}
		});
		boolean newProfile = session.getProfile() != shownProfile;
		shownProfile = session.getProfile();
		ParallelRunner.onFx(() -> {
			if (newProfile) {
				undo.clear();
				redo.clear();
			}
			if (!redrawQueued) {
				redrawQueued = true;
				Platform.runLater(this::redraw);
			}
		});
	}

	private void redraw() {
		redrawQueued = false;
		Path file = session.getFile();
		stage.setTitle("CCMA Profiler" + (file == null ? "" : " - " + file.getFileName()) + (session.isModified() ? " *" : ""));
		table.update();
		showNavigator();
		CompoundDisplayLabels.enabledProperty().set(session.getProfile() != null);
		SampleDisplayLabels.enabledProperty().set(session.getProfile() != null);
		if (!Repaints.isSuspended(view.plotPanel.getCanvas())) {
			view.plotPanel.draw(session.getProfile(), lines);
		}
		refresh();
	}

	/** Shows the cluster navigator beside the table while the session asks for it. */
	private void showNavigator() {
		boolean shown = session.isClusterNavigatorShown();
		if (shown != split.getItems().contains(navigator)) {
			if (shown) {
				split.getItems().add(navigator);
				split.setDividerPositions(0.6, 0.8);
			} else {
				split.getItems().remove(navigator);
			}
		}
		navigator.show(shown ? table.getSelectionModel().getSelectedItem() : null);
	}

	private void refresh() {
		refreshListeners.forEach(Runnable::run);
	}
}
