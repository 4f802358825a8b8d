/*
 * Describes a user for the mobile apps: profile id, a full name alongside first and last name, an
 * image id, optional email, birthday and preferred translation language, and whether terms
 * acceptance is still required. All values are fixed at construction, and each getter's
 * nullability mirrors its constructor parameter, with @Nullable inputs exposed through
 * @CheckForNull getters.
 */
package de.braretix.connect.api.mobileapps.model;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.translation.model.TranslationLanguage;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MobileAppsUser {

    private final ProfileId _profileId;
    private final String _name;
    private final String _firstName;
    private final String _lastName;
    private final String _email;
    private final String _imageId;
    private final Birthday _birthday;
    private final boolean _termsAcceptanceRequired;
    private final TranslationLanguage _preferredTranslationLanguage;

    /**
     * Only email, birthday and preferredTranslationLanguage may be null; every other reference
     * parameter falls under the class-level non-null default and is stored without checks. name is
     * kept as given and is not built from firstName and lastName here.
     */
    public MobileAppsUser(final ProfileId profileId, final String name, final String firstName, final String lastName,
            @Nullable final String email, final String imageId, @Nullable final Birthday birthday,
            final boolean termsAcceptanceRequired, @Nullable final TranslationLanguage preferredTranslationLanguage) {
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

    @Nonnull
    public ProfileId getProfileId() {
        return _profileId;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public String getFirstName() {
        return _firstName;
    }

    @Nonnull
    public String getLastName() {
        return _lastName;
    }

    @CheckForNull
    public String getEmail() {
        return _email;
    }

    @Nonnull
    public String getImageId() {
        return _imageId;
    }

    @CheckForNull
    public Birthday getBirthday() {
        return _birthday;
    }

    /**
     * A primitive flag, so unlike the optional fields it always has a definite value chosen by the
     * constructor caller.
     */
    public boolean isTermsAcceptanceRequired() {
        return _termsAcceptanceRequired;
    }

    @CheckForNull
    public TranslationLanguage getPreferredTranslationLanguage() {
        return _preferredTranslationLanguage;
    }

}
