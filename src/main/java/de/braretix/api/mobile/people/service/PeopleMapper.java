/*
 * Converts person teaser data into mobile API profile objects and converts incoming profile
 * section updates into profile attribute blocks. Profiles get a single state chosen from the
 * deleted, active and blocked flags, plus an image URL that falls back to a default image when the
 * person has none. Detail views add titles and two per-viewer flags taken from the authorization
 * context. For updates, each attribute is checked against the section configuration and stripped
 * of blank values, and blocks that end up with no attributes are dropped. The class holds no
 * state, so one instance can serve concurrent calls.
 */
package de.braretix.api.mobile.people.service;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableList;

import de.braretix.api.mobile.people.model.Profile;
import de.braretix.api.mobile.people.model.ProfileDetails;
import de.braretix.api.mobile.people.model.ProfileState;
import de.braretix.api.mobile.people.model.UpdatedProfileAttribute;
import de.braretix.api.mobile.people.model.UpdatedProfileBlock;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonPlaceholderTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;

import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("MobileApiPeopleMapper")
public class PeopleMapper {
  
  @Autowired
  public PeopleMapper() {
  }

  /**
   * Lets callers map an optional teaser without a null check of their own; null in gives null out.
   */
  public @Nullable Profile toProfileNullable(final @Nullable PersonTeaserModel teaser) {
    return teaser == null? null : toProfile(teaser);
  }

  public Profile toProfile(final PersonTeaserModel teaser) {
    return new Profile(
            teaser.getId().asProfileId(),
            teaser.getFullName(),
            getProfileState(teaser),
            getUserImageUrl(teaser.getLogo())
    );
  }

  /**
   * Title and additional title come from the stored person record, while names come from the
   * teaser. Placeholder teasers return early with both titles null and both permission flags
   * false.
   */
  public ProfileDetails toProfileDetails(final PersonTeaserModel teaser, final DBPerson dbPerson, final AuthorizationContext authContext) {
    final Profile profile = toProfile(teaser);
    final String firstName = teaser.getFirstname();
    final String lastName = teaser.getLastname();
    final String title = dbPerson.getTitle();
    final String additionalTitle = dbPerson.getAdditionalTitle();

    if(teaser instanceof PersonPlaceholderTeaserModel) {
      return new ProfileDetails(profile, null, firstName, lastName, null, false, false);
    }

    // The edit flag is computed against the profile id, the same id and action the service checks
    // before applying an update.
    final boolean mayEditProfile = authContext.may(teaser.getId().asProfileId(), StaticAction.PERSON_EDIT);
    // The viewer cannot chat with their own profile, so this is false exactly when the viewer's
    // user id equals the teaser id.
    final boolean mayChatWith = !authContext.getUserId().equals(teaser.getId());

    return new ProfileDetails(profile, title, firstName, lastName, additionalTitle, mayChatWith, mayEditProfile);
  }

  /**
   * Blocks that map to null, meaning they carried no attributes, are filtered out, so the result
   * can be shorter than the input.
   */
  public ImmutableList<ProfileAttributeBlock> toProfileAttributeBlocks(final ImmutableList<UpdatedProfileBlock> updatedBlocks, final ProfileSectionConfiguration sectionConfig) {
    return updatedBlocks.stream()
            .map(updatedBlock -> toProfileAttributeBlock(updatedBlock, sectionConfig))
            .filter(Objects::nonNull)
            .collect(ImmutableList.toImmutableList());
  }

  /**
   * Blocked takes precedence in choosing the state family, then activity picks within it: active
   * and blocked gives BLOCKED, inactive and blocked gives DEACTIVATED_BLOCKED, and inactive and
   * not blocked gives DEACTIVATED.
   */
  private static ProfileState getProfileState(final boolean isActive, final boolean isBlocked) {
    if (isBlocked) {
      return isActive ? ProfileState.BLOCKED : ProfileState.DEACTIVATED_BLOCKED;
    } else {
      return isActive ? ProfileState.ACTIVE : ProfileState.DEACTIVATED;
    }
  }

  private static ProfileState getProfileState(final PersonTeaserModel teaser) {
    // Deletion overrides every other flag, so a deleted person is reported as DELETED even if also
    // marked blocked.
    if(teaser.isDeleted()) {
      return ProfileState.DELETED;
    }
    return getProfileState(teaser.isActive(), teaser.isBlocked());
  }

  /**
   * Builds the URL from the original size user image path plus either the given name or the
   * default image name, then prefixes the server address.
   */
  private static String getUserImageUrl(final @Nullable String imageName) {
    String path = ImageUrlUtil.getImagePath(ImageSize.ORIGINAL, ImageType.USER_IMAGE.getPath());
    String name = ImageUrlUtil.imageOrDefault(imageName);
    return ImageUrlUtil.appendServer(path + name);
  }

  private @Nullable ProfileAttributeBlock toProfileAttributeBlock(
          final UpdatedProfileBlock updatedBlock,
          final ProfileSectionConfiguration sectionConfig
  ) {
    ImmutableList<ProfileAttribute> updatedAttributes = updatedBlock.getAttributes().stream()
            .map(updatedAttribute -> toProfileAttribute(updatedAttribute, sectionConfig))
            .collect(ImmutableList.toImmutableList());

    // Only a block with no attributes at all becomes null; an attribute whose values were all
    // blank still counts and is kept with an empty value list.
    if(updatedAttributes.isEmpty()){
      return null;
    }

    return new ProfileAttributeBlock(updatedBlock.getId(), updatedAttributes);
  }

  private ProfileAttribute toProfileAttribute(final UpdatedProfileAttribute updatedAttribute, final ProfileSectionConfiguration sectionConfig) {
    String attributeName = updatedAttribute.getKey();

    // Matches the attribute by exact name, and the first configuration with that name wins if
    // several share it.
    ProfileAttributeConfiguration attributeConfig = sectionConfig.getAttributes().stream()
            .filter(attribute -> attribute.getName().equals(attributeName))
            .findFirst()
            .orElse(null);

    if(attributeConfig == null) {
      // An unknown attribute aborts the mapping of every block; the people service catches this
      // and rethrows it as a profile validation error.
      throw new IllegalArgumentException("Attribute " + attributeName + " does not exist.");
    }

    // Blank strings, including whitespace only, are dropped, so sending only blanks clears the
    // attribute.
    ImmutableList<String> nonEmptyValues = updatedAttribute.getValues().stream()
            .filter(value -> !value.isBlank())
            .collect(ImmutableList.toImmutableList());

    // The type is taken from the configuration, not from the request, so clients cannot choose it.
    return new ProfileAttribute(attributeName, attributeConfig.getType(), nonEmptyValues);
  }
}
