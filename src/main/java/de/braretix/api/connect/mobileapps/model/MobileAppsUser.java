/*
 * Immutable snapshot of one user's profile data, set through a single nine-argument constructor
 * and read through getters. Email, birthday and preferred translation language may be null per
 * their annotations; the name parts and image id are stored as given, with no checks.
 */
package de.braretix.api.connect.mobileapps.model;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.translation.model.TranslationLanguage;

import org.jspecify.annotations.Nullable;

public class MobileAppsUser {

    private final ProfileId _profileId;
    /**
     * Kept apart from first and last name; nothing here derives it from the other two.
     */
    private final String _name;
    private final String _firstName;
    private final String _lastName;
    private final @Nullable String _email;
    private final String _imageId;
    private final @Nullable Birthday _birthday;
    private final boolean _termsAcceptanceRequired;
    private final @Nullable TranslationLanguage _preferredTranslationLanguage;

    /**
     * Five String parameters run in sequence (name, firstName, lastName, email, imageId), so
     * passing two in the wrong order still compiles and yields a wrong object.
     */
    public MobileAppsUser(
            final ProfileId profileId,
            final String name,
            final String firstName,
            final String lastName,
            final @Nullable String email,
            final String imageId,
            final @Nullable Birthday birthday,
            final boolean termsAcceptanceRequired,
            @Nullable final TranslationLanguage preferredTranslationLanguage) {
        _profileId = profileId;
        _name = name;
        _firstName = firstName;
        _lastName = lastName;
        _email = email;
        _imageId = imageId;
        _birthday = birthday;
        _termsAcceptanceRequired = termsAcceptanceRequired;
        _preferredTranslationLanguage = preferredTranslationLanguage;
    }


    public ProfileId getProfileId() {
        return _profileId;
    }

    public String getName() {
        return _name;
    }

    public String getFirstName() {
        return _firstName;
    }

    public String getLastName() {
        return _lastName;
    }

    /**
     * Returns null when no email was given at construction, unlike the other string getters.
     */
    public @Nullable String getEmail() {
        return _email;
    }

    public String getImageId() {
        return _imageId;
    }

    public @Nullable Birthday getBirthday() {
        return _birthday;
    }

    public boolean isTermsAcceptanceRequired() {
        return _termsAcceptanceRequired;
    }

    /**
     * Returns null when no preferred language was supplied.
     */
    public @Nullable TranslationLanguage getPreferredTranslationLanguage() {
        return _preferredTranslationLanguage;
    }

}
