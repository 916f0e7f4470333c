/*
 * Builds batch-edit wizard pages on the JavaFX thread through fx and checks whether each page
 * accepts its input and which message it gives. Each test creates a BatchEditContext for one job
 * type, wraps it in a WizardHost, changes a control, and then reads isPageValid and getMessage.
 */
package bratenia.ccma.optimizer.setup;

import static bratenia.ccma.menu.Windows.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.common.ui.dialog.wizard.WizardHost;
import bratenia.ccma.common.ui.dialog.wizard.WizardPageBase;
import bratenia.ccma.h.b.a.fit.FitParams;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.Messages;
import bratenia.ccma.optimizer.setup.BatchEditContext.JobType;
import bratenia.utils.ranges.Interval;

import java.util.Locale;

import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class BatchPagesTest {
	@Test
	void clearOnlyWithNoBoxTickedIsInvalid() {
		WizardPageBase page = fx(() -> {
			BatchEditContext context = new BatchEditContext(JobType.CLEAR, null, null, null);
			ClearOperationPage p = new ClearOperationPage(new WizardHost(null, "t", context));
			// The radio button is found by its text; if it is missing, get throws and the test
			// fails.
			p.lookupAll(".radio-button").stream().map(n -> (RadioButton) n)
					.filter(b -> b.getText().equals(Messages.batchEditWiz2aClearOnlyChoice$)).findFirst().get().fire();
			// Choosing clear-only leaves the set of clear targets empty, which is the state the
			// page must reject.
			assertTrue(context.getClearTargets().isEmpty());
			return p;
		});
		assertFalse(page.isPageValid());
		assertEquals(Messages.batchEditWiz2aNoClearOpsMsg$, page.getMessage().getText());
	}

	@Test
	void aRegionOutOfRangeIsInvalid() {
		WizardPageBase page = fx(() -> {
			BatchEditContext context = new BatchEditContext(JobType.LINEAR_FIT, null, null,
					new FitParams(new Interval[] { new Interval(0.5, 10.0) }, new Interval[0], 8, 4.0));
			// the page opens under a locale that writes decimal commas
			Locale locale = Locale.getDefault();
			// The default locale is switched only while the page is constructed and restored right
			// after, so the entered text below uses dots.
			Locale.setDefault(Locale.GERMANY);
			LinearFitSetupPage p = new LinearFitSetupPage(new FitModel(new Stage()), new WizardHost(null, "t", context));
			Locale.setDefault(locale);
			// The single region from 0.5 to 10.0 is accepted before it is edited.
			assertTrue(p.isPageValid());
			((TextField) p.lookup(".text-field")).setText("0.5 - 20.0");
			return p;
		});
		assertFalse(page.isPageValid());
		assertTrue(page.getMessage().getText().startsWith("Regions must be between"), page.getMessage().getText());
	}
}
