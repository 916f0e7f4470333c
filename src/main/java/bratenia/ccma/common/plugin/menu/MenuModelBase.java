package bratenia.ccma.common.plugin.menu;

import bratenia.ccma.common.ui.menu.action.MenuAction;
import bratenia.ccma.common.ui.menu.action.MenuActionBuilder;
import bratenia.ccma.menu.FitModel;

/**
 * Base of a window's menu: Undo and Redo over the window's history, and the refresh that keeps
 * the actions' enabled states, run after every change the window sees.
 */
public abstract class MenuModelBase {
	public final MenuAction undoAction;
	public final MenuAction redoAction;
	private final FitModel owner;
	private final Runnable refresher = this::refresh;

	protected MenuModelBase(FitModel owner) {
		this.owner = owner;
		undoAction = MenuActionBuilder.create().setName("Undo").setHotKey("Shortcut+Z").setHandler(e -> owner.undo()).build();
		redoAction = MenuActionBuilder.create().setName("Redo").setHotKey("Shortcut+Y").setHandler(e -> owner.redo()).build();
		owner.addRefreshListener(refresher);
	}

	protected void refresh() {
		undoAction.setEnabled(owner.canUndo());
		redoAction.setEnabled(owner.canRedo());
	}

	public void dispose() {
		owner.removeRefreshListener(refresher);
	}
}
