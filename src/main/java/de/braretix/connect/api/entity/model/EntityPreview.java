/*
 * Immutable result model for an entity preview in two forms, chosen by which public constructor is
 * used. The basic constructor fills admin, tags, version and assignee with null, the rules with an
 * empty set and the restriction with NONE, and marks the preview as not extended. The extended
 * constructor passes those values through and marks it as extended. Both forward to one private
 * constructor that stores every value unchanged.
 */
package de.braretix.connect.api.entity.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.person.model.PersonTeaser;
import de.braretix.connect.api.module.model.DynamicEntityAttribute;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * What a preview of an entity shows. The basic preview holds the name, type, app, icon, the
 * viewer's options, URL, linked entities, time and place and the attributes shown in results; the
 * extended preview adds admin, visibility, tags, version and assignee.
 */
@ParametersAreNonnullByDefault
public class EntityPreview {

    /**
     * Whether the workstream of the entity is restricted: NONE if no public roles are configured,
     * OPEN if it is publicly visible, CLOSED otherwise.
     */
    public enum VisibilityRestriction {
        NONE,
        OPEN,
        CLOSED
    }

    private final EntityId _id;
    private final String _name;
    private final String _type;
    private final String _app;
    private final String _icon;
    private final ImmutableList<EntityOption> _options;
    private final String _url;
    private final ImmutableList<EntityTeaser> _linkedEntities;
    /**
     * Joda time values; both are null when the entity has no time.
     */
    private final DateTime _startTime;
    private final DateTime _endTime;
    private final String _location;
    private final ImmutableList<DynamicEntityAttribute> _attributes;
    /**
     * True only for previews built by the extended constructor.
     */
    private final boolean _extended;
    private final PersonTeaser _admin;
    /**
     * Rule names, kept as plain strings; empty in a basic preview.
     */
    private final ImmutableSet<String> _visibilityRules;
    private final VisibilityRestriction _visibilityRestriction;
    private final String _tags;
    private final EntityVersionInfo _versionInfo;
    private final PersonTeaser _assignee;

    public EntityPreview(EntityId id, String name, String type, String app, String icon,
            ImmutableList<EntityOption> options, String url, ImmutableList<EntityTeaser> linkedEntities,
            @Nullable DateTime startTime, @Nullable DateTime endTime, @Nullable String location,
            ImmutableList<DynamicEntityAttribute> attributes) {
        // Basic form: passes false together with the defaults for every extended-only field.
        this(id, name, type, app, icon, options, url, linkedEntities, startTime, endTime, location, attributes, false,
                null, ImmutableSet.of(), VisibilityRestriction.NONE, null, null, null);
    }

    public EntityPreview(EntityId id, String name, String type, String app, String icon,
            ImmutableList<EntityOption> options, String url, ImmutableList<EntityTeaser> linkedEntities,
            @Nullable DateTime startTime, @Nullable DateTime endTime, @Nullable String location,
            ImmutableList<DynamicEntityAttribute> attributes, @Nullable PersonTeaser admin,
            ImmutableSet<String> visibilityRules, VisibilityRestriction visibilityRestriction, @Nullable String tags,
            @Nullable EntityVersionInfo versionInfo, @Nullable PersonTeaser assignee) {
        // Extended form: passes true, and the nullable extended fields may still be null here.
        this(id, name, type, app, icon, options, url, linkedEntities, startTime, endTime, location, attributes, true,
                admin, visibilityRules, visibilityRestriction, tags, versionInfo, assignee);
    }

    /**
     * Single place where fields are assigned; values are stored as given, without null checks.
     */
    private EntityPreview(EntityId id, String name, String type, String app, String icon,
            ImmutableList<EntityOption> options, String url, ImmutableList<EntityTeaser> linkedEntities,
            @Nullable DateTime startTime, @Nullable DateTime endTime, @Nullable String location,
            ImmutableList<DynamicEntityAttribute> attributes, boolean extended, @Nullable PersonTeaser admin,
            ImmutableSet<String> visibilityRules, VisibilityRestriction visibilityRestriction, @Nullable String tags,
            @Nullable EntityVersionInfo versionInfo, @Nullable PersonTeaser assignee) {
        _id = id;
        _name = name;
        _type = type;
        _app = app;
        _icon = icon;
        _options = options;
        _url = url;
        _linkedEntities = linkedEntities;
        _startTime = startTime;
        _endTime = endTime;
        _location = location;
        _attributes = attributes;
        _extended = extended;
        _admin = admin;
        _visibilityRules = visibilityRules;
        _visibilityRestriction = visibilityRestriction;
        _tags = tags;
        _versionInfo = versionInfo;
        _assignee = assignee;
    }

    @Nonnull
    public EntityId getId() {
        return _id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public String getType() {
        return _type;
    }

    @Nonnull
    public String getApp() {
        return _app;
    }

    @Nonnull
    public String getIcon() {
        return _icon;
    }

    @Nonnull
    public ImmutableList<EntityOption> getOptions() {
        return _options;
    }

    @Nonnull
    public String getUrl() {
        return _url;
    }

    @Nonnull
    public ImmutableList<EntityTeaser> getLinkedEntities() {
        return _linkedEntities;
    }

    @CheckForNull
    public DateTime getStartTime() {
        return _startTime;
    }

    @CheckForNull
    public DateTime getEndTime() {
        return _endTime;
    }

    @CheckForNull
    public String getLocation() {
        return _location;
    }

    @Nonnull
    public ImmutableList<DynamicEntityAttribute> getAttributes() {
        return _attributes;
    }

    /**
     * The only way to tell the two forms apart, since an extended preview may also carry null
     * admin, tags, version or assignee.
     */
    public boolean isExtended() {
        return _extended;
    }

    /**
     * Null in every basic preview, and in an extended one built without an admin.
     */
    @CheckForNull
    public PersonTeaser getAdmin() {
        return _admin;
    }

    /**
     * Always an empty set in a basic preview.
     */
    @Nonnull
    public ImmutableSet<String> getVisibilityRules() {
        return _visibilityRules;
    }

    /**
     * A basic preview always reports NONE, which is also the value for no public roles, so
     * isExtended is needed to interpret it.
     */
    @Nonnull
    public VisibilityRestriction getVisibilityRestriction() {
        return _visibilityRestriction;
    }

    /**
     * Tags arrive as one string, not a list, and are null in a basic preview.
     */
    @CheckForNull
    public String getTags() {
        return _tags;
    }

    /**
     * Null in a basic preview or when no version info was passed.
     */
    @CheckForNull
    public EntityVersionInfo getVersionInfo() {
        return _versionInfo;
    }

    /**
     * Null in a basic preview or when no assignee was passed.
     */
    @CheckForNull
    public PersonTeaser getAssignee() {
        return _assignee;
    }

}
