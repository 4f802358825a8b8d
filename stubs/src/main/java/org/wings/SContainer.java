// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a component holding others, arranged by a layout manager.
package org.wings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds components with their layout constraints, in order. A component may be shown by several
 * containers; adding it again to the same container moves it. With a template layout, adding a
 * component under a name already taken replaces the component held under that name.
 */
public class SContainer extends SComponent {
    private static final long serialVersionUID = 1L;

    private final List<SComponent> _components = new ArrayList<>();
    private final List<Object> _constraints = new ArrayList<>();
    private SLayoutManager _layout;

    public SContainer() {
        this(new SFlowLayout());
    }

    public SContainer(SLayoutManager layout) {
        _layout = Objects.requireNonNull(layout, "layout");
    }

    public SLayoutManager getLayout() {
        return _layout;
    }

    public void setLayout(SLayoutManager layout) {
        _layout = Objects.requireNonNull(layout, "layout");
    }

    public SComponent add(SComponent component) {
        return add(component, null, -1);
    }

    public SComponent add(SComponent component, Object constraint) {
        return add(component, constraint, -1);
    }

    /** Adds at the index (-1: at the end) under the constraint (e.g. a template or card name). */
    public SComponent add(SComponent component, Object constraint, int index) {
        Objects.requireNonNull(component, "component");
        int present = indexOf(component);
        if (present >= 0) {
            removeAt(present);
        }
        if (constraint != null && _layout instanceof STemplateLayout) {
            int named = _constraints.indexOf(constraint);
            if (named >= 0) {
                removeAt(named);
            }
        }
        int at = index < 0 || index > _components.size() ? _components.size() : index;
        _components.add(at, component);
        _constraints.add(at, constraint);
        return component;
    }

    public void remove(SComponent component) {
        int index = indexOf(component);
        if (index >= 0) {
            removeAt(index);
        }
    }

    public void removeAll() {
        while (!_components.isEmpty()) {
            removeAt(_components.size() - 1);
        }
    }

    private void removeAt(int index) {
        _components.remove(index);
        _constraints.remove(index);
    }

    private int indexOf(SComponent component) {
        for (int i = 0; i < _components.size(); i++) {
            if (_components.get(i) == component) {
                return i;
            }
        }
        return -1;
    }

    public SComponent[] getComponents() {
        return _components.toArray(new SComponent[0]);
    }

    public int getComponentCount() {
        return _components.size();
    }

    public SComponent getComponent(int index) {
        return _components.get(index);
    }

    public int getComponentIndex(SComponent component) {
        return indexOf(component);
    }

    /** The constraint the component was added with, or null. */
    public Object getConstraintAt(int index) {
        return _constraints.get(index);
    }

    /** The components the layout shows, in order; the tabbed pane shows only its selected tab. */
    List<SComponent> getShownComponents() {
        List<SComponent> shown = new ArrayList<>();
        for (SComponent component : _components) {
            if (component.isVisible()) {
                shown.add(component);
            }
        }
        return shown;
    }

    @Override
    void write(RenderContext ctx) {
        ctx.append("<div").append(commonAttributes()).append(">");
        _layout.write(ctx, this);
        ctx.append("</div>");
    }
}
