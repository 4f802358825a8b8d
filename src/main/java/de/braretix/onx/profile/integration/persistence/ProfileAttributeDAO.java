package de.braretix.onx.profile.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeIbatisModel;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * DAO for profile attributes.
 */
@ParametersAreNonnullByDefault
public interface ProfileAttributeDAO {

  /**
   * Inserts a collection of new profile attributes.
   *
   * @param profileAttributes profile attributes to create
   */
  void insertProfileAttributes(final ImmutableList<ProfileAttributeIbatisModel> profileAttributes);

  /**
   * Deletes the profile attributes with the given ids.
   *
   * @param attributeIds ids of the profile attributes to delete
   * @return number of deleted rows
   */
  int deleteProfileAttributesByIds(final ImmutableSet<ProfileAttributeId> attributeIds);

  /**
   * Deletes all profile attributes owned by the given persons.
   *
   * @param ids person ids
   * @return number of deleted rows
   */
  int deleteProfileAttributesByPersonIds(final ImmutableSet<PersonId> ids);


  /**
   * Deletes all profile attributes.
   *
   * @return number of deleted rows
   */
  int deleteAllProfileAttributesForMigration();

  /**
   * Gets all profile attributes for the given set of persons and groups them by the owners.
   *
   * @param personIds ids of persons to lookup the attributes
   * @return all profile attributes identified by the given ids
   */
  @Nonnull
  ImmutableListMultimap<PersonId, ProfileAttributeIbatisModel> getProfileAttributesByPersonIds(
      final ImmutableSet<PersonId> personIds);

  /**
   * Updates a list of given profile attributes in one transaction.
   *
   * @param attributes profile attributes to update
   */
  void updateProfileAttributes(ImmutableList<ProfileAttributeIbatisModel> attributes);

  /**
   * Deletes the profile attributes for a given profile id and block index and the given attribute names.
   *
   * @param profileId person/profile id to delete profile attributes from
   * @param blockId block index of the given profile
   * @param attributeNames name of the attributes to delete
   */
  void deleteProfileAttributesByName(ProfileId profileId, Integer blockId, ImmutableList<String> attributeNames);

}
