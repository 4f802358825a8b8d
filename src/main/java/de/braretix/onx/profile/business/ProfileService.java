/*
 * Service contract for reading and changing profiles, their attribute configuration, attribute
 * sections and blocks, images, roles, name settings and personal data. Almost every operation
 * takes an authorization context, and the kind varies: plain check contexts, contexts carrying a
 * user id, search contexts, or a bare AuthorizationContext. The three operations without one are
 * the registration validation, the default translations and the internal-use attribute lookup.
 * Methods marked @CheckForNull may return null and those marked @Nonnull must not. Parameters are
 * non-null unless marked @Nullable.
 */
package de.braretix.onx.profile.business;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.profile.model.Profile;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributes;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfilePersonalData;
import de.braretix.onx.profile.model.ProfileSection;
import de.braretix.onx.profile.model.ProfileValidationErrorMessage;
import de.braretix.onx.profile.model.ProfileValidationException;

import java.io.IOException;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.multipart.MultipartFile;

@ParametersAreNonnullByDefault
public interface ProfileService {
    /**
     * Matches one or more word characters, meaning letters, digits and underscore. For example,
     * "first_name" matches as a whole but "first-name" does not.
     */
    String PROFILE_ATTRIBUTE_NAME_REGEX = "\\w+";

    /**
     * Complement of the name regex: it matches runs of non-word characters, such as the "-" in
     * "first-name".
     */
    String PROFILE_ATTRIBUTE_NAME_INVERSE_REGEX = "\\W+";

    /**
     * Interface fields are static final, so this is compiled once when the interface is
     * initialized and shared by all users. Pattern instances are immutable and can be used from
     * multiple threads.
     */
    Pattern PROFILE_ATTRIBUTE_IDENTIFIER_PATTERN = Pattern.compile(PROFILE_ATTRIBUTE_NAME_REGEX);

    /**
     * May return null, so callers must check the result before use.
     */
    @CheckForNull
    Profile getProfileById(ProfileId profileId, AuthorizationCheckContextWithUserId authorizationContext);

    @Nonnull
    ImmutableSet<PersonRole> getEditableRolesForProfile(ProfileId profileId, SearchAuthorizationCheckContext authorizationContext);

    /**
     * The attributes configuration as far as the context may see it, independent of a profile.
     */
    @Nonnull
    ProfileAttributesConfiguration getAttributesConfiguration(AuthorizationCheckContext authorizationContext);

    @Nonnull
    ProfileAttributesConfiguration getAttributesConfigurationForEditing(AuthorizationCheckContext authorizationContext) throws PermissionDeniedException;

    /**
     * The context may be null here, unlike in the other configuration getters.
     */
    @Nonnull
    ProfileAttributesConfiguration getAttributesConfigurationForRegistration(@Nullable AuthorizationCheckContext authorizationContext) throws PermissionDeniedException;

    /**
     * The profile id is optional, but the context is required.
     */
    @Nonnull
    ProfileAttributesConfiguration getVisibleAttributesConfiguration(@Nullable ProfileId profileId, AuthorizationCheckContext authorizationContext) throws PermissionDeniedException;

    /**
     * Declares both a permission failure and a validation failure for the new configuration.
     */
    void setAttributesConfiguration(ProfileAttributesConfiguration configuration, AuthorizationCheckContext authorizationContext) throws PermissionDeniedException, ProfileValidationException;

    /**
     * Saves one block and returns a block, whereas updateProfileAttributeSection takes a whole
     * list of blocks and returns nothing.
     */
    @Nonnull
    ProfileAttributeBlock saveProfileAttributeBlock(ProfileId profileId, String sectionName, ProfileAttributeBlock block,
            AuthorizationCheckContext authorizationContext) throws PermissionDeniedException, ProfileValidationException;

    void updateProfileAttributeSection(ProfileId profileId, String sectionName, ImmutableList<ProfileAttributeBlock> blocks, AuthorizationCheckContextWithUserId authorizationContext) throws PermissionDeniedException, ProfileValidationException;

