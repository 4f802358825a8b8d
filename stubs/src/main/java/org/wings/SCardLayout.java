// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): shows one of the components at a time.
package org.wings;

import java.util.List;
import java.util.Objects;

/**
 * Shows the component added under the name last passed to {@link #show(Object)}; before that, or
 * when no component has that name, the first one.
 */
public class SCardLayout extends SLayoutManager {
    private static final long serialVersionUID = 1L;

    private Object _shown;

    public void show(Object name) {
        _shown = name;
    }

    public Object getShownName() {
        return _shown;
    }

    @Override
    void write(RenderContext ctx, SContainer container) {
        SComponent card = null;
        for (int i = 0; i < container.getComponentCount(); i++) {
            if (_shown != null && Objects.equals(container.getConstraintAt(i), _shown)) {
                card = container.getComponent(i);
                break;
            }
        }
        if (card == null) {
            List<SComponent> shown = container.getShownComponents();
            card = shown.isEmpty() ? null : shown.get(0);
        }
        if (card != null) {
            card.render(ctx);
        }
    }
}
