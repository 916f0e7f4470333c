package bratenia.ccma.application;

import bratenia.ccma.application.modules.ProcessorRegistry;
import bratenia.ccma.application.modules.processor.Processor;
import bratenia.ccma.menu.FitModel;

import java.nio.file.Path;

import javafx.application.Application;
import javafx.stage.Stage;

/**
 * Starts the profiler: one window, with the profile file named on the command line if any.
 */
public class Main extends Application {
	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage stage) {
		ProcessorRegistry.getInstance().register(ModuleType.PROCESSOR, new Processor());
		FitModel window = new FitModel(stage);
		stage.show();
		getParameters().getRaw().forEach(file -> window.execute(() -> window.open(Path.of(file))));
	}
}
