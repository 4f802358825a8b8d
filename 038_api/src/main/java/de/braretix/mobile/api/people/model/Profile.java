package de.braretix.mobile.api.people.model;

import de.braretix.onx.common.shared.model.ProfileId;

/**
 * Represents the main information for the profile of a single user.
 * 
 * <p>
 * Used to return the identity of a user and provide {@link #getId()} to get
 * detail information by this ID.
 * </p>
 * 
 * @see ProfileId
 */
public class Profile {
    /**
     * All four fields are non-null under the package's NullMarked default. ProfileDetails copies
     * them from another Profile.
     */
    private final ProfileId _id;
    private final String _name;
    private final ProfileState _state;
    private final String _imageUrl;
    
    public Profile(final ProfileId id,
            final String name,
            final ProfileState state,
            final String imageUrl) {
        _id = id;
        _name = name;
        _state = state;
        _imageUrl = imageUrl;
    }
    
    public ProfileId getId() {
        return _id;
    }

    /**
     * Returns the name of the user.
     *
     * @return the name of the user of this profile.
     */
    public String getName() {
        return _name;
    }

    public ProfileState getState() {
        return _state;
    }

    /**
     * Returns the URL identifying the user's profile image.
     *
     * @return the URL.
     */
    public String getImageUrl() {
        return _imageUrl;
    }
}
