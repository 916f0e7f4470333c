package bratenia.ccma.common.ui.controls.actions;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * A handler of a control's action.
 */
@FunctionalInterface
public interface ActionHandler extends EventHandler<ActionEvent> {
}
