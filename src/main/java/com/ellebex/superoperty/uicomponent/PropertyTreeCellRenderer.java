/*
 * Turns each tree node into a one-line label: the node name followed by a preview of at most ten
 * characters of its property value. A value set on the property itself is shown bold in
 * parentheses as HTML. An inherited value is shown in square brackets, taken from the nearest
 * ancestor that does not inherit. Nodes without a property show only their name.
 */
package com.ellebex.superoperty.uicomponent;

import com.ellebex.superoperty.Property;

import org.wings.SComponent;
import org.wings.STree;
import org.wings.tree.SDefaultTreeCellRenderer;

class PropertyTreeCellRenderer extends SDefaultTreeCellRenderer
{
    private static final long serialVersionUID = 1L;

    /**
     * Cuts to len-1 characters plus "...". With len 10, an 11-character value becomes its first 9
     * characters followed by "...", a value of exactly 10 characters stays unchanged, and null
     * becomes "".
     */
    private String cut(String val, int len)
    {
        if (val == null)
        {
            return "";
        }
        if (val.length() > len)
        {
            return val.substring(0, len - 1) + "...";
        }
        return val;
    }

    public String createStringValue(PropertyTreeModel.Node node)
    {
        boolean raw = false;
        String value = "";
        Property property = node.getProperty();
        if (property != null)
        {
            if (property.isValueInherited())
            {
                Property showProp;
                // Moves upward while the current property inherits and has a parent. It stops at
                // the first property with its own value, or at the topmost ancestor when all of
                // them inherit.
                for (showProp = property; showProp.isValueInherited() && showProp.getParentProperty() != null; showProp = showProp.getParentProperty() != null ? showProp
                        .getParentProperty() : showProp)
                    ;
                value = " [ " + cut(showProp.getStringValue(), 10) + " ]";
            }
            else
            {
                value = " <b>( " + escapeHTML(cut(property.getStringValue(), 10)) + " )</b>";
                raw = true;
            }
        }

        // The "<html>" prefix makes the label text be treated as HTML so the bold tags render; the
        // inherited branch adds no markup.
        if (raw)
        {
            return "<html>" + node.getName() + value;
        }
        return node.getName() + value;
    }

    private String escapeHTML(String s)
    {
        if (s == null)
        {
            return null;
        }
        // Ampersands are replaced first so the entities produced for the other characters are not
        // escaped a second time.
        return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
    }

    @Override
    public SComponent getTreeCellRendererComponent(STree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus)
    {
        // The super call sets the default text, state and icon. Only nodes with their own icon,
        // such as the root, replace that icon, and the same component instance is returned for
        // every row.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        PropertyTreeModel.Node node = (PropertyTreeModel.Node) value;

        if (node.getIcon() != null)
        {
            setIcon(node.getIcon());
        }
        setText(createStringValue(node));

        return this;
    }
}
