// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): radio buttons of which one is selected.
package org.wings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** At most one of its buttons is selected: selecting one deselects the others. */
public class SButtonGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final AtomicLong IDS = new AtomicLong();

    private final String _groupId = "g" + IDS.incrementAndGet();
    private final List<SRadioButton> _buttons = new ArrayList<>();

    /** A selected button joining a group that has a selection already is deselected. */
    public void add(SRadioButton button) {
        if (button.isSelected() && getSelection() != null) {
            button.deselect();
        }
        _buttons.add(button);
        button.setGroup(this);
    }

    public void remove(SRadioButton button) {
        if (_buttons.remove(button)) {
            button.setGroup(null);
        }
    }

    public SRadioButton getSelection() {
        for (SRadioButton button : _buttons) {
            if (button.isSelected()) {
                return button;
            }
        }
        return null;
    }

    public int getButtonCount() {
        return _buttons.size();
    }

    void selected(SRadioButton button) {
        for (SRadioButton other : _buttons) {
            if (other != button) {
                other.deselect();
            }
        }
    }

    /** The name the group's radio inputs share in the form. */
    String getGroupId() {
        return _groupId;
    }
}
