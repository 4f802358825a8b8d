/*
 * Settings for a module that shows teasers of child entities: how many to show, in which order,
 * and whether any children exist. hasData reports only that last flag, so the module counts as
 * having content exactly when children exist.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.ModuleData;

import javax.annotation.Nonnull;

public class ChildEntitiesTeaserModuleData implements ModuleData {
    private static final long serialVersionUID = 1L;

    /**
     * Not range-checked; zero or a negative count is stored as given.
     */
    private int _numberOfTeasers;
    private ChildEntityTeaserSortType _sortOrder;
    private boolean _hasChildren;

    @Deprecated
    public ChildEntitiesTeaserModuleData() {
    }

    public ChildEntitiesTeaserModuleData(final int numberOfTeasers, @Nonnull final ChildEntityTeaserSortType sortOrder, boolean hasChildren) {
        this._numberOfTeasers = numberOfTeasers;
        this._sortOrder = sortOrder;
        this._hasChildren = hasChildren;
    }

    public int getNumberOfTeasers() {
        return this._numberOfTeasers;
    }

    @Nonnull
    public ChildEntityTeaserSortType getSortOrder() {
        // Falls back to DEFAULT when no order is set, as after the no-arg constructor, so callers
        // never get null. toString still prints the raw field.
        return this._sortOrder != null ? this._sortOrder : ChildEntityTeaserSortType.DEFAULT;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("numberOfTeasers", this._numberOfTeasers)
                .add("sortOrder", this._sortOrder)
                .add("hasChildren", this._hasChildren)
                .toString();
    }

    @Override
    public boolean hasData() {
        // Ignores the teaser count: with five teasers requested but no children, it still reports
        // no data.
        return _hasChildren;
    }
}
