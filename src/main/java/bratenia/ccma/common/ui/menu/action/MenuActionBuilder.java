/*
 * Collects a menu action's name, icon, hot key and handler through chained setters and passes them
 * to the MenuAction constructor in build. Fields left unset stay null, and MenuAction then shows
 * no icon and no accelerator.
 */
package bratenia.ccma.common.ui.menu.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Builds a {@link MenuAction}.
 */
public final class MenuActionBuilder {
    private String name;
    private String icon;
    private String hotKey;
    private EventHandler<ActionEvent> handler;

    private MenuActionBuilder() {
    }

    public static MenuActionBuilder create() {
        return new MenuActionBuilder();
    }

    public MenuActionBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public MenuActionBuilder setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public MenuActionBuilder setHotKey(String hotKey) {
        this.hotKey = hotKey;
        return this;
    }

    public MenuActionBuilder setHandler(EventHandler<ActionEvent> handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Each call makes a new action from the current values, so one builder can make several
     * actions.
     */
    public MenuAction build() {
        return new MenuAction(name, icon, hotKey, handler);
    }
}
