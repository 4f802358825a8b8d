/*
 * Holds one person's profile as a read-only value: identity, name parts, image, roles, status
 * flags, permitted actions, extra attributes, birthday settings and time zone. The constructor
 * takes every value by position and stores it unchanged, and the getters return those same
 * references. Every field is final, so changing a profile means building a new instance with all
 * twenty arguments.
 */
package de.braretix.onx.profile.model;

import com.ellebex.toro.account.shared.model.settings.Birthday;
import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters are non-null unless marked; the constructor marks title, additionalTitle, imageUrl,
 * profileAttributes, birthday, birthdayVisibility and timezone as nullable, and nothing else may
 * be null.
 */
@ParametersAreNonnullByDefault
public class Profile {

    private final ProfileId _id;

    private final String _title;

    private final String _firstName;

    private final String _lastName;

    private final String _additionalTitle;

    private final String _fullName;

    private final String _imageUrl;

    private final ImmutableSet<PersonRole> _roles;

    /**
     * The four status flags are independent and stored exactly as passed; nothing here rejects
     * combinations such as deleted together with active.
     */
    private final boolean _active;

    private final boolean _blocked;

    private final boolean _deleted;

    private final boolean _visible;

    /**
     * Kept apart from editRolesAllowed; the constructor derives neither from the other, so callers
     * must fill both consistently.
     */
    private final ImmutableSet<Action> _allowedActions;

    private final boolean _editRolesAllowed;

    private final ProfileAttributes _profileAttributes;

    /**
     * Not derived from imageUrl: a null URL and usesDefaultImage false can coexist, so consumers
     * should consult this flag explicitly.
     */
    private final boolean _usesDefaultImage;

    private final Birthday _birthday;

    private final BirthdayVisibility _birthdayVisibility;

    private final TimeZone _timezone;

    private final boolean _acceptedProfileImageLegalTerms;

    /**
     * Arguments are positional, and runs of same-typed parameters (four adjacent booleans, several
     * Strings) compile even if swapped, so keep call sites in exactly this order.
     */
    public Profile(
            final ProfileId id,
            @Nullable final String title,
            final String firstName,
            final String lastName,
            final @Nullable String additionalTitle,
            final String fullName,
            final @Nullable String imageUrl,
            final ImmutableSet<PersonRole> roles,
            final boolean active,
            final boolean blocked,
            final boolean deleted,
            final boolean visible,
            final ImmutableSet<Action> allowedActions,
            final boolean editRolesAllowed,
            @Nullable final ProfileAttributes profileAttributes,
            final boolean usesDefaultImage,
            @Nullable final Birthday birthday,
            @Nullable final BirthdayVisibility birthdayVisibility,
            @Nullable final TimeZone timezone,
            final boolean acceptedProfileImageLegalTerms) {

        // No null checks or copies happen here; the non-null guarantees of the getters below rest
        // only on callers honouring the parameter annotations.
        _id = id;
        _title = title;
        _firstName = firstName;
        _lastName = lastName;
        _additionalTitle = additionalTitle;
        _fullName = fullName;
        _imageUrl = imageUrl;
        _roles = roles;
        _active = active;
        _blocked = blocked;
        _deleted = deleted;
        _visible = visible;
        _allowedActions = allowedActions;
        _editRolesAllowed = editRolesAllowed;
        _profileAttributes = profileAttributes;
        _usesDefaultImage = usesDefaultImage;
        _birthday = birthday;
        _birthdayVisibility = birthdayVisibility;
        _timezone = timezone;
        _acceptedProfileImageLegalTerms = acceptedProfileImageLegalTerms;
    }

    @Nonnull
    public ProfileId getId() {

        return _id;
    }

    /**
     * Title, additional title, image URL, attributes, birthday, birthday visibility and time zone
     * may be absent, so callers must check these getters for null.
     */
    @CheckForNull
    public String getTitle() {

        return _title;
    }

    @CheckForNull
    public String getAdditionalTitle() {

        return _additionalTitle;
    }

    @Nonnull
    public String getFirstName() {

        return _firstName;
    }

    @Nonnull
    public String getLastName() {

        return _lastName;
    }

    @Nonnull
    public String getFullName() {

        return _fullName;
    }

    @CheckForNull
    public String getImageUrl() {

        return _imageUrl;
    }

    @Nonnull
    public ImmutableSet<PersonRole> getRoles() {

        return _roles;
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

    public boolean isVisible() {
        return _visible;
    }

    public boolean isUsesDefaultImage() {

        return _usesDefaultImage;
    }

    public boolean isAcceptedProfileImageLegalTerms() {

        return _acceptedProfileImageLegalTerms;
    }

    @Nonnull
    public ImmutableSet<Action> getAllowedActions() {

        return _allowedActions;
    }

    public boolean isEditRolesAllowed() {

        return _editRolesAllowed;
    }

    @CheckForNull
    public ProfileAttributes getProfileAttributes() {

        return _profileAttributes;
    }

    @CheckForNull
    public Birthday getBirthday() {

        return _birthday;
    }

    @CheckForNull
    public BirthdayVisibility getBirthdayVisibility() {

        return _birthdayVisibility;
    }

    @CheckForNull
    public TimeZone getTimezone() {

        return _timezone;
    }

    @Override
    public String toString() {

        // The string carries every field except that collections are reduced to their sizes.
        return MoreObjects.toStringHelper(getClass()) //
                .add("id", _id) //
                .add("title", _title) //
                .add("fullName", _fullName) //
                .add("firstName", _firstName) //
                .add("lastName", _lastName) //
                .add("additionalTitle", _additionalTitle) //
                .add("imageUrl", _imageUrl) //
                .add("roles", _roles.size()) //
                .add("active", _active) //
                .add("blocked", _blocked) //
                .add("deleted", _deleted) //
                .add("visible", _visible) //
                .add("editRolesAllowed", _editRolesAllowed) //
                .add("allowedActions", _allowedActions.size()) //
                .add("profileAttributes", _profileAttributes) //
                .add("usesDefaultImage", _usesDefaultImage) //
                .add("acceptedProfileImageLegalTerms", _acceptedProfileImageLegalTerms) //
                .add("birthday", _birthday) //
                .add("birthdayVisibility", _birthdayVisibility) //
                .add("timezone", _timezone) //
                .toString();
    }
}
