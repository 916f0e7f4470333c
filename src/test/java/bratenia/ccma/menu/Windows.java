package bratenia.ccma.menu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.stage.Window;
import javafx.stage.Stage;

/**
 * Test helper: starts JavaFX once, opens windows on copies of the sample file and runs code on
 * the JavaFX thread.
 */
public final class Windows {
	static {
		Platform.startup(() -> {
		});
		Platform.setImplicitExit(false);
	}

	private Windows() {
	}

	/** Runs the work on the JavaFX thread and gives its value. */
	public static <T> T fx(Supplier<T> work) {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(work.get());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return await(result);
	}

	public static <T> T await(CompletableFuture<T> future) {
		try {
			T value = future.get(60, TimeUnit.SECONDS);
			fx0();
			return value;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the JavaFX thread has run what was queued before. */
	private static void fx0() throws Exception {
		CompletableFuture<Void> done = new CompletableFuture<>();
		Platform.runLater(() -> done.complete(null));
		done.get(60, TimeUnit.SECONDS);
	}

	/**
	 * Answers dialogs as they open until closed: in each showing window with a button of that
	 * text, puts the text (when not null) into its text fields and fires the button. Keeps the
	 * texts of the labels of the windows it answered.
	 */
	public static final class Answerer implements AutoCloseable {
		public final List<String> seen = new CopyOnWriteArrayList<>();
		private volatile boolean open = true;

		Answerer(String button, String text) {
			Thread thread = new Thread(() -> {
				while (open) {
					Platform.runLater(() -> answer(button, text));
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			});
			thread.setDaemon(true);
			thread.start();
		}

		private void answer(String button, String text) {
			for (Window window : List.copyOf(Window.getWindows())) {
				if (!window.isShowing() || window.getScene() == null) {
					continue;
				}
				for (Node node : window.getScene().getRoot().lookupAll(".button")) {
					if (node instanceof Button && button.equals(((Button) node).getText()) && !node.isDisabled()) {
						window.getScene().getRoot().lookupAll(".label").forEach(l -> seen.add(((Labeled) l).getText()));
						if (text != null) {
							window.getScene().getRoot().lookupAll(".text-field").forEach(f -> ((TextField) f).setText(text));
						}
						((Button) node).fire();
						break;
					}
				}
			}
		}

		@Override
		public void close() {
			open = false;
		}
	}

	public static Answerer answer(String button, String text) {
		return new Answerer(button, text);
	}

	/** A copy of the sample profile in the folder. */
	public static Path sample(Path dir) throws Exception {
		Path file = dir.resolve("sample.profile");
		Files.copy(Path.of(Windows.class.getResource("/samples/sample.profile").toURI()), file);
		return file;
	}

	/** A shown window with the file loaded. */
	public static FitModel open(Path file) {
		FitModel window = fx(() -> {
			Stage stage = new Stage();
			FitModel model = new FitModel(stage);
			stage.show();
			return model;
		});
		await(window.execute(() -> window.open(file)));
		return window;
	}
}
