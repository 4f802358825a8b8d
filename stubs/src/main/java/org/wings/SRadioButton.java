// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a radio button.
package org.wings;

import java.util.Map;

/**
 * A button with a selected state; in a {@link SButtonGroup} selecting it deselects the others.
 * Shown as a form component it is a radio input whose choice goes with the next submit (its
 * action listeners fire when it becomes selected that way); otherwise it is a link that selects
 * it and fires its action listeners at once.
 */
public class SRadioButton extends SAbstractButton implements FormInput, InputChangeSource {
    private static final long serialVersionUID = 1L;

    private boolean _selected;
    private SButtonGroup _group;
    private boolean _selectedBySubmit;

    public SRadioButton() {
        super(null);
    }

    public SRadioButton(String text) {
        super(text);
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
        if (selected && _group != null) {
            _group.selected(this);
        }
    }

    /** Only for {@link SButtonGroup}. */
    void setGroup(SButtonGroup group) {
        _group = group;
    }

    /** Sets the state without telling the group; only for {@link SButtonGroup}. */
    void deselect() {
        _selected = false;
    }

    private String inputName() {
        return _group != null ? _group.getGroupId() : getComponentId();
    }

    @Override
    public void fireEvent(String argument) {
        setSelected(true);
        fireActionPerformed();
    }

    @Override
    public void applyInput(Map<String, String[]> parameters) {
        if (!getShowAsFormComponent()) {
            return;
        }
        boolean chosen = getComponentId().equals(firstValue(parameters, inputName()));
        if (chosen && !_selected) {
            setSelected(true);
            _selectedBySubmit = true;
        } else if (!chosen && _selected && _group == null) {
            _selected = false;
        }
    }

    @Override
    public void fireInputChanges() {
        if (_selectedBySubmit) {
            _selectedBySubmit = false;
            fireActionPerformed();
        }
    }

    @Override
    void write(RenderContext ctx) {
        if (getShowAsFormComponent()) {
            ctx.append("<label").append(commonAttributes()).append("><input type=\"radio\" name=\"").text(inputName())
               .append("\" value=\"").text(getComponentId()).append("\"");
            if (_selected) {
                ctx.append(" checked");
            }
            if (!ctx.isEnabled()) {
                ctx.append(" disabled");
            }
            ctx.append("> ");
            writeContent(ctx);
            ctx.append("</label>");
            return;
        }
        String mark = _selected ? "(&#9679;) " : "( ) ";
        if (ctx.isEnabled()) {
            ctx.append("<a href=\"").append(ctx.eventHref(getComponentId())).append("\"").append(commonAttributes()).append(">")
               .append(mark);
            writeContent(ctx);
            ctx.append("</a>");
        } else {
            ctx.append("<span").append(commonAttributes()).append(">").append(mark);
            writeContent(ctx);
            ctx.append("</span>");
        }
    }
}
