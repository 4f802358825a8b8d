/*
 * Adapts a DBVideolink record to the container Item model: id and parent id are read straight from
 * the wrapped record, the module type is always VIDEOLINK, and accept hands the visitor this
 * object. FROM_DBLINK and of() turn records into items and pass null through as null.
 */
package de.braretix.onx.videolink.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.videolink.shared.model.DBVideolink;
import de.braretix.onx.videolink.shared.model.VideolinkId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VideolinkItem implements Item<VideolinkId> {

    /**
     * Delegates to of(), so a null record maps to a null item rather than an item wrapping null.
     */
    public static final Function<DBVideolink, VideolinkItem> FROM_DBLINK = new Function<DBVideolink, VideolinkItem>() {

        @Override
        public VideolinkItem apply(final DBVideolink input) {
            return of(input);
        }
    };

    private final DBVideolink _link;

    /**
     * Stores the record as given with no null check; getId and getParentId call it, so it must be
     * non-null for those to work.
     */
    public VideolinkItem(@Nonnull final DBVideolink link) {
        _link = link;
    }

    @CheckForNull
    public static VideolinkItem of(@Nullable final DBVideolink videoLink) {
        return videoLink != null ? new VideolinkItem(videoLink) : null;
    }

    public DBVideolink getLink() {
        return _link;
    }

    @Override
    public VideolinkId getId() {
        return _link.getId();
    }

    @Override
    public GlobalId getParentId() {
        return _link.getParentId();
    }

    @Override
    public ComponentType getModuleType() {
        return StaticComponentType.VIDEOLINK;
    }

    @Override
    public <T> T accept(final ItemVisitor<T> v) {
        return v.visit(this);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("link", _link).toString();
    }

}
