/*
 * Read-only contract for profile attribute data, where every parameter and every result is
 * non-null. Lookups by profile take the configuration to apply as an argument, so callers must
 * resolve that configuration first.
 */
package de.braretix.onx.profile.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.profile.model.ProfileAttributes;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSection;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ProfileReadDataService {

    @Nonnull
    ProfileAttributesConfiguration getAttributesConfiguration();

    /**
     * Batch form: each profile id in the map is paired with its own configuration, and the results
     * come back keyed by that same id.
     */
    @Nonnull
    ImmutableMap<ProfileId, ProfileAttributes> getProfileAttributesByProfileId(
            Map<ProfileId, ProfileAttributesConfiguration> configurationsByProfileIds);

    @Nonnull
    ProfileAttributes getProfileAttributesByProfileId(ProfileId profileId,
            ProfileAttributesConfiguration configuration);

    @Nonnull
    ImmutableMap<String, ProfileSection> getProfileSection(ProfileId profileId,
            ImmutableSet<String> sectionNames, ProfileAttributesConfiguration configuration);
}
