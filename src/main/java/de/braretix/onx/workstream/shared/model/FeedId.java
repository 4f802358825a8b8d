/*
 * Identifies the feed item of one app: an ItemId whose type is always FEED and whose identity is
 * its AppId. Its string form, SQL form and toString all come from asString, and equality depends
 * on the exact class and the app id.
 */
package de.braretix.onx.workstream.shared.model;

import com.google.common.base.Objects;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class FeedId implements ItemId {

    private static final long serialVersionUID = 1L;

    /** id of the belonging app */
    private AppId _appId;

    public FeedId(final AppId appId) {
        _appId = appId;
    }

    /**
     * @deprecated required for serialization
     */
    @Deprecated
    public FeedId() {
        // required for serialization
    }

    @Override
    public ItemType getType() {
        return ItemType.FEED;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        // Passes this with its static type FeedId, so overload resolution picks the visitor method
        // that best matches FeedId.
        return v.visit(this);
    }

    @Override
    public String asString() {
        // Joins the type name and the app id with a comma: "FEED," followed by the app id's string
        // form.
        return getType().name() + "," + getAppId();
    }

    @Override
    public String getSqlString() {
        return asString();
    }

    @Override
    public final boolean equals(final Object obj) {
        // Compares exact classes rather than using instanceof, and the method is final, so
        // equality stays symmetric.
        return (this == obj) || ((obj != null) && getClass().equals(obj.getClass())
                && Objects.equal(_appId, ((FeedId) obj)._appId));
    }

    @Override
    public final int hashCode() {
        // Includes the class as equals does, so equal ids always give equal hashes.
        return Objects.hashCode(_appId, getClass());
    }

    @Nonnull
    public AppId getAppId() {
        return _appId;
    }

    @Override
    public String toString() {
        return asString();
    }

}
