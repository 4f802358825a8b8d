/*
 * Assembles a template-laid-out page that shows one domain's viewable properties as a tree beside
 * an editor panel. Both layouts are loaded from class-path templates unless they are passed in,
 * and the tree is built once from the container when the pane is constructed. A selection listener
 * hands the chosen node's property to the editor panel, passing null for nodes without a property.
 * It also re-selects nodes that carry a property, so the entry being edited stays highlighted.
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

public class DomainPropertyEditorPane extends SPanel
{
    private static final long serialVersionUID = 1L;

    private final PropertyTree _tree;

    /**
     * The constraint strings in the add calls below name the slots that pageLayout's template
     * places. editorLayout is handed on to the editor panel.
     */
    public DomainPropertyEditorPane(final SuperopertyContainer container, final String domain, AuthorizationAdapter auth,
            STemplateLayout pageLayout, STemplateLayout editorLayout)
    {
        super(pageLayout);
        _tree = new PropertyTree(new PropertyTreeModel(container, domain, auth));
        final DomainEditorPanel editorPanel = new DomainEditorPanel(editorLayout, auth, domain);

        _tree.addTreeSelectionListener(new TreeSelectionListener()
        {

            @Override
            public void valueChanged(TreeSelectionEvent e)
            {
                PropertyTreeModel.Node node = (PropertyTreeModel.Node) e.getPath().getLastPathComponent();
                Property property = node.getProperty();
                editorPanel.setProperty(property);
                if (property != null)
                {
                    // ensureSelected mutes the tree's listeners while it selects, so this
                    // re-selection does not call this listener again. It returns at once when the
                    // path is already selected.
                    _tree.ensureSelected(e.getPath(), true);
                }
            }
        });

        add(new SLabel("Konfigurationseinstellungen"), "prop-header");
        add(_tree, "prop-tree");
        add(_tree.getExpanderButton(), "prop-tree-unfoldbutton");
        add(editorPanel, "prop-editor");
    }

    public DomainPropertyEditorPane(SuperopertyContainer container, String domain, AuthorizationAdapter auth)
    {
        // Both templates are looked up at the class path root through this class's class loader.
        this(container, domain, auth, createTemplateLayout("PropertyPane.html"), createTemplateLayout("DomainEditorPanel.html"));
    }

    public DomainPropertyEditorPane(SuperopertyContainer container, String domain)
    {
        // SimpleAuthorizationAdapter(true) grants every view and edit check, so every non-final
        // domain property is listed.
        this(container, domain, new SimpleAuthorizationAdapter(true));
    }

    public STree getTree()
    {
        return _tree;
    }

    public SButton getExpanderButton()
    {
        return _tree.getExpanderButton();
    }

    /**
     * Any RuntimeException or IOException while loading is rethrown as IllegalStateException, so a
     * template that cannot be loaded makes the constructor fail.
     */
    private static STemplateLayout createTemplateLayout(String templateName)
    {
        try
        {
            URL resource = DomainPropertyEditorPane.class.getClassLoader().getResource(templateName);
            return new STemplateLayout(resource);
        }
        catch (RuntimeException | IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
