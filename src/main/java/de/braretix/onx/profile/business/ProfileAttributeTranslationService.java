package de.braretix.onx.profile.business;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ProfileAttributeTranslationService {

    String CUSTOM_NAMESPACE = "profile-custom";

    String JSON_ROOT_NODE = "profileAttribute";

    /**
     * Returns all translation keys of the profile attributes with all their translations.
     *
     * @return an immutable multimap
     */
    @Nonnull
    ImmutableSetMultimap<String, String> getAllProfileAttributeTranslations();

    /**
     * Translations for a single attribute identifier. The result is never null.
     */
    @Nonnull
    ImmutableMap<String, String> getProfileAttributeTranslations(String identifier);

    /**
     * Visible for tests. Clears cached translations so that later calls reload them.
     */
    @VisibleForTesting
    void flushCache();
}
