/*
 * Immutable API model of one entity's details. The constructor hands id, type, name, image URLs
 * and app to the shared teaser base and keeps the remaining values in final fields, which the
 * getters return unchanged. The start, end, location and member workflow are optional, while
 * modules, tabs, member status, icon and URL are expected to be present.
 */
package de.braretix.connect.api.entity.model;

import com.google.common.collect.ImmutableList;

import de.braretix.api.connect.common.model.BasicTeaser;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The details of an entity: the modules and tabs it shows, its time and place (for events), the
 * viewer's membership status and workflow, its icon and its URL.
 */
@ParametersAreNonnullByDefault
public class Entity extends BasicTeaser<EntityId> {

    /**
     * Version stamp used by Java serialization of this model.
     */
    private static final long serialVersionUID = 1L;

    private final ImmutableList<String> _modules;
    private final ImmutableList<String> _tabs;
    /**
     * Start and end are stored and returned as the same Date objects passed in; both are null for
     * an entity without a time.
     */
    private final Date _startAt;
    private final Date _endAt;
    private final String _location;
    private final EntityMemberStatus _memberStatus;
    /**
     * The member workflow may be null; its getter is marked CheckForNull accordingly.
     */
    private final EntityMemberWorkflow _memberWorkflow;
    private final String _icon;
    private final String _url;

    /**
     * Values are stored as passed, without null checks on the non-null parameters.
     */
    public Entity(EntityId id, String type, @Nullable String name, ImmutableList<String> modules, ImmutableList<String> tabs, @Nullable String imageUrl, @Nullable String imageUrlPattern, @Nullable Date startAt, @Nullable Date endAt, @Nullable String location, EntityMemberStatus memberStatus, @Nullable EntityMemberWorkflow memberWorkflow, String icon, String url, AppId appId) {
        // The appId parameter is the app-switcher AppId type, but the base class takes the app
        // model AppId, so a new one is built from the same id.
        super(id, type, name, imageUrl, imageUrlPattern, new de.braretix.onx.app.model.AppId(appId.getId()));
        _modules = modules;
        _tabs = tabs;
        _startAt = startAt;
        _endAt = endAt;
        _location = location;
        _memberStatus = memberStatus;
        _memberWorkflow = memberWorkflow;
        _icon = icon;
        _url = url;
    }

    @Nonnull
    public ImmutableList<String> getModules() {
        return _modules;
    }

    @Nonnull
    public ImmutableList<String> getTabs() {
        return _tabs;
    }

    @CheckForNull
    public Date getStartAt() {
        return _startAt;
    }

    @CheckForNull
    public Date getEndAt() {
        return _endAt;
    }

    @CheckForNull
    public String getLocation() {
        return _location;
    }

    @Nonnull
    public EntityMemberStatus getMemberStatus() {
        return _memberStatus;
    }

    @CheckForNull
    public EntityMemberWorkflow getMemberWorkflow() {
        return _memberWorkflow;
    }

    @Nonnull
    public String getIcon() {
        return _icon;
    }

    @Nonnull
    public String getUrl() {
        return _url;
    }

}
