/*
 * Serializable start page component configuration naming a parent entity, the child entity type to
 * list, the sort order, the teaser type, a page size and an optional title. It only stores these
 * values; accept hands the whole component to a start page visitor, which decides what to do with
 * it.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.person.shared.model.startpage.StartpageComponent;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Startpage component displaying teasers of the child entities of a given entity.
 */
@ParametersAreNonnullByDefault
public class EntityTeaserStartpageComponent implements StartpageComponent {
    private static final long serialVersionUID = 1L;

    private EntityId _entityId;
    private EntityType _childType;
    private ChildEntityTeaserSortType _order;
    private TeaserType _teaserType;
    private int _pageSize;
    private String _customizedTitle;

    @Deprecated
    public EntityTeaserStartpageComponent() {
    }

    /**
     * Arguments are stored unchecked: pageSize may be zero or negative, and only customizedTitle
     * may be null under the class default.
     */
    public EntityTeaserStartpageComponent(
            final EntityId entityId,
            final EntityType childType,
            final ChildEntityTeaserSortType order,
            final TeaserType teaserType,
            final int pageSize,
            @Nullable final String customizedTitle) {
        _entityId = entityId;
        _childType = childType;
        _order = order;
        _teaserType = teaserType;
        _pageSize = pageSize;
        _customizedTitle = customizedTitle;
    }


    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }


    @Nonnull
    public EntityType getChildType() {
        return _childType;
    }

    @Nonnull
    public ChildEntityTeaserSortType getOrder() {
        return _order;
    }

    @Nonnull
    public TeaserType getTeaserType() {
        return _teaserType;
    }


    public int getPageSize() {
        return _pageSize;
    }


    /**
     * Null when the constructor received no title.
     */
    @CheckForNull
    public String getCustomizedTitle() {
        return _customizedTitle;
    }

    @Override
    public <T> T accept(final StartpageComponent.Visitor<T> thatVisitor) {
        // Passes this instance so the visitor receives the concrete component with all of its
        // settings.
        return thatVisitor.visit(this);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("entityId", _entityId)
                .add("childType", _childType)
                .add("order", _order)
                .add("teaserType", _teaserType)
                .add("pageSize", _pageSize)
                .add("customizedTitle", _customizedTitle)
                .toString();
    }
}
