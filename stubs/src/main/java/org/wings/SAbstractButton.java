// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): the base of buttons.
package org.wings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * A clickable text with an optional icon that fires its action listeners when clicked. Shown as a
 * form component (the default) it submits the page's form, so the values entered go with the
 * click; otherwise it is a link, which fires the click without the form's values.
 */
public abstract class SAbstractButton extends SComponent implements EventTarget {
    private static final long serialVersionUID = 1L;

    private String _text;
    private SIcon _icon;
    private boolean _showAsFormComponent = true;
    private final List<ActionListener> _actionListeners = new ArrayList<>();

    protected SAbstractButton(String text) {
        _text = text;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }

    public SIcon getIcon() {
        return _icon;
    }

    public void setIcon(SIcon icon) {
        _icon = icon;
    }

    public boolean getShowAsFormComponent() {
        return _showAsFormComponent;
    }

    public void setShowAsFormComponent(boolean showAsFormComponent) {
        _showAsFormComponent = showAsFormComponent;
    }

    public void addActionListener(ActionListener listener) {
        _actionListeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        _actionListeners.remove(listener);
    }

    public ActionListener[] getActionListeners() {
        return _actionListeners.toArray(new ActionListener[0]);
    }

    /** Fires an ACTION_PERFORMED event with the button's text as command to every listener. */
    protected void fireActionPerformed() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, _text);
        for (ActionListener listener : getActionListeners()) {
            listener.actionPerformed(event);
        }
    }

    @Override
    public void fireEvent(String argument) {
        fireActionPerformed();
    }

    /** The icon and the text (markup if it starts with "&lt;html&gt;"). */
    void writeContent(RenderContext ctx) {
        if (_icon != null) {
            ctx.append("<img src=\"").text(_icon.getURL()).append("\" alt=\"\"> ");
        }
        ctx.labelText(_text);
    }

    @Override
    void write(RenderContext ctx) {
        if (_showAsFormComponent) {
            ctx.append("<button").append(ctx.eventButtonAttributes(getComponentId())).append(commonAttributes());
            if (!ctx.isEnabled()) {
                ctx.append(" disabled");
            }
            ctx.append(">");
            writeContent(ctx);
            ctx.append("</button>");
        } else if (ctx.isEnabled()) {
            ctx.append("<a href=\"").append(ctx.eventHref(getComponentId())).append("\"").append(commonAttributes()).append(">");
            writeContent(ctx);
            ctx.append("</a>");
        } else {
            ctx.append("<span").append(commonAttributes()).append(">");
            writeContent(ctx);
            ctx.append("</span>");
        }
    }
}
