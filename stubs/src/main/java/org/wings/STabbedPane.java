// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): tabs of which one is shown.
package org.wings;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Each component is a tab, titled by its constraint. A row of tab buttons is shown above the
 * selected tab; clicking one selects it. The first tab added is selected; change listeners hear
 * of every change of the selected index.
 */
public class STabbedPane extends SContainer implements EventTarget {
    private static final long serialVersionUID = 1L;

    private final Map<SComponent, String> _titles = new IdentityHashMap<>();
    private final EventListenerList _listeners = new EventListenerList();
    private int _selectedIndex = -1;

    public STabbedPane() {
        super(new SFlowLayout());
    }

    public void addChangeListener(ChangeListener listener) {
        _listeners.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        _listeners.remove(ChangeListener.class, listener);
    }

    private void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : _listeners.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }

    /** Adds a tab titled by the constraint's string value (no title if null). */
    @Override
    public SComponent add(SComponent component, Object constraint, int index) {
        SComponent selected = getSelectedComponent();
        super.add(component, constraint, index);
        _titles.put(component, constraint == null ? "" : constraint.toString());
        if (selected == null) {
            setSelectedIndex(0);
        } else {
            _selectedIndex = getComponentIndex(selected);
        }
        return component;
    }

    @Override
    public void remove(SComponent component) {
        SComponent selected = getSelectedComponent();
        super.remove(component);
        _titles.remove(component);
        tabsRemoved(selected);
    }

    @Override
    public void removeAll() {
        SComponent selected = getSelectedComponent();
        super.removeAll();
        _titles.clear();
        tabsRemoved(selected);
    }

    private void tabsRemoved(SComponent previouslySelected) {
        if (previouslySelected == null) {
            // no tab was selected, so there were no tabs
            return;
        }
        int index = getComponentIndex(previouslySelected);
        if (index >= 0) {
            _selectedIndex = index;
        } else {
            // the selected tab went: the one before it (or the first) is selected now
            int fallback = Math.min(Math.max(_selectedIndex - 1, 0), getComponentCount() - 1);
            _selectedIndex = -2;
            setSelectedIndex(fallback);
        }
    }

    public int getTabCount() {
        return getComponentCount();
    }

    public String getTitleAt(int index) {
        return _titles.get(getComponent(index));
    }

    public int getSelectedIndex() {
        return _selectedIndex;
    }

    public SComponent getSelectedComponent() {
        return _selectedIndex >= 0 && _selectedIndex < getComponentCount() ? getComponent(_selectedIndex) : null;
    }

    /** Selects the tab (-1 only if there are no tabs) and tells the change listeners if it changed. */
    public void setSelectedIndex(int index) {
        if (index < -1 || index >= getComponentCount() || (index == -1 && getComponentCount() > 0)) {
            throw new IndexOutOfBoundsException("tab index " + index + " of " + getComponentCount());
        }
        if (index != _selectedIndex) {
            _selectedIndex = index;
            fireStateChanged();
        }
    }

    /** The argument is the index of the clicked tab. */
    @Override
    public void fireEvent(String argument) {
        try {
            int index = Integer.parseInt(argument);
            if (index >= 0 && index < getComponentCount()) {
                setSelectedIndex(index);
            }
        } catch (NumberFormatException e) {
            // not a tab click of this pane
            return;
        }
    }

    @Override
    List<SComponent> getShownComponents() {
        SComponent selected = getSelectedComponent();
        return selected == null || !selected.isVisible() ? List.of() : List.of(selected);
    }

    @Override
    void write(RenderContext ctx) {
        ctx.append("<div").append(commonAttributes()).append("><div>");
        for (int i = 0; i < getComponentCount(); i++) {
            boolean selected = i == _selectedIndex;
            ctx.append("<button").append(ctx.eventButtonAttributes(getComponentId() + ":" + i));
            if (selected || !ctx.isEnabled()) {
                ctx.append(" disabled");
            }
            ctx.append(">").append(selected ? "<b>" : "").text(getTitleAt(i)).append(selected ? "</b>" : "").append("</button>");
        }
        ctx.append("</div>");
        getLayout().write(ctx, this);
        ctx.append("</div>");
    }
}