    /**
     * Blocks arrive keyed by string, the same map type that the separate validation method below
     * accepts.
     */
    void saveProfileAttributeBlocksFromRegistration(ProfileId profileId, ImmutableMap<String, ProfileAttributeBlock> blocks, AuthorizationCheckContext authorizationContext) throws PermissionDeniedException, ProfileValidationException;

    /**
     * Reports problems as a multimap, so one key can carry several error messages.
     */
    @Nonnull
    ImmutableListMultimap<String, ProfileValidationErrorMessage> validateRegistrationProfileAttributes(ImmutableMap<String,ProfileAttributeBlock> blocks);

    @Nonnull
    ImmutableMap<String, Object> getProfileAttributesDefaultTranslations();

    /**
     * Takes an uploaded multipart file, so I/O failures surface as IOException alongside the
     * permission and id errors.
     */
    void saveProfileImage(ProfileId profileId, MultipartFile image, AuthorizationCheckContext authorizationContext) throws PermissionDeniedException, InvalidIdServiceException, IOException;

    void deleteProfileImage(ProfileId profileId, AuthorizationCheckContext authorizationContext) throws IOException, ServiceException, ValidatableException;

    @Nonnull
    ImmutableMap<ProfileId, ProfileAttributesConfiguration> getVisibleAttributesConfigurations(Set<ProfileId> profileIds, AuthorizationCheckContext authorizationContext);

    /**
     * May return null, so callers must handle the absent case.
     */
    @CheckForNull
    ProfileSection getProfileSection(ProfileId profileId, String sectionName, AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * Takes a plain AuthorizationContext rather than a check context, addresses one block by
     * section name and index, and returns an int.
     */
    int deleteVisibleAndWritableProfileBlockAttributes(ProfileId profileId, String sectionName, int blockIndex, AuthorizationContext authorizationContext);

    @Nonnull
    ImmutableListMultimap<ProfileId, ProfileAttribute> getVisibleAttributes(Set<ProfileId> profileIds,
            Predicate<ProfileAttributeConfiguration> filter, AuthorizationCheckContext authorizationContext);

    /**
     * Same shape as getVisibleAttributes, but with no authorization context at all.
     */
    @Nonnull
    ImmutableListMultimap<ProfileId, ProfileAttribute> getVisibleAttributesForInternalUseOnly(Set<ProfileId> profileIds,
            Predicate<ProfileAttributeConfiguration> filter
    );

    @Nonnull
    ImmutableListMultimap<ProfileId, ProfileSection> getVisibleSections(Set<ProfileId> profileIds,
            AuthorizationCheckContext authorizationContext);

    @CheckForNull
    ProfileAttributes getVisibleAttributesById(ProfileId profileId, AuthorizationCheckContext authorizationContext);

    /**
     * Returns nothing and declares no checked exceptions, unlike most other write methods here.
     */
    void savePersonRoles(ProfileId profileId, Set<PersonRole> roles, AuthorizationCheckContext authorizationContext);

    /**
     * Returns the updated profile and may fail with a ValidatableException.
     */
    @Nonnull
    Profile updateProfileNameSettings(ProfileId profileId, NameSettings nameSettings, SearchAuthorizationCheckContext authorizationContext) throws ValidatableException;

    /**
     * The final modifiers on these interface parameters have no effect on implementations.
     */
    @Nonnull
    ProfilePersonalData getProfilePersonalData(final ProfileId profileId, AuthorizationContext authorizationContext)
            throws PermissionDeniedException, InvalidIdServiceException;

    @Nonnull
    ProfilePersonalData saveProfilePersonalData(final ProfileId profileId, final ProfilePersonalData personalData, AuthorizationContext authorizationContext)
            throws PermissionDeniedException, InvalidIdServiceException, ValidatableException;
}
