/*
 * Shows the property tree with single selection, a property-aware renderer and a button. The
 * button switches between expanding every node and collapsing back to the path of the current
 * selection. Clicking a node that has children toggles its expansion and then deselects it, so
 * after a click only childless nodes stay selected. Every selection listener, including those
 * added by callers, is wrapped so it stays silent while ensureSelected changes the selection
 * itself. The _inModifySelection flag carries that state between the two.
 */
package com.ellebex.superoperty.uicomponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.wings.SButton;
import org.wings.SIcon;
import org.wings.SResourceIcon;
import org.wings.STree;
import org.wings.tree.SDefaultTreeSelectionModel;
import org.wings.tree.STreeSelectionModel;

class PropertyTree extends STree
{
    private static final long serialVersionUID = 1L;

    private static final SIcon ARROW_DOWN = new SResourceIcon("org/wings/icons/ArrowDown.gif");
    private static final SIcon ARROW_RIGHT = new SResourceIcon("org/wings/icons/ArrowRight.gif");
    private static final String AUSKLAPP = " alle ausklappen";
    private static final String UNSELEINKLAPP = " unselektierte einklappen";
    private final SButton _expander;
    /**
     * True after an odd number of button clicks, meaning the last click expanded everything. It
     * starts false to match the initial ARROW_RIGHT icon and AUSKLAPP text.
     */
    private boolean _expandToggle;
    /**
     * Set only inside ensureSelected's try block and reset in its finally block, so an exception
     * cannot leave the listeners muted.
     */
    private boolean _inModifySelection = false;

    public PropertyTree(final TreeModel treeModel)
    {
        super(treeModel);
        setNodeIndentDepth(16);
        STreeSelectionModel single = new SDefaultTreeSelectionModel();
        // Single selection lets getSelectionPath in the button handler stand for the one selected
        // node.
        single.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setSelectionModel(single);
        setCellRenderer(new PropertyTreeCellRenderer());

        _expander = new SButton(AUSKLAPP);
        _expander.setIcon(ARROW_RIGHT);
        _expandToggle = false;
        _expander.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent ev)
            {
                _expandToggle = !_expandToggle;
                expandAll(_expandToggle);
                // expandAll(false) has just collapsed everything, so the root row and then the
                // ancestors of the selection are reopened. Example: with /a/b/c selected, the
                // root, /a and /a/b are expanded, but /a/b/c itself stays collapsed.
                if (!_expandToggle)
                {
                    expandRow(new TreePath(treeModel.getRoot()));
                    TreePath selPath = getSelectionPath();
                    if (selPath != null)
                    {
                        expandUpTo(selPath.getParentPath());
                    }
                }
                _expander.setIcon(_expandToggle ? ARROW_DOWN : ARROW_RIGHT);
                _expander.setText(_expandToggle ? UNSELEINKLAPP : AUSKLAPP);
            }
        });

        addTreeSelectionListener(new TreeSelectionListener()
        {

            @Override
            public void valueChanged(TreeSelectionEvent e)
            {
                PropertyTreeModel.Node node = (PropertyTreeModel.Node) e.getPath().getLastPathComponent();
                // A node with children counts as a folder even when it also carries a property.
                // Childless nodes pass through untouched.
                if (node.getKidCount() != 0)
                {
                    toggleFolderExpansion(e.getPath());
                }
            }
        });
    }

    public SButton getExpanderButton()
    {
        return _expander;
    }

    // toggles the folder's expansion and deselects the folder node again
    private void toggleFolderExpansion(TreePath path)
    {
        if (isExpanded(path))
        {
            collapseRow(path);
        }
        else
        {
            expandRow(path);
        }
        // The deselection runs with _inModifySelection set, so no wrapped listener sees it.
        ensureSelected(path, false);
    }

    @Override
    public void addTreeSelectionListener(final TreeSelectionListener listener)
    {
        // Every registration goes through this wrapper, so no listener added via this method can
        // observe a programmatic change made by ensureSelected.
        super.addTreeSelectionListener(new TreeSelectionListener()
        {

            @Override
            public void valueChanged(TreeSelectionEvent e)
            {
                if (_inModifySelection)
                {
                    return;
                }
                listener.valueChanged(e);
            }
        });
    }

    /**
     * Returns at once when the path is already in the requested state, so repeated calls change
     * nothing and fire nothing.
     */
    public void ensureSelected(TreePath path, boolean requestSelected)
    {
        if (isPathSelected(path) == requestSelected)
        {
            return;
        }
        try
        {
            _inModifySelection = true;
            if (requestSelected)
            {
                addSelectionPath(path);
            }
            else
            {
                removeSelectionPath(path);
            }
        }
        finally
        {
            _inModifySelection = false;
        }
    }

    /**
     * Recurses up to the root before expanding, so each ancestor is opened before its child. The
     * recursion ends when getParentPath returns null above the root.
     */
    private void expandUpTo(TreePath path)
    {
        if (path == null)
        {
            return;
        }
        if (path.getPathCount() != 0)
        {
            expandUpTo(path.getParentPath());
        }
        expandRow(path);
    }

    /**
     * Walks every node reachable from the model root, leaves included.
     */
    private void expandAll(boolean expand)
    {
        TreeModel treeModel = getModel();
        Object root = treeModel.getRoot();
        expandAll(new TreePath(root), treeModel, expand);
    }

    private void expandAll(TreePath parentPath, TreeModel treeModel, boolean expand)
    {
        // Traverse children
        Object parentNode = parentPath.getLastPathComponent();

        int kids = treeModel.getChildCount(parentNode);
        // Children are read from the model on each visit, so the walk follows the model's current
        // child order.
        for (int i = 0; i < kids; i++)
        {
            Object child = treeModel.getChild(parentNode, i);
            TreePath subPath = parentPath.pathByAddingChild(child);
            expandAll(subPath, treeModel, expand);
        }

        // Expansion or collapse must be done bottom-up
        if (expand)
            expandRow(parentPath);
        else
            collapseRow(parentPath);
    }
}
