/*
 * Page that combines a property tree with a base editor form. Selecting a tree node passes its
 * property to the editor form, which hides itself when the node has no property. The shorter
 * constructors supply the "PropertyPane.html" and "BaseEditorPanel.html" templates from the class
 * path and, when no adapter is given, a SimpleAuthorizationAdapter built with true.
 */
package com.ellebex.superoperty.uicomponent;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;

import java.io.IOException;
import java.net.URL;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.wings.SButton;
import org.wings.SLabel;
import org.wings.SPanel;
import org.wings.STemplateLayout;
import org.wings.STree;

/**
 * Die Komponente (ganz grob:
 * +------------------+
 * | proptree         |
 * |------------------|
 * |                  |
 * |                  |
 * |                  |
 * |                  |
 * |------------------|
 * | editorpanel      |
 * +------------------+
 */
public class BasePropertyEditorPane extends SPanel {
    private static final long serialVersionUID = 1L;

    private final PropertyTree _tree;

    public BasePropertyEditorPane(SuperopertyContainer container_, AuthorizationAdapter auth_, STemplateLayout pageLayout_,
                    STemplateLayout editorLayout_) {
        super(pageLayout_);
        _tree = new PropertyTree(new PropertyTreeModel(container_, auth_));
        final BaseEditorPanel editorPanel = new BaseEditorPanel(editorLayout_, auth_);

        _tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e_) {
                PropertyTreeModel.Node node = (PropertyTreeModel.Node) e_.getPath().getLastPathComponent();
                Property property = node.getProperty();
                editorPanel.setProperty(property);
                // A node without a property only clears the editor; ensureSelected is called only
                // for nodes that carry a property.
                if (property != null) {
                    _tree.ensureSelected(e_.getPath(), true);
                }
            }
        });

        add(new SLabel("Konfigurationseinstellungen"), "prop-header");
        add(_tree, "prop-tree");
        add(_tree.getExpanderButton(), "prop-tree-unfoldbutton");
        add(editorPanel, "prop-editor");
    }

    public BasePropertyEditorPane(SuperopertyContainer container_, AuthorizationAdapter auth_) {
        this(container_, auth_, createTemplateLayout("PropertyPane.html"), createTemplateLayout("BaseEditorPanel.html"));
    }

    public BasePropertyEditorPane(SuperopertyContainer container_) {
        this(container_, new SimpleAuthorizationAdapter(true));
    }

    public STree getTree() {
        return _tree;
    }

    public SButton getExpanderButton() {
        return _tree.getExpanderButton();
    }

    /**
     * Any RuntimeException or IOException while loading the template is rethrown as
     * IllegalStateException, so construction fails at once.
     */
    private static STemplateLayout createTemplateLayout(String templateName_) {
        try {
            URL resource = BasePropertyEditorPane.class.getClassLoader().getResource(templateName_);
            return new STemplateLayout(resource);
        } catch (RuntimeException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
