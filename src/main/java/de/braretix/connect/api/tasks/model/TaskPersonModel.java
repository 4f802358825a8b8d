/*
 * Immutable view of one person for the task frontend; the constructor stores every argument as
 * given and the getters return them unchanged.
 */
package de.braretix.connect.api.tasks.model;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A task owner, assignee or list member as the task frontend shows it: name, image, profile link and
 * whether the account is active, blocked or deleted.
 */
@ParametersAreNonnullByDefault
public class TaskPersonModel {

    /**
     * A profile id, not a person id, identifies the person here.
     */
    private final ProfileId _id;
    private final String _name;
    /**
     * The image URL pattern is the only optional field; the name and profile URL are required
     * non-null.
     */
    private final String _imageUrlPattern;
    private final String _profileUrl;
    /**
     * Active, blocked and deleted are three separate flags taken from the caller; this class does
     * not derive one from another.
     */
    private final boolean _active;
    private final boolean _blocked;
    private final boolean _deleted;

    public TaskPersonModel(ProfileId id, String name, @Nullable String imageUrlPattern, String profileUrl, boolean active, boolean blocked, boolean deleted) {
        _id = id;
        _name = name;
        _imageUrlPattern = imageUrlPattern;
        _profileUrl = profileUrl;
        _active = active;
        _blocked = blocked;
        _deleted = deleted;
    }

    @Nonnull
    public ProfileId getId() {
        return _id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @CheckForNull
    public String getImageUrlPattern() {
        return _imageUrlPattern;
    }

    @Nonnull
    public String getProfileUrl() {
        return _profileUrl;
    }

    public boolean isActive() {
        return _active;
    }

    public boolean isBlocked() {
        return _blocked;
    }

    public boolean isDeleted() {
        return _deleted;
    }

}
