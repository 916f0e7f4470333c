package bratenia.ccma.common.ui.menu.action;

import java.net.URL;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCombination;

/**
 * A menu command: name, icon, hot key, handler and enabled state.
 */
public class MenuAction {
    private final String name;
    private final String icon;
    private final String hotKey;
    private final EventHandler<ActionEvent> handler;
    private final BooleanProperty enabled = new SimpleBooleanProperty(true);

    /** The icon is a classpath resource path starting with "/"; the hot key is in KeyCombination form. */
    public MenuAction(String name, String icon, String hotKey, EventHandler<ActionEvent> handler) {
        this.name = name;
        this.icon = icon;
        this.hotKey = hotKey;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    public BooleanProperty enabledProperty() {
        return enabled;
    }

    /** Any thread; the change is made on the JavaFX thread. */
    public void setEnabled(boolean value) {
        bratenia.utils.threads.ParallelRunner.onFx(() -> enabled.set(value));
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    /** A menu item that follows this action. */
    public MenuItem createMenuItem() {
        MenuItem item = new MenuItem(name);
        URL url = icon == null ? null : MenuAction.class.getResource(icon);
        if (url != null) {
            item.setGraphic(new ImageView(new Image(url.toExternalForm())));
        }
        if (hotKey != null && !hotKey.isEmpty()) {
            item.setAccelerator(KeyCombination.valueOf(hotKey));
        }
        item.disableProperty().bind(enabled.not());
        item.setOnAction(handler);
        return item;
    }
}
