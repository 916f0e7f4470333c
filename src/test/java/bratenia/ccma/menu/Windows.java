package bratenia.ccma.menu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Platform;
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
