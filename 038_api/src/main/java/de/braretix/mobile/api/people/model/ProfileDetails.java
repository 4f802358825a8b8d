package de.braretix.mobile.api.people.model;

import org.jspecify.annotations.Nullable;

/**
 * Represents all information of a user's profile visible to the current user.
 * 
 * @see Profile
 */
public class ProfileDetails extends Profile {
    private final @Nullable String _title;
    private final String _firstName;
    private final String _lastName;
    private final @Nullable String _additionalTitle;
    private final ProfilePermissions _profilePermissions;

    public ProfileDetails(
            final Profile profile, 
            @Nullable final String title,
            final String firstName,
            final String lastName,
            @Nullable final String additionalTitle,
            final boolean mayChatWith,
            final boolean mayEditProfile) {
        
        // Copies the base fields instead of keeping a reference to profile.
        super(profile.getId(), profile.getName(), profile.getState(), profile.getImageUrl());
        
        _title = title;
        _firstName = firstName;
        _lastName = lastName;
        _additionalTitle = additionalTitle;
        // The two flags are exposed nested through getAllowed rather than as top-level properties.
        _profilePermissions = new ProfilePermissions(mayChatWith, mayEditProfile);
    }
    
    /**
     * Returns the optional title, ex: Dr., of this user.
     *
     * @return the title of the user. May be {@code null}.
     */
    public @Nullable String getTitle() {
        return _title;
    }

    public String getFirstName() {
        return _firstName;
    }

    public String getLastName() {
        return _lastName;
    }

    /**
     * Returns an additional part of the title of the user associated to this
     * profile.
     *
     * @return the additional part of the title. May be {@code null}.
     */
    public @Nullable String getAdditionalTitle() {
        return _additionalTitle;
    }

    /**
     * Returns specific permissions for this profile.
     *
     * @return the permission of the currently authenticated user.
     */
    public ProfilePermissions getAllowed() {
        return _profilePermissions;
    }

    /**
     * Private, so code outside ProfileDetails cannot name this type or call its getters directly,
     * even though getAllowed returns it.
     */
    private final static class ProfilePermissions {
        private final boolean _chatWith;
        private final boolean _editProfile;

        
        public ProfilePermissions(final boolean chatWith, final boolean editProfile) {
            super();
            _chatWith = chatWith;
            _editProfile = editProfile;
        }

        /**
         * Returns whether the current user can chat with the associated profile.
         *
         * @return {@code true} if the profile owner may be contacted; {@code false}
         * else.
         */
        public boolean isChatWith() {
            return _chatWith;
        }

        /**
         * Returns whether the current user can edit the associated profile.
         *
         * @return {@code true} if the profile may be edited; {@code false} else.
         */
        public boolean isEditProfile() {
            return _editProfile;
        }
        
    }

}
