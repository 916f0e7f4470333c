/*
 * Stand-in for the Processor, another program of the suite, which is not rebuilt here: it
 * receives the profiles sent with Send to Processor and writes them as files.
 */
package bratenia.ccma.application.modules.processor;

import bratenia.ccma.application.modules.ProcessorRegistry;
import bratenia.ccma.core.io.profiles.ProfileDocument;
import bratenia.ccma.core.io.profiles.ProfileStore;
import bratenia.utils.logging.Log;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * STAND-IN for the Processor, another program of the CCMA suite that takes spectra sent to it
 * with Send to Processor. This stand-in writes each profile it receives as a profile file NAME.profile
 * in the folder named by the system property ccma.processor.dir, else in ~/.ccma/processor.
 */
public class Processor implements ProcessorRegistry.Module {
	public static final String FOLDER_PROPERTY = "ccma.processor.dir";

	@Override
	public void receive(String name, ProfileDocument profile) {
		Path folder = Path.of(System.getProperty(FOLDER_PROPERTY, System.getProperty("user.home") + "/.ccma/processor"));
		Path file = folder.resolve(name + "." + ProfileStore.EXTENSION);
		try {
			Files.createDirectories(folder);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		if (!ProfileStore.save(file, profile)) {
			throw new IllegalStateException("Processor stand-in could not write " + file);
		}
		Log.info("Processor stand-in received " + file);
	}
}
