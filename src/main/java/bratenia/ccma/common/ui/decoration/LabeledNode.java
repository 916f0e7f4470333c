/*
 * Lays out a label and a node side by side in an HBox, with one spacing unit (8 pixels) between
 * them.
 */
package bratenia.ccma.common.ui.decoration;

import bratenia.ccma.common.ui.layout.LayoutSpacing;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * A label beside a node.
 */
public class LabeledNode extends HBox {

    public LabeledNode(String label, Node node) {
        super(LayoutSpacing.scaled(1), new Label(label), node);
    }
}
