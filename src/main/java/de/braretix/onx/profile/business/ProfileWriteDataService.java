/*
 * Write contract for profile attribute storage. It covers replacing the configuration, saving a
 * whole section's block list, and deleting, inserting or merging single blocks addressed by
 * profile, section name and block index.
 */
package de.braretix.onx.profile.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ProfileWriteDataService {

    void setConfiguration(ProfileAttributesConfiguration configuration);

    int deleteProfileAttributesByProfileIds(ImmutableSet<ProfileId> profileIds);

    /**
     * Takes no ids, unlike the profile-scoped delete above it.
     */
    int deleteAllProfileAttributesForMigration();

    void saveProfileSection(ProfileId profileId, String sectionName, ImmutableList<ProfileAttributeBlock> blocks);

    /**
     * Unlike deleteProfileAttributeBlock, this variant receives the attribute configuration in
     * addition to the block position.
     */
    int deleteVisibleAndWritableProfileBlockAttributes(ProfileId profileId, String sectionName, ProfileAttributesConfiguration configuration, int blockIndex);

    int deleteProfileAttributeBlock(ProfileId profileId, String sectionName, int blockIndex);

    int insertProfileAttributeBlock(ProfileId profileId, String sectionName, ProfileAttributeBlock block);

    int mergeProfileAttributeBlock(ProfileId profileId, String sectionName, ProfileAttributeBlock block);

}
