// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a tree of nodes that can be expanded, collapsed and selected.
package org.wings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.wings.tree.SDefaultTreeCellRenderer;
import org.wings.tree.SDefaultTreeSelectionModel;
import org.wings.tree.STreeCellRenderer;
import org.wings.tree.STreeSelectionModel;

/**
 * Shows the visible rows of a {@link TreeModel}: the root (expanded at the start) and the children
 * of every expanded node whose ancestors are expanded too, indented by their depth. Each inner node
 * has a button that expands or collapses it; clicking a row toggles the selection of its node (in
 * single selection, selecting one node deselects the other). Selection listeners get the
 * selection model's events with the tree as source.
 */
public class STree extends SComponent implements EventTarget {
    private static final long serialVersionUID = 1L;

    private final TreeModel _model;
    private final Set<TreePath> _expanded = new HashSet<>();
    private final EventListenerList _listeners = new EventListenerList();
    private final TreeSelectionListener _selectionForwarder = this::forwardSelectionEvent;
    private STreeSelectionModel _selectionModel = new SDefaultTreeSelectionModel();
    private STreeCellRenderer _cellRenderer = new SDefaultTreeCellRenderer();
    private int _nodeIndentDepth = 20;
    /** The rows of the last rendering, which the next request's clicks refer to. */
    private List<TreePath> _renderedRows = new ArrayList<>();

    public STree(TreeModel model) {
        _model = Objects.requireNonNull(model, "model");
        _selectionModel.addTreeSelectionListener(_selectionForwarder);
        if (model.getRoot() != null) {
            _expanded.add(new TreePath(model.getRoot()));
        }
    }

    public TreeModel getModel() {
        return _model;
    }

    public int getNodeIndentDepth() {
        return _nodeIndentDepth;
    }

    /** The indentation of a tree level in pixels. */
    public void setNodeIndentDepth(int nodeIndentDepth) {
        _nodeIndentDepth = nodeIndentDepth;
    }

    public STreeSelectionModel getSelectionModel() {
        return _selectionModel;
    }

    public void setSelectionModel(STreeSelectionModel selectionModel) {
        _selectionModel.removeTreeSelectionListener(_selectionForwarder);
        _selectionModel = Objects.requireNonNull(selectionModel, "selectionModel");
        _selectionModel.addTreeSelectionListener(_selectionForwarder);
    }

    public STreeCellRenderer getCellRenderer() {
        return _cellRenderer;
    }

    public void setCellRenderer(STreeCellRenderer cellRenderer) {
        _cellRenderer = Objects.requireNonNull(cellRenderer, "cellRenderer");
    }

    public void addTreeSelectionListener(TreeSelectionListener listener) {
        _listeners.add(TreeSelectionListener.class, listener);
    }

    public void removeTreeSelectionListener(TreeSelectionListener listener) {
        _listeners.remove(TreeSelectionListener.class, listener);
    }

    private void forwardSelectionEvent(TreeSelectionEvent event) {
        TreeSelectionEvent forwarded = (TreeSelectionEvent) event.cloneWithSource(this);
        for (TreeSelectionListener listener : _listeners.getListeners(TreeSelectionListener.class)) {
            listener.valueChanged(forwarded);
        }
    }

    public TreePath getSelectionPath() {
        return _selectionModel.getSelectionPath();
    }

    public TreePath[] getSelectionPaths() {
        return _selectionModel.getSelectionPaths();
    }

    public boolean isPathSelected(TreePath path) {
        return _selectionModel.isPathSelected(path);
    }

    public void addSelectionPath(TreePath path) {
        _selectionModel.addSelectionPath(path);
    }

    public void removeSelectionPath(TreePath path) {
        _selectionModel.removeSelectionPath(path);
    }

    public void setSelectionPath(TreePath path) {
        _selectionModel.setSelectionPath(path);
    }

    public void clearSelection() {
        _selectionModel.clearSelection();
    }

    /** Expands the node of the path (it shows once all its ancestors are expanded too). */
    public void expandRow(TreePath path) {
        if (path != null) {
            _expanded.add(path);
        }
    }

    public void collapseRow(TreePath path) {
        if (path != null) {
            _expanded.remove(path);
        }
    }

    /** Whether the node and all its ancestors are expanded. */
    public boolean isExpanded(TreePath path) {
        for (TreePath p = path; p != null; p = p.getParentPath()) {
            if (!_expanded.contains(p)) {
                return false;
            }
        }
        return path != null;
    }

    /** The paths of the rows now shown, top to bottom. */
    public List<TreePath> getVisibleRows() {
        List<TreePath> rows = new ArrayList<>();
        Object root = _model.getRoot();
        if (root != null) {
            collectRows(new TreePath(root), rows);
        }
        return rows;
    }

    private void collectRows(TreePath path, List<TreePath> rows) {
        rows.add(path);
        if (!_expanded.contains(path)) {
            return;
        }
        Object node = path.getLastPathComponent();
        int count = _model.getChildCount(node);
        for (int i = 0; i < count; i++) {
            collectRows(path.pathByAddingChild(_model.getChild(node, i)), rows);
        }
    }

    /** "t&lt;row&gt;" toggles the expansion of the row's node, "s&lt;row&gt;" its selection. */
    @Override
    public void fireEvent(String argument) {
        if (argument == null || argument.length() < 2) {
            return;
        }
        int row;
        try {
            row = Integer.parseInt(argument.substring(1));
        } catch (NumberFormatException e) {
            return;
        }
        if (row < 0 || row >= _renderedRows.size()) {
            return;
        }
        TreePath path = _renderedRows.get(row);
        if (argument.charAt(0) == 't') {
            if (_expanded.contains(path)) {
                collapseRow(path);
            } else {
                expandRow(path);
            }
        } else if (argument.charAt(0) == 's') {
            if (isPathSelected(path)) {
                removeSelectionPath(path);
            } else {
                addSelectionPath(path);
            }
        }
    }

    @Override
    void write(RenderContext ctx) {
        List<TreePath> rows = getVisibleRows();
        _renderedRows = rows;
        ctx.append("<div").append(commonAttributes()).append(">");
        for (int row = 0; row < rows.size(); row++) {
            TreePath path = rows.get(row);
            Object node = path.getLastPathComponent();
            boolean leaf = _model.isLeaf(node);
            boolean expanded = _expanded.contains(path);
            boolean selected = isPathSelected(path);
            int indent = (path.getPathCount() - 1) * _nodeIndentDepth;
            ctx.append("<div");
            if (indent > 0) {
                ctx.append(" style=\"padding-left:").append(indent).append("px\"");
            }
            ctx.append(">");
            String handle = leaf ? "&nbsp;&nbsp;" : expanded ? "&minus;" : "+";
            if (leaf || !ctx.isEnabled()) {
                ctx.append("<span>").append(handle).append("</span> ");
            } else {
                ctx.append("<button").append(ctx.eventButtonAttributes(getComponentId() + ":t" + row)).append(">").append(handle)
                   .append("</button> ");
            }
            SComponent cell = _cellRenderer.getTreeCellRendererComponent(this, node, selected, expanded, leaf, row, false);
            if (ctx.isEnabled()) {
                ctx.append("<button").append(ctx.eventButtonAttributes(getComponentId() + ":s" + row)).append(">");
            }
            if (selected) {
                ctx.append("<mark>");
            }
            if (cell != null) {
                cell.render(ctx);
            }
            if (selected) {
                ctx.append("</mark>");
            }
            if (ctx.isEnabled()) {
                ctx.append("</button>");
            }
            ctx.append("</div>");
        }
        ctx.append("</div>");
    }
}
