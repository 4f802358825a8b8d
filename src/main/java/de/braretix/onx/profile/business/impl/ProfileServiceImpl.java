/*
 * Serves person profiles and their configurable attribute sections: it builds profile views
 * filtered by what the caller may see, and it edits, validates and stores the attribute
 * configuration. It also validates and saves attribute blocks, and stores or removes profile
 * images and personal data. Most reads and writes first cut the stored attribute configuration
 * down by roles in filterRolesSectionAndAttributes: visibleFor lists are matched against the
 * viewer's roles and availableFor lists against the profile's roles. The resulting visible
 * configuration then decides what is loaded, validated, deleted or written. Writes check a
 * permission first, collect all validation errors into one ProfileValidationException, and post an
 * event on the event bus after changing data.
 */
package de.braretix.onx.profile.business.impl;

import com.ellebex.toro.account.shared.model.settings.Birthday;
import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.SaveImageResult;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.base.Functions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.server.util.StorageServerUtil;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.business.PersonUpdateCommand;
import de.braretix.onx.person.business.PersonValidator;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.person.shared.model.NameSettingsBean;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.profile.business.events.ProfileAttributeConfigurationChangedEvent;
import de.braretix.onx.profile.business.events.ProfileAttributesChangedEvent;
import de.braretix.onx.profile.model.Profile;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributePeriod;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.profile.model.ProfileAttributeTreeValues;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.profile.model.ProfileAttributes;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfilePersonalData;
import de.braretix.onx.profile.model.ProfileSection;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;
import de.braretix.onx.profile.model.ProfileSectionType;
import de.braretix.onx.profile.model.ProfileValidationErrorCode;
import de.braretix.onx.profile.model.ProfileValidationErrorMessage;
import de.braretix.onx.profile.model.ProfileValidationException;
import de.braretix.onx.util.shared.Lists;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.toolbox.clock.Clock;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.lang.BooleanUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service bean implementing ProfileService; every collaborator but the authorization
 * context provider comes in through the constructor, so the instance holds no mutable state of its
 * own after construction.
 */
@Service
@ParametersAreNonnullByDefault
public class ProfileServiceImpl implements ProfileService {

    private static final Logger LOG = LoggerFactory.getLogger(ProfileServiceImpl.class);

    /**
     * The two actions whose granted subset getProfileById reports for a profile;
     * authContext.may(profileId, PROFILE_CHECK_ACTIONS) returns only those of these two the caller
     * holds.
     */
    private static final ImmutableSet<? extends Action> PROFILE_CHECK_ACTIONS = ImmutableSet.of(
            StaticAction.PERSON_EDIT,
            StaticAction.PERSON_EDIT_IMAGE
    );

    /**
     * Empty role set passed as the explicit role argument when asking the person-independent
     * context which availableFor roles a profile holds, so only the profile's own roles count.
     */
    private static final ImmutableSet<Role> NO_ROLES = ImmutableSet.of();
    /**
     * Configuration with the default modules and no sections, used for ids that resolve to no
     * ProfileItem and as a fallback when no configuration is mapped for an id; with no sections it
     * lets no attribute through.
     */
    private static final ProfileAttributesConfiguration EMPTY_ATTRIBUTES_CONFIGURATION = new ProfileAttributesConfiguration(
        ProfileAttributesConfiguration.DEFAULT_PROFILE_MODULES,
        ImmutableList.<ProfileSectionConfiguration>of());

    /**
     * Injected by field rather than through the constructor; it supplies the contexts for
     * not-logged-in users, for a generic logged-in role, and the person-independent context.
     */
    @Autowired
    private AuthorizationContextProvider _authorizationContextProvider;
    private final PersonService _personService;
    private final PersonValidator _personValidator;
    private final ProfileReadWriteDataService _profileReadWriteDataService;
    private final TransactionHelper _transactionHelper;
    private final PersonRoleService _personRoleService;
    private final ItemService _itemService;
    private final StorageServerHelper _storageServerHelper;
    /**
     * Lower-case file extensions accepted for image uploads, compared against the lower-cased text
     * after the last dot of the upload's file name.
     */
    private final ImmutableSet<String> _acceptableImageUploadTypes;
    private final Settings _settings;
    private final JCEventBus _eventBus;
    private final ConfigFileService _configFileService;
    private final PersonSettingService _personSettingService;
    private final ProfileTeaserService _profileTeaserService;
    private final PersonReadWriteDataService _personReadWriteDataService;
    private final Clock _clock;

    /**
     * Spring calls this constructor with all collaborators; the accepted upload extensions are
     * fixed here rather than injected.
     */
    @Autowired
    public ProfileServiceImpl(final PersonService personService, final PersonValidator personValidator, final ProfileReadWriteDataService profileReadWriteDataService,
                              final PersonRoleService personRoleService, final ItemService itemService,
                              final TransactionHelper transactionHelper, final StorageServerHelper storageServerHelper,
                              final Settings settings, JCEventBus eventBus, ConfigFileService configFileService, PersonSettingService personSettingService,
                              final ProfileTeaserService profileTeaserService, final PersonReadWriteDataService personReadWriteDataService, Clock clock) {
        super();
        _personService = personService;
        _personValidator = personValidator;
        _profileReadWriteDataService = profileReadWriteDataService;
        _personRoleService = personRoleService;
        _itemService = itemService;
        _transactionHelper = transactionHelper;
        _storageServerHelper = storageServerHelper;
        _settings = settings;
        _acceptableImageUploadTypes = ImmutableSet.of("jpg", "jpe", "jpeg", "jfif", "jfif-tbnl", "gif", "png");
        _eventBus = eventBus;
        _configFileService = configFileService;
        _personSettingService = personSettingService;
        _profileTeaserService = profileTeaserService;
        _personReadWriteDataService = personReadWriteDataService;
        _clock = clock;
    }


    /**
     * Returns null when no person exists for the id; a deleted person gets a placeholder profile;
     * otherwise the profile is filled field by field, with private fields left null when the
     * caller lacks the read role.
     */
    @Override
    public Profile getProfileById(final ProfileId profileId, final AuthorizationCheckContextWithUserId authContext) {
        final DBPerson person = _personService.getPersonById(profileId.asPersonId());
        if (person == null) {
            return null;
        }

        // The teaser supplies first name, last name, full name and logo for the normal branch; it
        // is computed with the caller's context before the deleted check.
        final PersonTeaserModel teaser = _profileTeaserService.getPersonTeaserModelByDBPerson(person, authContext);

        // Read permission for this profile gates the attributes, title, additional title, time
        // zone and birthday below; without it they are null but names, image and roles are still
        // returned.
        final boolean visible = authContext.may(ProfileReadRole.of(profileId));

        if (person.isDeleted()) {

            // Placeholder for deleted persons: fixed names, the image URL for a null logo, no
            // roles, no granted actions, no editable roles, no attributes, BirthdayVisibility.NONE
            // and no time zone, so nothing of the deleted person's own data leaves this method.
            return new Profile(
                    profileId,
                    null,
                    "Deleted",
                    "Profile",
                    null,
                    "Deleted Profile",
                    ImageUrlUtil.getFullOriginalUserImageUrl(null),
                    ImmutableSet.<PersonRole>of(),
                    false,
                    false,
                    true,
                    false,
                    ImmutableSet.<Action>of(),
                    false,
                    null,
                    true,
                    null,
                    BirthdayVisibility.NONE,
                    null,
                    false
            );
        }  else {
            // Attributes are loaded only for readers; getVisibleAttributesById repeats the read
            // check and then limits them to the sections and attributes the caller may see.
            final ProfileAttributes profileAttributes = visible ? getVisibleAttributesById(profileId, authContext) : null;

            final ImmutableSet<Action> allowedActions = getAllowedRoleActionsForProfile(profileId, authContext);
            // Roles held by the person, minus roles configured as hidden unless the caller was
            // granted SEE_HIDDEN_ROLES for this profile.
            final ImmutableSet<PersonRole> visibleRoles = getVisibleRoles(_personRoleService.getPersonRoles(profileId.asPersonId()), allowedActions);
            // The profile reports role editing as possible when at least one configured role
            // survives this filter.
            final ImmutableSet<PersonRole> editableRoles = getEditableRoles(allowedActions);

            final boolean hasAcceptedProfileImageLegalTerms = _personSettingService.getSettings(person.getId()).isAcceptedProfileImageLegalTerms();

            // Settings can hide whole person fields by key; a hidden key blanks its field even for
            // callers with read permission.
            final ImmutableSet<String> hiddenFields = _settings.getHiddenPersonFields();

            // Example: a reader with "person.title" not hidden gets person.getTitle(); with it
            // hidden, or without read permission, the title is null.
            final String title = visible && !hiddenFields.contains("person.title") ? person.getTitle() : null;
            final String additionalTitle = visible && !hiddenFields.contains("person.additionalTitle") ? person.getAdditionalTitle() : null;
            // A person with no stored time zone falls back to the configured default, so a visible
            // time zone is not null unless that default is.
            final TimeZone timeZone = visible && !hiddenFields.contains("person.timezone")
                    ? MoreObjects.firstNonNull(person.getTimeZone(), _settings.getDefaultTimeZone())
                    : null;

            // birthday service related code:
            Birthday birthday = null;
            BirthdayVisibility birthdayVisibility = null;
            // Both birthday and its visibility stay null unless the reader may see the profile and
            // the birthday field is not hidden; Birthday.create gets the person's visibility
            // setting together with the date.
            if (visible && !hiddenFields.contains("person.birthday")) {
                birthdayVisibility = person.getBirthdayVisibility();
                birthday = Birthday.create(person.getBirthday(), birthdayVisibility);
            }

            // A missing logo is reported by passing true when teaser.getLogo() is null, while the
            // image URL is still built from that null logo.
            return new Profile(profileId,
                    title,
                    teaser.getFirstname(),
                    teaser.getLastname(),
                    additionalTitle,
                    teaser.getFullName(),
                    ImageUrlUtil.getFullOriginalUserImageUrl(teaser.getLogo()),
                    visibleRoles,
                    person.isActive(),
                    person.isBlocked(),
                    person.isDeleted(),
                    visible,
                    authContext.may(profileId, PROFILE_CHECK_ACTIONS),
                    !editableRoles.isEmpty(),
                    profileAttributes,
                    teaser.getLogo() == null,
                    birthday,
                    birthdayVisibility,
                    timeZone,
                    hasAcceptedProfileImageLegalTerms
            );
        }
    }

    /**
     * Builds one dynamic modify-roles action per configured person role name, adds
     * SEE_HIDDEN_ROLES, and returns the subset the caller holds for this profile. Example: roles
     * "editor" and "guest" give the modify actions for each plus SEE_HIDDEN_ROLES; a caller
     * holding only the editor one gets a one-element set.
     */
    @Nonnull
    private ImmutableSet<Action> getAllowedRoleActionsForProfile(final ProfileId profileId,
            final AuthorizationCheckContext authContext) {
        // filter(Action.class) keeps only results that are Actions, which also drops nulls from
        // the action function, before the set is built.
        final ImmutableSet<Action> actions = FluentIterable.from(_configFileService.getConfigFile().getAllPersonRoles())
                        .transform(Role.TO_NAME)
                        .transform(DynamicActionCreator.PROFILE_MODIFY_ROLES.createFunction())
                        .filter(Action.class)
                        .append(StaticAction.SEE_HIDDEN_ROLES)
                        .toSet();
        return authContext.may(profileId, actions);
    }

    /**
     * With SEE_HIDDEN_ROLES granted all roles pass unchanged; otherwise any role in the configured
     * hidden set is removed. The result is a set, so duplicate roles collapse.
     */
    @Nonnull
    private ImmutableSet<PersonRole> getVisibleRoles(final Iterable<PersonRole> roles, final ImmutableSet<Action> allowedActions) {
        if (allowedActions.contains(StaticAction.SEE_HIDDEN_ROLES)) {
            return ImmutableSet.copyOf(roles);
        }
        final ImmutableSet<PersonRole> hiddenRoles = _configFileService.getConfigFile().getHiddenPersonRoles();
        return FluentIterable.from(roles)
                .filter(Predicates.not(Predicates.in(hiddenRoles)))
                .toSet();
    }


    /**
     * Computes the granted role actions for the profile and derives from them the roles this
     * caller may assign or remove.
     */
    @Override
    public ImmutableSet<PersonRole> getEditableRolesForProfile(final ProfileId profileId, final SearchAuthorizationCheckContext authContext) {
        final ImmutableSet<Action> allowedActions = getAllowedRoleActionsForProfile(profileId, authContext);
        return getEditableRoles(allowedActions);
    }

    /**
     * A configured role is editable when the modify action built from its name is among the
     * allowed actions; the hidden-role filter is then applied, so hidden roles are editable only
     * together with SEE_HIDDEN_ROLES.
     */
    @Nonnull
    private ImmutableSet<PersonRole> getEditableRoles(final ImmutableSet<Action> allowedActions) {
        final Iterable<PersonRole> editableRoles = FluentIterable.from(_configFileService.getConfigFile().getAllPersonRoles()).filter(
                Predicates.compose(
                        Predicates.in(allowedActions),
                        Functions.compose(
                                DynamicActionCreator.PROFILE_MODIFY_ROLES.createFunction(),
                                Role.TO_NAME
                        )
                )
        );
        return getVisibleRoles(editableRoles, allowedActions);
    }

    /**
     * Passing a null id takes the branch of getVisibleAttributesConfiguration that checks the
     * caller's roles without a profile.
     */
    @Override
    public ProfileAttributesConfiguration getAttributesConfiguration(final AuthorizationCheckContext authContext) {
        return getVisibleAttributesConfiguration(null, authContext);
    }

    /**
     * Returns the full stored configuration, not a role-filtered one, so it requires the
     * config-edit permission.
     */
    @Override
    public ProfileAttributesConfiguration getAttributesConfigurationForEditing(AuthorizationCheckContext authContext) throws PermissionDeniedException {
        authContext.check(StaticAction.PROFILE_EDIT_ATTRIBUTES_CONFIG);
        return _profileReadWriteDataService.getAttributesConfiguration();
    }

    /**
     * A null context is treated as a not-logged-in user. The role-filtered configuration is
     * narrowed to attributes listed among the registration fields, and sections left without
     * attributes are dropped.
     */
    @Override
    public ProfileAttributesConfiguration getAttributesConfigurationForRegistration(AuthorizationCheckContext nullableAuthCtx) throws PermissionDeniedException {
        final AuthorizationCheckContext authCtx = nullableAuthCtx != null ? nullableAuthCtx : _authorizationContextProvider.getAuthorizationContextForNotLoggedInUser();
        ProfileAttributesConfiguration profileAttributesCfg = getVisibleAttributesConfiguration(null, authCtx);
        final ImmutableSet<String> registrationFields = ImmutableSet.copyOf(_personValidator.getRegistrationFields());

        ImmutableList.Builder<ProfileSectionConfiguration> sections = ImmutableList.builder();
        for (ProfileSectionConfiguration sectionCfg : profileAttributesCfg.getSections()) {
            ImmutableList.Builder<ProfileAttributeConfiguration> attributesBuilder = ImmutableList.builder();
            for (ProfileAttributeConfiguration attributeCfg : sectionCfg.getAttributes()) {
                // Registration fields name dynamic attributes with a prefix: an attribute
                // "company" is kept only if "person.dynamic.company" is in the list.
                String dynamicAttributeKey = "person.dynamic." + attributeCfg.getName();
                if (registrationFields.contains(dynamicAttributeKey)) {
                    attributesBuilder.add(attributeCfg);
                }
            }
            ImmutableList<ProfileAttributeConfiguration> attributes = attributesBuilder.build();
            if (!attributes.isEmpty()) {
                // Sections are rebuilt rather than reused because their attribute lists have
                // shrunk; type, name, role lists and multiplicity are copied over.
                ProfileSectionConfiguration profileSectionCfg = new ProfileSectionConfiguration(sectionCfg.getType(), sectionCfg.getName(), attributes, sectionCfg.getVisibleFor(), sectionCfg.getAvailableFor(), sectionCfg.isMultiple());
                sections.add(profileSectionCfg);
            }
        }
        // The module list of the filtered configuration is kept; only the sections change.
        profileAttributesCfg = new ProfileAttributesConfiguration(profileAttributesCfg.getModules(), sections.build());

        return profileAttributesCfg;
    }

    /**
     * Order matters: permission first, then full validation, which throws before anything is
     * written, then persisting, and only after a successful save the change event.
     */
    @Override
    public void setAttributesConfiguration(final ProfileAttributesConfiguration profileAttributesConfiguration, AuthorizationCheckContext authContext) throws PermissionDeniedException {
        authContext.check(StaticAction.PROFILE_EDIT_ATTRIBUTES_CONFIG);
        validateAttributesConfiguration(profileAttributesConfiguration);
        _profileReadWriteDataService.setConfiguration(profileAttributesConfiguration);
        _eventBus.post(new ProfileAttributeConfigurationChangedEvent());
    }

    /**
     * Adds at most one error per call: NAME_REQUIRED for null or empty, otherwise NAME_INVALID
     * when the identifier does not fully match PROFILE_ATTRIBUTE_IDENTIFIER_PATTERN. The error is
     * filed under errorKey, which may differ from the identifier when attribute values are
     * checked.
     */
    private void validateProfileAttributeIdentifier(@Nullable final String identifier, final String errorKey, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        if (Strings.isNullOrEmpty(identifier)) {
            validationErrors.put(
                                    errorKey,
                                    new ProfileValidationErrorMessage(ProfileValidationErrorCode.NAME_REQUIRED, "Name is required!"));
        } else if (!PROFILE_ATTRIBUTE_IDENTIFIER_PATTERN.matcher(identifier).matches()) {
            // matches() requires the whole identifier to fit the pattern, not just a part of it.
            validationErrors.put(
                                    errorKey,
                                    new ProfileValidationErrorMessage(ProfileValidationErrorCode.NAME_INVALID,
                                                                         "Name '" + identifier + "' contains invalid characters! Only number, letters and underscore are allowed!"));
        }
    }

    /**
     * A null or empty role list means no restriction and is accepted. Each unknown role name adds
     * its own ROLE_INVALID error under the section or attribute name, with the role as parameter
     * "role".
     */
    private void validateRoles(final String name, @Nullable final ImmutableSet<String> availableRoles, final ImmutableSet<String> allowedRoles,
                               final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        if (CollectionUtil.isEmpty(availableRoles)) {
            return;
        }

        for (final String role : availableRoles) {
            if (!allowedRoles.<String> contains(role)) {
                validationErrors.put(
                                        name,
                                        new ProfileValidationErrorMessage(ProfileValidationErrorCode.ROLE_INVALID, "Invalid role: " + role,
                                                                             ImmutableMap.<String, String> of("role", role)));
            }
        }
    }

    /**
     * Text-like attributes take free input, so a values list is rejected; maxLength is optional
     * but, when set, must be at least 1.
     */
    private void validateTextAttributeConfiguration(final ProfileAttributeConfiguration attribute,
                                                    final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        if (!CollectionUtil.isEmpty(attribute.getValues())) {
            validationErrors.put(
                                    attribute.getName(),
                                    new ProfileValidationErrorMessage(ProfileValidationErrorCode.VALUES_CONFIG_NOT_ALLOWED, "Values are not allowed to be defined"
                                                                                                                                + " for attribute of type '" + attribute.getType() + "'."));
        }

        final Integer maxLength = attribute.getMaxLength();
        // Example: maxLength 0 or -5 gives MAX_LENGTH_CONFIG_INVALID; maxLength 1 or null passes.
        if (maxLength != null && maxLength.intValue() <= 0) {
            validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.MAX_LENGTH_CONFIG_INVALID,
                                                                                           "MaxLength must be greater than 0."));
        }
    }

    /**
     * Choice attributes need a non-empty list of unique, well-formed values, and a length limit
     * makes no sense for them so any maxLength is an error.
     */
    private void validateSelectAttributeConfiguration(final ProfileAttributeConfiguration attribute,
                                                      final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        validateAttributeHasValidUniqueValues(attribute, validationErrors);

        final Integer maxLength = attribute.getMaxLength();
        if (maxLength != null) {
            validationErrors.put(
                                    attribute.getName(),
                                    new ProfileValidationErrorMessage(ProfileValidationErrorCode.MAX_LENGTH_CONFIG_NOT_ALLOWED, "MaxLength is not allowed to be defined"
                                                                                                                                 + " for attribute of type '" + attribute.getType() + "'."));
        }
    }

    /**
     * Requires at least one value. Duplicates are found case-insensitively: for "Red", "red" the
     * second gets DUPLICATED_DEFINITON_OF_VALUES. Only first occurrences are checked against the
     * identifier pattern, and every error is filed under the attribute name.
     */
    private void validateAttributeHasValidUniqueValues(final ProfileAttributeConfiguration attribute,
                                                       final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        final ImmutableList<String> values = attribute.getValues();
        if (CollectionUtil.isEmpty(values)) {
            validationErrors.put(
                                    attribute.getName(),
                                    new ProfileValidationErrorMessage(ProfileValidationErrorCode.VALUES_CONFIG_REQUIRED, "Values have to be defined"
                                                                                                                             + " for attribute of type '" + attribute.getType() + "'."));
        } else {
            final Set<String> existsValues = new HashSet<String>();
            for (final String value : values) {
                // Set.add returns false for a lower-cased value already seen, which is how the
                // duplicate is detected.
                if (!existsValues.add(value.toLowerCase())) {
                    validationErrors.put(
                                            attribute.getName(),
                                            new ProfileValidationErrorMessage(ProfileValidationErrorCode.DUPLICATED_DEFINITON_OF_VALUES, "Duplicate definition of value"
                                                                                                                                                 + " '" + value + "' are not allowed."));
                } else {
                    validateProfileAttributeIdentifier(value, attribute.getName(), validationErrors);
                }
            }
        }
    }

    /**
     * Tree values must be present and parseable by ProfileAttributeTreeValues.parse; a maxLength
     * is rejected as for plain choice attributes.
     */
    private void validateTreeSelectAttributeConfiguration(final ProfileAttributeConfiguration attribute, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        final ImmutableList<String> values = attribute.getValues();
        if (CollectionUtil.isEmpty(values)) {
            validationErrors.put(
                                    attribute.getName(),
                                    new ProfileValidationErrorMessage(ProfileValidationErrorCode.VALUES_CONFIG_REQUIRED, "Values have to be defined for attribute of type '"
                                                                                                                                 + attribute.getType() + "'."));
        } else {
            try {
                // The parse result is discarded; only whether parsing throws matters here.
                ProfileAttributeTreeValues.parse(values);
            } catch (final ProfileAttributeTreeValues.ProfileAttributeTreeValueParseException e) {
                // The parse exception carries its own error code and message, which are passed
                // through unchanged under the attribute name.
                validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(e.getErrorCode(), e.getMessage()));
            }
        }

        final Integer maxLength = attribute.getMaxLength();
        if (maxLength != null) {
            validationErrors.put(
                                    attribute.getName(),
                                    new ProfileValidationErrorMessage(ProfileValidationErrorCode.MAX_LENGTH_CONFIG_NOT_ALLOWED, "MaxLength is not allowed to be defined"
                                                                                                                                 + " for attribute of type '" + attribute.getType() + "'."));
        }
    }

    /**
     * Checks that apply to every attribute type run first, then the type-specific checks; the
     * section type is passed along because period attributes have extra rules in chronology
     * sections.
     */
    private void validateAttributeConfiguration(final ProfileSectionType sectionType, final ProfileAttributeConfiguration attribute, final ImmutableSet<String> allRoles,
                                              final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        // BooleanUtils.isTrue treats null as false, so the error needs both flags to be explicitly
        // true.
        if (BooleanUtils.isTrue(attribute.isRequired()) && BooleanUtils.isTrue(attribute.isReadOnly())) {
            validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.READONLY_REQUIRED_ATTRIBUTE_NOT_ALLOWED,
                                                                                           "Readonly required attributes are not allowed."));
        }
        // The attribute's own name serves both as the value checked and as the error key.
        validateProfileAttributeIdentifier(attribute.getName(), attribute.getName(), validationErrors);
        validateRoles(attribute.getName(), attribute.getVisibleFor(), allRoles, validationErrors);

        // Types without a case here get only the common checks above.
        switch (attribute.getType()) {
        case TEXTAREA:
        case TEXT:
        case TEXT_PHONE:
            validateTextAttributeConfiguration(attribute, validationErrors);
            break;
        case CHECKRADIO:
        case SELECT:
            validateSelectAttributeConfiguration(attribute, validationErrors);
            break;
        case TREE_SELECT:
            validateTreeSelectAttributeConfiguration(attribute, validationErrors);
            break;
        case MONTH_YEAR_PERIOD:
            validateMonthYearPeriodAttributeConfiguration(attribute, sectionType, validationErrors);
            break;
        // Description attributes reuse the value-list checks and must also be read-only and not
        // searchable.
        case DESCRIPTION:
            validateDescriptionAttributeConfiguration(attribute, validationErrors);
        default:
            // nothing to do
            break;
        }
    }

    /**
     * Collects every error across all sections and attributes before throwing once, so the caller
     * sees the full list. Role names are checked against all person and static roles known to the
     * role service.
     */
    private void validateAttributesConfiguration(final ProfileAttributesConfiguration profileAttributesConfiguration) throws ProfileValidationException {
        // Sections and attributes share one name space, compared in lower case: a section "Skills"
        // and an attribute "skills" anywhere in the configuration clash, and the later one is
        // flagged.
        final HashSet<String> names = Sets.newHashSet();
        final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors = ArrayListMultimap.create();
        final ImmutableSet<String> allRoles = _personRoleService.getAllPersonAndStaticRoles().keySet();

        for (final ProfileSectionConfiguration section : profileAttributesConfiguration.getSections()) {
            // The duplicate check runs before the identifier check, so a duplicate name can report
            // both errors.
            if (!names.add(section.getName().toLowerCase())) {
                validationErrors
                                    .put(
                                            section.getName(),
                                            new ProfileValidationErrorMessage(ProfileValidationErrorCode.SECTION_NAME_IN_USE,
                                                                                 "Section name is already being used for another section or attribute."));
            }
            validateProfileAttributeIdentifier(section.getName(), section.getName(), validationErrors);

            // Only visibleFor lists are checked for unknown roles; availableFor lists are not
            // passed to validateRoles.
            validateRoles(section.getName(), section.getVisibleFor(), allRoles, validationErrors);

            final ImmutableList<ProfileAttributeConfiguration> attributes = section.getAttributes();
            // A section needs at least one attribute; an empty one gets SECTION_NEEDS_ATTRIBUTES
            // instead of the attribute checks.
            if (attributes.size() > 0) {
                int periodFieldCount = 0;
                for (final ProfileAttributeConfiguration attribute : attributes) {
                    // Same shared name set as for sections, so an attribute may not reuse any
                    // earlier section or attribute name.
                    if (!names.add(attribute.getName().toLowerCase())) {
                        validationErrors
                                            .put(
                                                    attribute.getName(),
                                                    new ProfileValidationErrorMessage(ProfileValidationErrorCode.ATTRIBUTE_NAME_IN_USE,
                                                                                         "Attribute name is already being used for another section or attribute."));
                    }

                    // Per-attribute errors go into the same multimap, keyed by attribute name.
                    validateAttributeConfiguration(section.getType(), attribute, allRoles, validationErrors);
                    if (attribute.getType() == ProfileAttributeType.MONTH_YEAR_PERIOD) {
                        periodFieldCount++;
                    }
                }

                // Example: a CHRONOLOGY section with two MONTH_YEAR_PERIOD attributes gets one
                // error under the section name; in any other section type several period
                // attributes are accepted.
                if (periodFieldCount > 1 && section.getType() == ProfileSectionType.CHRONOLOGY) {
                    validationErrors.put(
                                            section.getName(),
                                            new ProfileValidationErrorMessage(ProfileValidationErrorCode.DUPLICATED_DEFINITON_OF_PERIOD_ATTRIBUTE,
                                                                                 "Section of type CHRONOLOGY must only have on attribute of type MONTH_YEAR_PERIOD."));
                }
            } else {
                validationErrors.put(
                                        section.getName(),
                                        new ProfileValidationErrorMessage(ProfileValidationErrorCode.SECTION_NEEDS_ATTRIBUTES,
                                                                             "Section is empty. A section must have at least one attribute."));
            }
        }

        // ImmutableListMultimap.copyOf freezes the collected errors, preserving their insertion
        // order per key.
        if (!validationErrors.isEmpty()) {
            throw new ProfileValidationException(ImmutableListMultimap.copyOf(validationErrors));
        }
    }

    /**
     * BooleanUtils.isNotTrue counts null as not true, so a description attribute whose read-only
     * flag is unset is rejected just like one set to false.
     */
    private void validateDescriptionAttributeConfiguration(
            final ProfileAttributeConfiguration attribute, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        validateAttributeHasValidUniqueValues(attribute, validationErrors);

        if (BooleanUtils.isNotTrue(attribute.isReadOnly())) {
            validationErrors.put(
                                    attribute.getName(),
                                    new ProfileValidationErrorMessage(ProfileValidationErrorCode.ATTRIBUTE_MUST_BE_READONLY,
                                                                         "The attribute of type '" + attribute.getType() + "' must be read only."));
        }
        // Searchability is decided by ProfileAttributeSearchType from the attribute configuration;
        // any searchable description attribute adds an error.
        if (ProfileAttributeSearchType.isSearchable(attribute)) {
            validationErrors.put(
                                    attribute.getName(),
                                    new ProfileValidationErrorMessage(ProfileValidationErrorCode.ATTRIBUTE_MUST_NOT_BE_SEARCHABLE,
                                                                         "The attribute of type '" + attribute.getType() + "' must not be searchable."));
        }
    }

    /**
     * Period attributes take no values and no maxLength; in a CHRONOLOGY section they must also be
     * explicitly required, since a null required flag counts as not required.
     */
    private void validateMonthYearPeriodAttributeConfiguration(final ProfileAttributeConfiguration attribute,
            final ProfileSectionType sectionType, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        if (!CollectionUtil.isEmpty(attribute.getValues())) {
            validationErrors.put(
                                    attribute.getName(),
                                    new ProfileValidationErrorMessage(ProfileValidationErrorCode.VALUES_CONFIG_NOT_ALLOWED, "Values are not allowed to be defined"
                                                                                                                                + " for attribute of type '" + attribute.getType() + "'."));
        }

        final Integer maxLength = attribute.getMaxLength();
        if (maxLength != null) {
            validationErrors.put(
                                    attribute.getName(),
                                    new ProfileValidationErrorMessage(ProfileValidationErrorCode.MAX_LENGTH_CONFIG_NOT_ALLOWED, "MaxLength is not allowed to be defined"
                                                                                                                                 + " for attribute of type '" + attribute.getType() + "'."));
        }

        if (ProfileSectionType.CHRONOLOGY.equals(sectionType) && BooleanUtils.isNotTrue(attribute.isRequired())) {
            validationErrors
                                .put(
                                        attribute.getName(),
                                        new ProfileValidationErrorMessage(ProfileValidationErrorCode.CHRONOLOGY_PERIOD_NEEDS_TO_BE_REQUIRED,
                                                                             "Chronology section period attribute needs to be required."));
        }
    }

    /**
     * Example: an attribute submitted with values ["a", "b"] whose configuration has multiple null
     * or false gets MULTI_VALUES_NOT_ALLOWED; a single value or an empty list passes.
     */
    private void validateProfileAttributeMultiplicity(final ProfileAttribute attribute, final ProfileAttributeConfiguration attributeCfg,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        if (BooleanUtils.isNotTrue(attributeCfg.isMultiple()) && attribute.getValues().size() > 1) {
            validationErrors.put(
                                    attribute.getName(),
                                    new ProfileValidationErrorMessage(ProfileValidationErrorCode.MULTI_VALUES_NOT_ALLOWED, "Only one value allowed."));
        }
    }

    /**
     * A null attribute stands for one missing from the submitted block. The error is keyed by the
     * configured name because the attribute may be null. A value list holding only an empty string
     * still counts as present here.
     */
    private void validateRequiredProfileAttribute(@Nullable final ProfileAttribute attribute, final ProfileAttributeConfiguration attributeCfg,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        if (BooleanUtils.isTrue(attributeCfg.isRequired())) {
            if (attribute == null || attribute.getValues().isEmpty()) {
                validationErrors.put(attributeCfg.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.VALUE_REQUIRED, "Value is required."));
            }
        }
    }

    /**
     * Checks one submitted block of a section. It flags an empty block, checks each attribute
     * against the section it belongs to in the configuration, and then checks the required
     * attributes the block left out.
     */
    private void validateAttributeBlock(final String sectionName, final ProfileAttributeBlock block, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors,
            final ProfileAttributesConfiguration profileAttributesConfiguration) {
        // Maps each configured attribute name to its section name, used to reject attributes
        // submitted under the wrong section.
        final ImmutableMap<String, String> attributesToSectionsMap = profileAttributesConfiguration
                .getAttributesToSectionsConfigMap();

        // The empty-block error does not stop the loop; the required checks further down still run
        // and report each missing required attribute.
        if (block.getAttributes().isEmpty()) {
            validationErrors
                                .put(sectionName,
                                        new ProfileValidationErrorMessage(ProfileValidationErrorCode.EMPTY_BLOCK_NOT_ALLOWED, "Saving a empty block is not allowed."));
        }
        for (final ProfileAttribute attribute : block.getAttributes()) {
            final String sectionNameFromConfig = attributesToSectionsMap.get(attribute.getName());
            final ProfileAttributeConfiguration attributeCfg = profileAttributesConfiguration.getAttributeByName(attribute
                    .getName());
            // An attribute must both exist in the given configuration and belong to this very
            // section; an attribute of another section, or one hidden by the role filter, gets
            // ATTRIBUTE_NOT_EXISTS.
            if (sectionName.equals(sectionNameFromConfig) && attributeCfg != null) {
                validateProfileAttributeMultiplicity(attribute, attributeCfg, validationErrors);
                validateRequiredProfileAttribute(attribute, attributeCfg, validationErrors);
                validateAttributeValues(attribute, attributeCfg, validationErrors);
            } else {
                validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.ATTRIBUTE_NOT_EXISTS, "Attribute '"
                                                                                                                                                     + attribute.getName() + "' does not exist"));
            }
        }

        // Names submitted in the block are skipped here, since they were already checked above;
        // only the configured attributes the block omits are tested for being required. Example:
        // section "jobs" with required "company" and a block holding only "role" adds
        // VALUE_REQUIRED for "company".
        final ProfileSectionConfiguration sectionByName = profileAttributesConfiguration.getSectionByName(sectionName);
        if (sectionByName != null) {
            final ImmutableSet<String> alreadyValidatedAttributesNames = FluentIterable.from(block.getAttributes())
                    .transform(ProfileAttribute.TO_NAME).toSet();
            validateRequiredBlockAttributes(sectionByName, alreadyValidatedAttributesNames, validationErrors);
        }
    }

    /**
     * Dispatches value checks by the configured type; DESCRIPTION and any other type not listed
     * get no value checks.
     */
    private void validateAttributeValues(final ProfileAttribute attribute, final ProfileAttributeConfiguration attributeCfg,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        switch (attributeCfg.getType()) {
        case TEXTAREA:
        case TEXT:
        case TEXT_PHONE:
            validateTextAttribute(attribute, attributeCfg, validationErrors);
            break;
        case CHECKRADIO:
        case SELECT:
            validateSelectAttribute(attribute, attributeCfg, validationErrors);
            break;
        case TREE_SELECT:
            validateTreeSelectAttribute(attribute, attributeCfg, validationErrors);
            break;
        case MONTH_YEAR_PERIOD:
            validateMonthYearPeriodAttribute(attribute, attributeCfg, validationErrors);
            break;
        default:
            // nothing to do
            break;
        }
    }

    /**
     * Passes null for every configured attribute not in the ignore set, so each required one that
     * is missing adds a VALUE_REQUIRED error.
     */
    private void validateRequiredBlockAttributes(final ProfileSectionConfiguration sectionConfig, final ImmutableSet<String> attributeNamesToIgnore,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        final ImmutableList<ProfileAttributeConfiguration> sectionAttributes = sectionConfig.getAttributes();
        for (final ProfileAttributeConfiguration attrCfg : sectionAttributes) {
            if (!attributeNamesToIgnore.contains(attrCfg.getName())) {
                validateRequiredProfileAttribute(null, attrCfg, validationErrors);
            }
        }
    }

    /**
     * Each submitted value is parsed on its own as a period, and errors are filed under the
     * configured attribute name.
     */
    private void validateMonthYearPeriodAttribute(final ProfileAttribute attribute, final ProfileAttributeConfiguration attributeCfg,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        for (final String value : attribute.getValues()) {
            validateMonthYear(attributeCfg.getName(), value, validationErrors);
        }
    }

    /**
     * Parse failures, signalled by IllegalArgumentException, become VALUE_INVALID with the value
     * as parameter; a parsed period whose start lies after its end becomes
     * FROM_DATE_AFTER_TO_DATE.
     */
    private void validateMonthYear(final String name, final String periodString, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        try {
            final ProfileAttributePeriod period = ProfileAttributePeriod.fromMonthYearPeriodString(periodString);

            final DateTime to = period.getTo();
            // A null end date means an open period, so there is nothing to compare with the start.
            if (to != null) {
                // isAfter is strict, so a period starting and ending on the same date passes.
                if (period.getFrom().isAfter(to)) {
                    validationErrors
                                        .put(
                                                name,
                                                new ProfileValidationErrorMessage(ProfileValidationErrorCode.FROM_DATE_AFTER_TO_DATE, "From-date have not to be after to-date.",
                                                                                     ImmutableMap.of("value", periodString)));
                }
            }
        } catch (final IllegalArgumentException e) {
            validationErrors
                                .put(
                                        name,
                                        new ProfileValidationErrorMessage(
                                                ProfileValidationErrorCode.VALUE_INVALID,
                                                "Period '"
                                                        + periodString
                                                        + "' is invalid. Expected following pattern: mm/YYYY-{mm/YYYY|today}. E.g.: \n12/2014-today\n02/2011-07/2015",
                                                ImmutableMap.of("value", periodString)));
        }
    }

    /**
     * Values are matched exactly, case included, against the configured list: with allowed
     * ["Red"], "red" is rejected. An empty configured list disables the check.
     */
    private void validateSelectAttribute(final ProfileAttribute attribute, final ProfileAttributeConfiguration attributeCfg,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        final ImmutableList<String> allowedValues = attributeCfg.getValues();
        if (!CollectionUtil.isEmpty(allowedValues)) {
            for (final String value : attribute.getValues()) {
                if (!allowedValues.<String> contains(value)) {
                    validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.VALUE_INVALID,
                                                                                                   "Value '" + value + "' is not valid.", ImmutableMap.<String, String> of("value", value)));
                }
            }
        }
    }

    /**
     * Submitted tree values are paths; only the node name at the end of each path is checked
     * against the configured tree node names.
     */
    private void validateTreeSelectAttribute(final ProfileAttribute attribute, final ProfileAttributeConfiguration attributeCfg,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        final ImmutableSet<String> allowedValues = attributeCfg.getTreeValues().getNames();
        if (!CollectionUtil.isEmpty(allowedValues)) {
            for (final String path : attribute.getValues()) {
                final String value = ProfileAttributeTreeValues.ProfileAttributeTreeValue.getNodeNameOfPath(path);
                if (!allowedValues.contains(value)) {
                    validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.VALUE_INVALID,
                                                                                                   "Value '" + value + "' is not valid.", ImmutableMap.of("value", value)));
                }
            }
        }
    }

    /**
     * Example: with maxLength 5, "abcde" passes and "abcdef" gets VALUE_TOO_LONG with parameters
     * maxLength "5" and the value. Without maxLength no length check is made.
     */
    private void validateTextAttribute(final ProfileAttribute attribute, final ProfileAttributeConfiguration attributeCfg,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        final Integer maxLength = attributeCfg.getMaxLength();
        if (maxLength != null) {
            final int limit = maxLength.intValue();
            for (final String value : attribute.getValues()) {
                if (value.length() > limit) {
                    validationErrors
                                        .put(
                                                attribute.getName(),
                                                new ProfileValidationErrorMessage(ProfileValidationErrorCode.VALUE_TOO_LONG,
                                                                                     "Value '" + value + "' is too long (max length: " + limit + ").",
                                                                                     ImmutableMap
                                                                                             .<String, String> of(
                                                                                                     "maxLength",
                                                                                                     maxLength.toString(),
                                                                                                     "value", value)));
                }
            }
        }
    }

    /**
     * Enforces one block per non-multiple section and may return a block with a changed order
     * index. Errors are added to the multimap instead of thrown, so the caller can collect errors
     * for all blocks first.
     */
    @Nonnull
    private ProfileAttributeBlock validateAndFixBlockMultiplicity(final ProfileId profileId, final String sectionName, final ProfileAttributeBlock block,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors, final ProfileAttributesConfiguration visibleAttributesConfiguration) {
        final ProfileSectionConfiguration sectionConfiguration = visibleAttributesConfiguration.getSectionByName(sectionName);

        // An unknown or hidden section gets SECTION_NOT_EXISTS; the block is returned as is so
        // validateAttributeBlock can still run on it.
        if (sectionConfiguration == null) {
            validationErrors
                                .put(
                                        sectionName,
                                        new ProfileValidationErrorMessage(ProfileValidationErrorCode.SECTION_NOT_EXISTS, "Section '"
                                                                                                                                 + sectionName + "' not exists."));
            return block;
        }

        // A null multiple flag counts as single, because BooleanUtils.isTrue treats null as false.
        if (BooleanUtils.isTrue(sectionConfiguration.isMultiple())) {
            return block;
        }

        // Existing blocks are read with the full, unfiltered configuration, so blocks holding only
        // attributes the caller cannot see are still counted.
        final ProfileSection currentSection = _profileReadWriteDataService
                .getProfileSection(
                        profileId, ImmutableSet.<String> of(sectionName),
                        _profileReadWriteDataService.getAttributesConfiguration()).get(
                        sectionName);

        final ImmutableList<ProfileAttributeBlock> currentBlocks = currentSection != null ? currentSection
                .getAttributeBlocks() : ImmutableList
                        .<ProfileAttributeBlock> of();

        // Example: one existing block at index 3 and a new block with a null index do not match,
        // since Guava's Objects.equal is true only for equal values or two nulls; a new block at
        // index 3 matches and overwrites.
        if (!currentBlocks.isEmpty()
                && (currentBlocks.size() != 1 || !Objects
                        .equal(currentBlocks.get(0).getOrderIndex(),
                                block.getOrderIndex()))) {
            //case1: we already have blocks, but we do not overwrite the single existing one -> fail
            final ProfileAttributeBlock currentBlock = currentBlocks.get(0);
            if (currentBlocks.size() == 1) {
                // The hidden-only block may be taken over because the save deletes only visible
                // and writable attributes at that index, so hidden attributes in it remain.
                if (onlyContainsInvisibleAttributes(currentBlock, visibleAttributesConfiguration)) {
                    //case2: we have one block, but it only contains invisible attributes -> take over its order index to overwrite it
                    return new ProfileAttributeBlock(currentBlock.getOrderIndex(), block.getAttributes());
                }
            }

            // Reached when there are several existing blocks, or one block with visible attributes
            // at another index.
            validationErrors
                    .put(
                            sectionName,
                            new ProfileValidationErrorMessage(
                                    ProfileValidationErrorCode.TOO_MANY_SECTION_BLOCKS,
                                    "Only one section block is allowed."));
            return block;
        } else {
            //case3: we have no blocks, we create one -> create block
            //case4: we have one block, we overwrite it -> update block
            return block;
        }
    }

    /**
     * An empty block returns false, so it is not taken over; otherwise returns true only when none
     * of its attribute names are in the visible configuration.
     */
    private boolean onlyContainsInvisibleAttributes(final ProfileAttributeBlock block,
            final ProfileAttributesConfiguration visibleAttributesConfiguration) {
        if (block.getAttributes().isEmpty()) {
            return false; //no attributes -> we have to update not delete
        }

        final ImmutableSet<String> visibleAttributeNames = visibleAttributesConfiguration.getAllAttributeNames();
        for (final ProfileAttribute attribute : block.getAttributes()) {
            if (visibleAttributeNames.contains(attribute.getName())) {
                return false; // attribute is visible
            }
        }

        return true; //No visible attributes found. 
    }

    /**
     * Saves one block through the same path as multi-section saves, then reloads the section with
     * the caller's visible configuration and returns the stored block whose order index matches
     * the one the insert returned.
     */
    @Override
    public ProfileAttributeBlock saveProfileAttributeBlock(final ProfileId profileId, final String sectionName,
            final ProfileAttributeBlock block, final AuthorizationCheckContext authContext)
            throws PermissionDeniedException, ProfileValidationException {

        // The caller's visible configuration decides which attributes may be written and which old
        // ones are deleted.
        final ProfileAttributesConfiguration visibleAttributesConfiguration = getVisibleAttributesConfiguration(
                profileId,
                authContext);

        final ImmutableMap<String, Integer> newOrderIndexes = internalSaveProfileAttributeBlocks(profileId,
                ImmutableMap.of(sectionName, block), visibleAttributesConfiguration, authContext
        );

        // The internal save maps each section to the order index the database assigned; a missing
        // entry for this section means nothing was saved for it.
        final Integer newOrderIndex = newOrderIndexes.get(sectionName);
        if (newOrderIndex == null) {
            throw new IllegalStateException("Could not save the profile attributes");
        }

        //load the newly saved block which contains all attributes
        final ProfileSection profileSection = _profileReadWriteDataService
                .getProfileSection(profileId, ImmutableSet.of(sectionName), visibleAttributesConfiguration)
                .get(sectionName);

        if (profileSection == null) {
            throw new IllegalStateException("Can't load section of newly created profile attribute block");
        }

        // The reloaded block holds all attributes visible to the caller at that index, including
        // ones not sent in the request.
        for (final ProfileAttributeBlock loadedBlock : profileSection.getAttributeBlocks()) {
            if (Objects.equal(loadedBlock.getOrderIndex(), newOrderIndex)) {
                return loadedBlock;
            }
        }

        //the new block has not been found, newOrderIndex must have been invalid.
        throw new IllegalStateException("Can't load newly created profile attribute block");
    }

    /**
     * Merges the submitted blocks into the stored section by order index and writes the whole
     * section back. There is no ProfileValidationException in the signature, though
     * checkProfileSectionValid can throw it.
     */
    @Override
    public void updateProfileAttributeSection(final ProfileId profileId, final String sectionName,
            final ImmutableList<ProfileAttributeBlock> updatedBlocks, final AuthorizationCheckContextWithUserId authContext) {
        authContext.check(profileId, StaticAction.PERSON_EDIT);
        // Checked on the raw submitted blocks before merging; after merging, stored read-only
        // attributes would be present and would trip this check.
        validateNoReadOnlyAttributesAreUpdated(profileId, sectionName, authContext, updatedBlocks);
        // Goes through getProfileSection, which also requires read permission and returns only
        // visible attributes; with no stored section the submitted blocks are used as they are.
        final ProfileSection existingSection = getProfileSection(profileId, sectionName, authContext);
        final ImmutableList<ProfileAttributeBlock> mergedBlocks = existingSection == null
                ? updatedBlocks
                : mergeBlocks(existingSection.getAttributeBlocks(), updatedBlocks);
        // The merged result, not the request, is validated, so required attributes already stored
        // satisfy the required checks.
        checkProfileSectionValid(profileId, sectionName, mergedBlocks, authContext);
        _profileReadWriteDataService.saveProfileSection(profileId, sectionName, mergedBlocks);
    }

    /**
     * A null read-only flag counts as writable here. Any submitted attribute whose name is
     * read-only in this section fails the whole update with IllegalStateException rather than a
     * validation error.
     */
    private void validateNoReadOnlyAttributesAreUpdated(final ProfileId profileId, final String sectionName,
            final AuthorizationCheckContextWithUserId authContext, final ImmutableList<ProfileAttributeBlock> updatedBlocks) {
        final ProfileAttributesConfiguration config = getVisibleAttributesConfiguration(profileId, authContext);
        final ProfileSectionConfiguration sectionConfig = config.getSectionByName(sectionName);
        if (sectionConfig == null) {
            throw new IllegalStateException("Trying to update a section that does not exist.");
        }
        // Only read-only attributes of the target section are collected; attributes of other
        // sections are left to the block validation.
        final ImmutableSet<String> readOnlyAttributes = sectionConfig.getAttributes().stream()
                .filter(attributeConfig -> Boolean.TRUE.equals(attributeConfig.isReadOnly()))
                .map(ProfileAttributeConfiguration::getName)
                .collect(ImmutableSet.toImmutableSet());
        final boolean updatedBlocksContainReadOnlyAttributes = updatedBlocks.stream()
                .flatMap(block -> block.getAttributes().stream().map(ProfileAttribute::getName))
                .anyMatch(readOnlyAttributes::contains);
        if (updatedBlocksContainReadOnlyAttributes) {
            throw new IllegalStateException("Trying to update readOnly attribute.");
        }
    }

    /**
     * Pairs blocks by order index. Sets.union iterates existing indexes first, then updated ones
     * not yet seen: existing {0, 1} and updated {1, 2} give blocks 0 from existing, 1 merged, and
     * 2 from updated.
     */
    @Nonnull
    private ImmutableList<ProfileAttributeBlock> mergeBlocks(final ImmutableList<ProfileAttributeBlock> existingBlocks,
            final ImmutableList<ProfileAttributeBlock> updatedBlocks) {
        final Map<Integer, ProfileAttributeBlock> updatedBlocksByIndex = Lists.toMap(updatedBlocks, ProfileAttributeBlock::getOrderIndex);
        final Map<Integer, ProfileAttributeBlock> existingBlocksByIndex = Lists.toMap(existingBlocks, ProfileAttributeBlock::getOrderIndex);
        final Set<Integer> allBlockIndices = Sets.union(existingBlocksByIndex.keySet(), updatedBlocksByIndex.keySet());
        // Blocks left with no attributes after merging come back as null and are removed, so
        // clearing all values of a block removes it.
        return allBlockIndices.stream()
                .map(index -> mergeBlock(existingBlocksByIndex.get(index), updatedBlocksByIndex.get(index)))
                .filter(java.util.Objects::nonNull)
                .collect(ImmutableList.toImmutableList());
    }

    /**
     * Updated attributes replace existing ones with the same name; attributes without any non-empty value are dropped.
     * @return the merged block or null if no attribute is left
     */
    @CheckForNull
    private ProfileAttributeBlock mergeBlock(@Nullable final ProfileAttributeBlock existingBlock,
            @Nullable final ProfileAttributeBlock updatedBlock) {
        // With only one side present that block is returned unchanged, without the empty-value
        // filter; only blocks on both sides are merged and filtered.
        if (existingBlock == null) {
            return updatedBlock;
        }
        if (updatedBlock == null) {
            return existingBlock;
        }
        final Integer existingIndex = existingBlock.getOrderIndex();
        final Integer updatedIndex = updatedBlock.getOrderIndex();
        // Both blocks come from the same index key, so a mismatch can only arise when the maps do
        // not key by getOrderIndex.
        if (!Objects.equal(existingIndex, updatedIndex)) {
            throw new IllegalStateException("Trying to merge two blocks with different indices!");
        }
        final ImmutableList<ProfileAttribute> existingAttributes = existingBlock.getAttributes();
        final ImmutableList<ProfileAttribute> updatedAttributes = updatedBlock.getAttributes();
        final Map<String, ProfileAttribute> existingAttributesByName = Lists.toMap(existingAttributes, ProfileAttribute::getName);
        final Map<String, ProfileAttribute> updatedAttributesByName = Lists.toMap(updatedAttributes, ProfileAttribute::getName);
        final Set<String> allAttributeNames = Sets.union(existingAttributesByName.keySet(), updatedAttributesByName.keySet());
        // Example: existing a=["x"], b=["y"] and updated b=[""], c=["z"] give a and c; b is taken
        // from the update and then dropped because it has no non-empty value.
        final ImmutableList<ProfileAttribute> mergedAttributes = allAttributeNames.stream()
                .map(name -> MoreObjects.firstNonNull(updatedAttributesByName.get(name), existingAttributesByName.get(name)))
                .filter(this::hasValues)
                .collect(ImmutableList.toImmutableList());
        return mergedAttributes.isEmpty() ? null : new ProfileAttributeBlock(existingIndex, mergedAttributes);
    }

    /**
     * Null values are not expected here: isEmpty would throw on a null element.
     */
    private boolean hasValues(final ProfileAttribute attribute) {
        return attribute.getValues().stream().anyMatch(value -> !value.isEmpty());
    }

    /**
     * Validates the whole section with the caller's visible configuration. Structural problems, an
     * unknown section or too many blocks, throw IllegalArgumentException, while value problems
     * across all blocks are collected into one ProfileValidationException.
     */
    private void checkProfileSectionValid(final ProfileId profileId, final String sectionName,
            final ImmutableList<ProfileAttributeBlock> blocks, final AuthorizationCheckContext authContext)
            throws ProfileValidationException, IllegalArgumentException {
        final ProfileAttributesConfiguration config = getVisibleAttributesConfiguration(profileId, authContext);
        final ProfileSectionConfiguration sectionConfig = config.getSectionByName(sectionName);
        if (sectionConfig == null) {
            throw new IllegalArgumentException("Section " + sectionName + " does not exist.");
        }
        // Only an explicit false limits the block count here; a section whose multiple flag is
        // null may have several blocks in this path.
        if (Boolean.FALSE.equals(sectionConfig.isMultiple()) && blocks.size() > 1) {
            throw new IllegalArgumentException("Section " + sectionName + " can't have multiple blocks!");
        }
        final ArrayListMultimap<String, ProfileValidationErrorMessage> errors = ArrayListMultimap.create();
        for (final ProfileAttributeBlock block : blocks) {
            validateAttributeBlock(sectionName, block, errors, config);
        }
        if (!errors.isEmpty()) {
            throw new ProfileValidationException(ImmutableListMultimap.copyOf(errors));
        }
    }

    /** saves a list of blocks in one transaction. */
    @Override
    public void saveProfileAttributeBlocksFromRegistration(final ProfileId profileId,
            final ImmutableMap<String,
                    ProfileAttributeBlock> blocks, final AuthorizationCheckContext authContext) throws PermissionDeniedException, ProfileValidationException {
        // Validation and saving use the registration configuration, so an attribute outside the
        // registration fields is rejected as not existing.
        final ProfileAttributesConfiguration registrationAttributesConfiguration = getAttributesConfigurationForRegistration(
                authContext);
        internalSaveProfileAttributeBlocks(profileId, blocks, registrationAttributesConfiguration, authContext);
    }

    /** 
     * Saves a list of blocks in one transaction. 
     * @param visibleAttributesConfiguration will be used for persisting the blocks, (attribute removal etc, blocks are either all saved or none at all) 
     * 
     * @return order index map of the newly saved block 
     * */
    @Nonnull
    private ImmutableMap<String, Integer> internalSaveProfileAttributeBlocks(final ProfileId profileId,
                                                                             final ImmutableMap<String, ProfileAttributeBlock> blocks,
                                                                             final ProfileAttributesConfiguration visibleAttributesConfiguration,
                                                                             final AuthorizationCheckContext authContext) throws PermissionDeniedException,
            ProfileValidationException {
        // The edit permission is checked before any validation or reads of stored blocks.
        authContext.check(profileId, StaticAction.PERSON_EDIT);

        // Returns the blocks with order indexes possibly adjusted by
        // validateAndFixBlockMultiplicity, or throws with all errors collected across every
        // section.
        final ImmutableMap<String, ProfileAttributeBlock> blocksFixed = validateAttributeBlocks(
                profileId,
                blocks, visibleAttributesConfiguration
        );

        // Filter read-only attributes
        final Map<String, ProfileAttributeBlock> blocksFiltered = Maps.newHashMap();
        // Read-only attributes are dropped silently instead of rejected; a block with nothing left
        // after that throws IllegalArgumentException before the transaction starts, so no section
        // of the batch is written.
        for (final Map.Entry<String, ProfileAttributeBlock> sectionBlock : blocksFixed.entrySet()) {
            final ProfileAttributeBlock blockFiltered = filterReadOnlyAttributes(sectionBlock.getValue(),
                            visibleAttributesConfiguration);
            if (blockFiltered.getAttributes().isEmpty()) {
                throw new IllegalArgumentException("You cannot save a block that only contains read-only attributes");
            }
            blocksFiltered.put(sectionBlock.getKey(), blockFiltered);
        }

        // do all changes in a transaction 
        final ImmutableMap<String, Integer> newOrderIndexes = _transactionHelper.doInTransaction((TransactionStatus status) -> {
            // Runs inside the transaction helper, so deletes, inserts and the modify-date update
            // all commit together or not at all. blocksFiltered is a HashMap, so sections are
            // written in hash order, not request order.
            final ImmutableMap.Builder<String, Integer> resultBuilder = ImmutableMap.builder();
            for (final Map.Entry<String, ProfileAttributeBlock> filteredSectionBlock : blocksFiltered.entrySet()) {
                final String sectionName = filteredSectionBlock.getKey();
                final ProfileAttributeBlock block = filteredSectionBlock.getValue();
                final Integer orderIndex = block.getOrderIndex();
                // A block with an index replaces the stored one: only the visible and writable
                // attributes at that index are deleted first, which leaves hidden and read-only
                // values in place. A null index means a new block.
                if (orderIndex != null) {
                    _profileReadWriteDataService.deleteVisibleAndWritableProfileBlockAttributes(profileId, sectionName,
                            visibleAttributesConfiguration, orderIndex);
                } // else no old data that needs deletion

                // The index used from here on is the one returned by the insert, not the one on
                // the request.
                final int dbOrderIndex = _profileReadWriteDataService.insertProfileAttributeBlock(profileId, sectionName, block);
                resultBuilder.put(sectionName, dbOrderIndex);
            }
            // The person's modify date is set from the injected clock inside the same transaction.
            _personReadWriteDataService.updatePersonModifyDate(profileId.asPersonId(), _clock.nowDate());
            return resultBuilder.build();
        });

        // Posted only after the transaction lambda returns; an exception inside it skips the
        // event.
        _eventBus.post(new ProfileAttributesChangedEvent(profileId.asPersonId()));
        return newOrderIndexes;
    }

    /**
     * Each block runs through the multiplicity fix and then the attribute checks against the same
     * visible configuration; errors from all sections are gathered before one throw.
     */
    @Nonnull
    private ImmutableMap<String, ProfileAttributeBlock> validateAttributeBlocks(final ProfileId profileId,
            final ImmutableMap<String, ProfileAttributeBlock> blocks,
            final ProfileAttributesConfiguration visibleAttributesConfiguration)
            throws ProfileValidationException {
        final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors = ArrayListMultimap.create();
        final ImmutableMap.Builder<String, ProfileAttributeBlock> fixedAttributeBlocks = ImmutableMap.builder();
        for (final Map.Entry<String, ProfileAttributeBlock> sectionBlock : blocks.entrySet()) {
            final String sectionName = sectionBlock.getKey();
            final ProfileAttributeBlock fixedBlock = validateAndFixBlockMultiplicity(
                    profileId, sectionName, sectionBlock.getValue(), validationErrors, visibleAttributesConfiguration);
            // The fixed block is validated, so a block that took over a hidden-only block's index
            // is checked as the one to be saved.
            validateAttributeBlock(sectionName, fixedBlock, validationErrors, visibleAttributesConfiguration);
            fixedAttributeBlocks.put(sectionName, fixedBlock);
        }

        if (!validationErrors.isEmpty()) {
            throw new ProfileValidationException(ImmutableListMultimap.copyOf(validationErrors));
        }
        return fixedAttributeBlocks.build();
    }

    /**
     * Dry-run check for registration: uses the not-logged-in registration configuration and
     * returns the errors instead of throwing.
     */
    @Override
    public ImmutableListMultimap<String, ProfileValidationErrorMessage> validateRegistrationProfileAttributes(final ImmutableMap<String, ProfileAttributeBlock> blocks) {
        final ProfileAttributesConfiguration attributesConfiguration = getAttributesConfigurationForRegistration(null);
        final ArrayListMultimap<String, ProfileValidationErrorMessage> result = ArrayListMultimap.create();
        for (final Map.Entry<String, ProfileAttributeBlock> sectionBlock : blocks.entrySet()) {
            validateAttributeBlock(sectionBlock.getKey(), sectionBlock.getValue(), result, attributesConfiguration);
        }
        // Sections absent from the request still need their required attributes; an empty ignore
        // set makes every required attribute of such a section report VALUE_REQUIRED.
        for (final ProfileSectionConfiguration sectionConfig : attributesConfiguration.getSections()) {
            if (!blocks.containsKey(sectionConfig.getName())) {
                validateRequiredBlockAttributes(sectionConfig, ImmutableSet.<String> of(), result);
            }
        }
        return ImmutableListMultimap.copyOf(result);
    }

    /**
     * Keeps an attribute only when the visible configuration knows it and does not mark it
     * read-only (null counts as writable); attributes without configuration are dropped as well.
     * The order index is kept.
     */
    @Nonnull
    private ProfileAttributeBlock filterReadOnlyAttributes(final ProfileAttributeBlock block, final ProfileAttributesConfiguration visibleAttributesConfiguration) {
        final ImmutableList<ProfileAttribute> attributesFiltered = FluentIterable.from(block.getAttributes())
                .filter(new NullIsFalsePredicate<ProfileAttribute>() {
                    @Override
                    protected boolean applySafe(final ProfileAttribute attribute) {
                        final ProfileAttributeConfiguration attributeCfg = visibleAttributesConfiguration.getAttributeByName(attribute.getName());
                        return attributeCfg != null && BooleanUtils.isNotTrue(attributeCfg.isReadOnly());
                    }
                })
                .toList();
        return new ProfileAttributeBlock(block.getOrderIndex(), attributesFiltered);
    }

    /**
     * Builds default translations that map each key to itself from the full stored configuration:
     * section names, attribute names, and configured values or tree node names. Later entries with
     * the same key overwrite earlier ones.
     */
    @Override
    public ImmutableMap<String, Object> getProfileAttributesDefaultTranslations() {
        final HashMap<String, String> result = Maps.newHashMap();
        final ProfileAttributesConfiguration config = _profileReadWriteDataService.getAttributesConfiguration();
        for (final ProfileSectionConfiguration section : config.getSections()) {
            result.put(section.getName(), section.getName());
            for (final ProfileAttributeConfiguration attribute : section.getAttributes()) {
                // Example: a section "education" with a select attribute "degree" valued
                // "Bachelor", "Master" yields education, degree, Bachelor and Master each mapped
                // to itself; a period attribute maps to "Period" instead of its name.
                switch (attribute.getType()) {
                case MONTH_YEAR_PERIOD:
                    result.put(attribute.getName(), "Period");
                    break;
                default:
                    result.put(attribute.getName(), attribute.getName());
                    break;
                }

                // Tree-select attributes take their keys from the parsed tree node names rather
                // than the raw value lines.
                final ImmutableList<String> values = ProfileAttributeType.TREE_SELECT.equals(attribute.getType())
                        ? attribute.getTreeValues().getNames().asList()
                        : attribute.getValues();
                if (!CollectionUtil.isEmpty(values)) {
                    for (final String value : values) {
                        result.put(value, value);
                    }
                }
            }
        }
        // The map is nested under the single key "profileAttribute".
        return ImmutableMap.<String, Object> of("profileAttribute", result);
    }

    /**
     * Tags which role list of a section or attribute a role came from when collecting configured
     * roles.
     */
    private enum RoleConfigType {
        VISIBLE_FOR, AVAILABLE_FOR
    }

    /**
     * Turns role names into Role objects through the given lookup; names with no entry map to null
     * and are then dropped, and a null or empty input gives an empty set.
     */
    @Nonnull
    private ImmutableSet<Role> toRoleSet(@Nullable final ImmutableSet<String> roles, final ImmutableMap<String, ? extends Role> allPersonAndStaticRoles) {
        if (CollectionUtil.isEmpty(roles)) {
            return ImmutableSet.of();
        }
        return FluentIterable.from(roles).transform(Functions.<String, Role>forMap(allPersonAndStaticRoles, null)).filter(
                Predicates.notNull()).toSet();
    }

    /**
     * Gathers every role named in any visibleFor or availableFor list across all sections and
     * attributes, so authorization is asked about all of them in one call; the set multimap
     * removes duplicates.
     */
    @Nonnull
    private ImmutableSetMultimap<RoleConfigType, Role> getConfiguredRolesFromConfig(final ProfileAttributesConfiguration configuration) {
        final ImmutableSetMultimap.Builder<RoleConfigType, Role> builder = ImmutableSetMultimap.builder();
        final ImmutableMap<String, ? extends Role> allPersonAndStaticRoles = _personRoleService.getAllPersonAndStaticRoles();

        for (final ProfileSectionConfiguration section : configuration.getSections()) {
            builder.putAll(RoleConfigType.VISIBLE_FOR, toRoleSet(section.getVisibleFor(), allPersonAndStaticRoles));
            builder.putAll(RoleConfigType.AVAILABLE_FOR, toRoleSet(section.getAvailableFor(), allPersonAndStaticRoles));

            for (final ProfileAttributeConfiguration attribute : section.getAttributes()) {
                builder.putAll(RoleConfigType.VISIBLE_FOR, toRoleSet(attribute.getVisibleFor(), allPersonAndStaticRoles));
                builder.putAll(RoleConfigType.AVAILABLE_FOR, toRoleSet(attribute.getAvailableFor(), allPersonAndStaticRoles));
            }
        }
        return builder.build();
    }

    /**
     * An empty or null requirement is always fulfilled; otherwise one shared role suffices.
     * Example: needed {hr, admin} with roles {admin} passes, with roles {guest} fails.
     */
    private boolean isNeededRolesFulfilled(@Nullable final ImmutableSet<String> neededRoles, final ImmutableSet<String> roles) {
        if (CollectionUtil.isEmpty(neededRoles)) {
            return true;
        }
        return !Sets.intersection(neededRoles, roles).isEmpty();
    }

    /**
     * visibleFor lists are matched against the viewer's roles and availableFor lists against the
     * profile's roles. An attribute needs both at section and attribute level, and a section whose
     * attributes all fail is removed.
     */
    @Nonnull
    private ProfileAttributesConfiguration filterRolesSectionAndAttributes(final ImmutableSet<Role> profileRoles, final ImmutableSet<Role> viewerRoles,
            final ProfileAttributesConfiguration config) {
        final ImmutableList.Builder<ProfileSectionConfiguration> sectionBuilder = ImmutableList.builder();
        final ImmutableSet<String> viewerRolenames = FluentIterable.from(viewerRoles).transform(Role.TO_NAME).toSet();
        final ImmutableSet<String> profileRolenames = FluentIterable.from(profileRoles).transform(Role.TO_NAME).toSet();

        for (final ProfileSectionConfiguration section : config.getSections()) {

            // Both sides are compared by role name, so role objects from different sources match
            // when their names are equal.
            if (isNeededRolesFulfilled(section.getVisibleFor(), viewerRolenames)
                    && isNeededRolesFulfilled(section.getAvailableFor(), profileRolenames)) {
                final ImmutableList.Builder<ProfileAttributeConfiguration> attributeBuilder = ImmutableList.builder();

                for (final ProfileAttributeConfiguration attribute : section.getAttributes()) {
                    if (isNeededRolesFulfilled(attribute.getVisibleFor(), viewerRolenames)
                            && isNeededRolesFulfilled(attribute.getAvailableFor(), profileRolenames)) {
                        attributeBuilder.add(attribute);
                    }
                }
                final ImmutableList<ProfileAttributeConfiguration> visibleAttributes = attributeBuilder.build();
                // The copied section keeps its own role lists; only its attribute list is
                // narrowed.
                if (!visibleAttributes.isEmpty()) {
                    sectionBuilder.add(new ProfileSectionConfiguration(section.getType(), section.getName(), visibleAttributes, section.getVisibleFor(), section.getAvailableFor(),
                            section.isMultiple()));
                }
            }
        }

        // Modules pass through untouched; only sections are filtered.
        return new ProfileAttributesConfiguration(config.getModules(), sectionBuilder.build());
    }

    /**
     * With an id this delegates to the batch variant for that single id; with a null id the
     * caller's context alone supplies both role sets.
     */
    @Override
    public ProfileAttributesConfiguration getVisibleAttributesConfiguration(ProfileId id, final AuthorizationCheckContext authContext) {
        if (id != null) {
            return getVisibleAttributesConfigurations(ImmutableSet.of(id), authContext).get(id);
        }
        // The configuration is loaded and its roles collected on every call.
        final ProfileAttributesConfiguration allConfiguration = _profileReadWriteDataService.getAttributesConfiguration();
        final ImmutableSetMultimap<RoleConfigType, Role> configuredRoles = getConfiguredRolesFromConfig(allConfiguration);
        final ImmutableSet<Role> visibleForRoles = configuredRoles.get(RoleConfigType.VISIBLE_FOR);
        final ImmutableSet<Role> availableForRoles = configuredRoles.get(RoleConfigType.AVAILABLE_FOR);
        // without a profile id (e.g. during registration) the roles are checked without a profile
        return filterRolesSectionAndAttributes(authContext.hasAuthorities(null, availableForRoles),
                authContext.hasAuthorities(null, visibleForRoles), allConfiguration);
    }

    /**
     * Resolves the ids to ProfileItems. For each, the profile's availableFor roles come from the
     * person-independent context and the viewer's visibleFor roles from the given context, and the
     * full configuration is filtered by both. Ids that are not profiles get the empty
     * configuration.
     */
    @Override
    public ImmutableMap<ProfileId, ProfileAttributesConfiguration> getVisibleAttributesConfigurations(final Set<ProfileId> ids, final AuthorizationCheckContext authContext) {
        // Items of other kinds are filtered out, so an id of a non-profile item ends up with no
        // entry here.
        final ImmutableMap<ProfileId, ProfileItem> profiles = FluentIterable.from(_itemService.getByIds(ids).values()).filter(ProfileItem.class)
                .uniqueIndex(ProfileItem.TO_ID);

        final ProfileAttributesConfiguration allConfiguration = _profileReadWriteDataService.getAttributesConfiguration();
        final ImmutableSetMultimap<RoleConfigType, Role> configuredRoles = getConfiguredRolesFromConfig(allConfiguration);
        final ImmutableSet<Role> visibleForRoles = configuredRoles.get(RoleConfigType.VISIBLE_FOR);
        final ImmutableSet<Role> availableForRoles = configuredRoles.get(RoleConfigType.AVAILABLE_FOR);
        // The profile-side check uses a context independent of the caller, so what a profile "has"
        // does not depend on who is viewing.
        final PersonIndependentAuthorizationContext commonContext = _authorizationContextProvider.getPersonIndependentAuthorizationContext();
        return FluentIterable.from(ids).toMap(new NullPermeableFunction<ProfileId, ProfileAttributesConfiguration>() {

            @Override
            protected ProfileAttributesConfiguration applySafe(final ProfileId id) {
                final ProfileItem profile = profiles.get(id);
                // NO_ROLES as explicit roles means only roles the profile's person actually holds
                // are matched against availableForRoles.
                return profile != null
                        ? filterRolesSectionAndAttributes(commonContext.hasAuthorities(profile, profile.getPerson(), NO_ROLES, availableForRoles), authContext.hasAuthorities(profile,
                                visibleForRoles), allConfiguration) : EMPTY_ATTRIBUTES_CONFIGURATION;
            }
        });
    }

    /**
     * Returns null rather than throwing when the caller lacks read permission; otherwise loads
     * only the attributes of the caller's visible configuration.
     */
    @Override
    public ProfileAttributes getVisibleAttributesById(final ProfileId profileId, final AuthorizationCheckContext authContext) {
        if (!authContext.may(ProfileReadRole.of(profileId))) {
            return null;
        }
        return _profileReadWriteDataService
                .getProfileAttributesByProfileId(profileId, getVisibleAttributesConfiguration(profileId, authContext));
    }

    /**
     * The flow is: check permission, validate, store the new file, point the person at it, then
     * delete the old file. Storing first means a failed storage leaves the old image in use.
     */
    @Override
    public void saveProfileImage(final ProfileId profileId,
            final MultipartFile image, final AuthorizationCheckContext authContext)
            throws PermissionDeniedException, InvalidIdServiceException, IOException {
        final PersonId personId = profileId.asPersonId();

        // get person and autzn
        final ProfileItem profileItem = InvalidIdServiceException.check(_personService.getProfileItemByPersonId(personId));
        // Editing the image requires the actions PERSON_EDIT and PERSON_EDIT_IMAGE, checked
        // against the profile item.
        authContext.check(profileItem, ImmutableSet.of(StaticAction.PERSON_EDIT, StaticAction.PERSON_EDIT_IMAGE));

        // validate
        validateProfileImage(image);

        final DBPerson person = profileItem.getPerson();
        // The old file name is read before the update so its file can be removed after the new one
        // is in place.
        final String oldImage = person.getImage();

        // store image
        final String ext = _storageServerHelper.getExtension(image.getOriginalFilename());
        // A random file name built from the person id and the original extension is used for the
        // storage server.
        final String filename = StorageServerUtil.createRandomFilenameOfProfileImage(personId, ext);
        final String contentType = image.getContentType();
        final String contentFormatType = contentType != null ? StorageServerUtil.getFormatNameFromContentType(contentType) : null;

        // The format is taken from the upload's content type when that maps to a format, otherwise
        // derived from the original file name.
        final String formatTypeInput = contentFormatType != null ? contentFormatType
                : _storageServerHelper.getFormatNameFromFilename(image.getOriginalFilename());

        // The input stream is requested from the upload again here, after validation has read and
        // closed one; the last argument and the default size list are passed straight to the
        // storage helper.
        final SaveImageResult saveResult = _storageServerHelper.saveFileOnStorageServer(image.getInputStream(),
                formatTypeInput, ImageType.USER_IMAGE.getPath(), filename,
                StorageServerHelper.DEFAULT_IMAGE_SIZES, true);

        // A storage failure aborts before the person record changes, carrying the storage server's
        // message.
        if (!saveResult.isOk()) {
            throw new ServiceException("Failed to save profile image for " + profileId + ". Failure message from storageserver is: " + saveResult.getMessage());
        }

        // set image
        try {
            // Setting the image also records acceptance of the profile image legal terms.
            _personService.updateImage(personId, filename);
            _personSettingService.setAcceptedProfileImageLegalTerms(personId, true);
        } catch (final ServiceException e) {
            // If updating the person fails, the just-stored file is removed so no unreferenced
            // file remains, and the exception is rethrown.
            _storageServerHelper.deleteFileOnStorageServer(ImageType.USER_IMAGE.getPath(), filename);
            throw e;
        }

        // delete old image
        if (oldImage != null) {
            // Runs only after the person points at the new file; a person without a previous image
            // skips it.
            _storageServerHelper.deleteFileOnStorageServer(ImageType.USER_IMAGE.getPath(), oldImage);
        }
    }

    /**
     * Needs the same two edit actions as uploading; it clears the image and resets the legal-terms
     * acceptance to false.
     */
    @Override
    public void deleteProfileImage(final ProfileId profileId, final AuthorizationCheckContext authContext) throws IOException, ServiceException, ValidatableException {
        final PersonId personId = profileId.asPersonId();
        final ProfileItem profileItem = InvalidIdServiceException.check(_personService.getProfileItemByPersonId(personId));
        authContext.check(profileItem, ImmutableSet.of(StaticAction.PERSON_EDIT, StaticAction.PERSON_EDIT_IMAGE));

        _personService.removeImage(personId);
        _personSettingService.setAcceptedProfileImageLegalTerms(personId, false);
    }

    /**
     * All three checks run so every problem is reported together, each filed under the upload's
     * original file name.
     */
    private void validateProfileImage(final MultipartFile file) throws ProfileValidationException, IOException {
        final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors = ArrayListMultimap.create();

        final String filename = file.getOriginalFilename();

        // Type is judged by file-name extension only; content is not inspected for this check.
        if (!isContentTypeAcceptable(filename)) {
            validationErrors.put(filename, new ProfileValidationErrorMessage(ProfileValidationErrorCode.IMAGE_TYPE_INVALID, "File is not a JPG, PNG or GIF file."));
        }

        if (!isFileSizeAcceptable(file.getSize())) {
            validationErrors.put(filename, new ProfileValidationErrorMessage(ProfileValidationErrorCode.IMAGE_SIZE_TOO_LARGE, "File size too large."));
        }

        // Reads the upload's stream to inspect the image header; isValidDimension closes that
        // stream.
        if (!isValidDimension(file.getInputStream())) {
            validationErrors.put(filename, new ProfileValidationErrorMessage(ProfileValidationErrorCode.IMAGE_DIMESIONS_TOO_LARGE, "File dimensions too large."));
        }

        if (!validationErrors.isEmpty()) {
            throw new ProfileValidationException(ImmutableListMultimap.copyOf(validationErrors));
        }
    }

    /**
     * The limit is inclusive: a file exactly as large as the configured maximum passes.
     */
    private boolean isFileSizeAcceptable(final long fileSize) {
        return fileSize <= _settings.getImageMaxFileSize();
    }

    /**
     * Takes the text after the last dot in lower case: "Photo.JPG" gives "jpg" and passes. A name
     * without a dot is compared as a whole, since lastIndexOf returns -1 and substring starts at
     * 0.
     */
    protected boolean isContentTypeAcceptable(final String filename) {
        final String type = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
        return _acceptableImageUploadTypes.contains(type);
    }

    /**
     * Returns false when header reading throws IOException. When ImageIO finds no reader for the
     * data it returns true, leaving format problems to the other checks.
     */
    private boolean isValidDimension(final InputStream inputStream) {
        try {
            final ImageInputStream iis = ImageIO.createImageInputStream(inputStream);
            ImageReader reader = null;
            try {
                // Only the first reader offered by ImageIO is used; a null default avoids an
                // exception when none exists.
                reader = Iterators.getNext(ImageIO.getImageReaders(iis), null);
                if (reader != null) {
                    // Width times height of the first image is computed in long so huge dimensions
                    // cannot overflow int. Example: 4000 x 4000 is 16,000,000 and passes, while
                    // 4001 x 4000 is 16,004,000 and is rejected.
                    reader.setInput(iis);

                    // images with more than 16 million pixels are rejected
                    if ((long) reader.getWidth(0) * reader.getHeight(0) > 16000000) {
                        return false;
                    }
                }
            } finally {
                // The reader is disposed and both streams are closed even on the early return, so
                // the upload stream cannot be reused after this method.
                if (reader != null) {
                    reader.dispose();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (iis != null) {
                    iis.close();
                }
            }
        } catch (IOException e) {
            // The IOException is logged and turns into a validation failure instead of
            // propagating.
            LOG.error("image meta data could not be read." + e.getMessage(), e);
            return false;
        } 

        return true;
    }

    /**
     * Requires read permission and returns the named section containing only visible attributes,
     * or null when no such section is stored.
     */
    @Override
    public ProfileSection getProfileSection(final ProfileId profileId, final String sectionName, final AuthorizationCheckContextWithUserId authContext) {
        authContext.check(ProfileReadRole.of(profileId));
        final ProfileAttributesConfiguration visibleAttrConfig = getVisibleAttributesConfiguration(profileId, authContext);
        return _profileReadWriteDataService.getProfileSection(profileId, ImmutableSet.of(sectionName), visibleAttrConfig)
                .get(sectionName);
    }

    /**
     * Deletes, at the given order index, only the attributes the caller may see and write, and
     * returns the number of deleted entries; the event is posted only when something was deleted.
     */
    @Override
    public int deleteVisibleAndWritableProfileBlockAttributes(final ProfileId profileId, final String sectionName, final int orderIndex, final AuthorizationContext authCtx) {
        authCtx.check(profileId, StaticAction.PERSON_EDIT);
        final ProfileAttributesConfiguration visibleAttributesConfiguration = getVisibleAttributesConfiguration(profileId, authCtx);
        final int deletedEntries = _profileReadWriteDataService.deleteVisibleAndWritableProfileBlockAttributes(
                profileId, sectionName, visibleAttributesConfiguration, orderIndex);
        if (deletedEntries > 0) {
            _eventBus.post(new ProfileAttributesChangedEvent(profileId.asPersonId()));
        }
        return deletedEntries;
    }

    /**
     * Read permission for all requested profiles is checked in one call before any data is loaded;
     * sections are then grouped per profile id.
     */
    @Override
    public ImmutableListMultimap<ProfileId, ProfileSection> getVisibleSections(final Set<ProfileId> ids, final AuthorizationCheckContext authCtx) {
        authCtx.check(ids.stream().map(ProfileReadRole::of).collect(ImmutableSet.toImmutableSet()));
        final ImmutableMap<ProfileId, ProfileAttributesConfiguration> attributesConfigurations = getVisibleAttributesConfigurations(ids, authCtx);
        // The data service receives the per-profile configurations and loads for each profile only
        // what its configuration allows.
        final ImmutableMap<ProfileId, ProfileAttributes> profileAttributesByProfileId = _profileReadWriteDataService.getProfileAttributesByProfileId(attributesConfigurations);
        final ImmutableListMultimap.Builder<ProfileId, ProfileSection> builder = ImmutableListMultimap.builder();
        for (final Map.Entry<ProfileId, ProfileAttributes> entry : profileAttributesByProfileId.entrySet()) {
            builder.putAll(entry.getKey(), entry.getValue().getSections());
        }
        return builder.build();
    }

    /**
     * For server-side use: it skips the per-profile read check and evaluates visibility as a
     * generic logged-in user, then keeps the attributes whose configuration satisfies the
     * predicate.
     */
    @Override
    public ImmutableListMultimap<ProfileId, ProfileAttribute> getVisibleAttributesForInternalUseOnly(final Set<ProfileId> ids,
                                                                                                     final Predicate<ProfileAttributeConfiguration> filterPredicate) {
        final AuthorizationCheckContext loggedInAuthContext = _authorizationContextProvider
                .getAuthorizationCheckContextForRoles(ImmutableSet.of(StaticPredefinedRole.LOGGED_IN));

        final ImmutableMap<ProfileId, ProfileAttributesConfiguration> attributesConfigurations = getVisibleAttributesConfigurations(ids, loggedInAuthContext);
        // Delegates to the shared loader; the difference from getVisibleAttributes lies only in
        // the context used and the missing read check.
        return getVisibleAttributesWithoutProfileReadRoleCheck(filterPredicate, attributesConfigurations);
    }

    /**
     * Same as the internal variant, but with the caller's context and a read-permission check for
     * every id first.
     */
    @Override
    public ImmutableListMultimap<ProfileId, ProfileAttribute> getVisibleAttributes(final Set<ProfileId> ids,
            final Predicate<ProfileAttributeConfiguration> filterPredicate, final AuthorizationCheckContext authCtx) {
        authCtx.check(ids.stream().map(ProfileReadRole::of).collect(ImmutableSet.toImmutableSet()));
        final ImmutableMap<ProfileId, ProfileAttributesConfiguration> attributesConfigurations = getVisibleAttributesConfigurations(ids, authCtx);
        return getVisibleAttributesWithoutProfileReadRoleCheck(filterPredicate, attributesConfigurations);
    }

    /**
     * Flattens all blocks of all sections per profile and keeps the attributes the predicate
     * accepts. getAttributeByName can yield null (other callers test for it), so the predicate
     * must handle a null configuration.
     */
    private ImmutableListMultimap<ProfileId, ProfileAttribute> getVisibleAttributesWithoutProfileReadRoleCheck(final Predicate<ProfileAttributeConfiguration> filterPredicate,
            final ImmutableMap<ProfileId, ProfileAttributesConfiguration> visibleAttributesConfigurations) {
        final ImmutableMap<ProfileId, ProfileAttributes> profileAttributesByProfileId = _profileReadWriteDataService.getProfileAttributesByProfileId(visibleAttributesConfigurations);
        final ImmutableListMultimap.Builder<ProfileId, ProfileAttribute> builder = ImmutableListMultimap.builder();
        for (final Map.Entry<ProfileId, ProfileAttributes> entry : profileAttributesByProfileId.entrySet()) {
            // A profile with no mapped configuration falls back to the empty one, whose lookups
            // find nothing.
            final ProfileAttributesConfiguration config =
                    MoreObjects.firstNonNull(visibleAttributesConfigurations.get(entry.getKey()), EMPTY_ATTRIBUTES_CONFIGURATION);
            for (final ProfileSection section : entry.getValue().getSections()) {
                for (final ProfileAttributeBlock attributeBlock : section.getAttributeBlocks()) {
                    for (final ProfileAttribute attribute : attributeBlock.getAttributes()) {
                        if (filterPredicate.apply(config.getAttributeByName(attribute.getName()))) {
                            builder.put(entry.getKey(), attribute);
                        }
                    }
                }
            }
        }
        return builder.build();
    }

    /**
     * Delegates entirely to the role service, including its authorization checks.
     */
    @Override
    public void savePersonRoles(final ProfileId profileId, final Set<PersonRole> newRoles, final AuthorizationCheckContext authCtx) {
        _personRoleService.savePersonRoles(profileId.asPersonId(), newRoles, authCtx);
    }

    /**
     * Requires edit permission; it passes whether the caller edits their own profile and then
     * returns the rebuilt profile. A null rebuilt profile, when the person is no longer found,
     * becomes a ServiceException.
     */
    @Override
    public Profile updateProfileNameSettings(
            final ProfileId profileId,
            final NameSettings profileData,
            final SearchAuthorizationCheckContext authContext) throws ValidatableException {
        authContext.check(profileId, StaticAction.PERSON_EDIT);
        final PersonId personId = profileId.asPersonId();

        // The boolean tells the person service whether the caller's user id equals the edited
        // person's id.
        _personService.updateNameSettings(personId, new NameSettingsBean(personId, profileData),
                authContext.getUserId().equals(personId));

        final Profile profile = getProfileById(profileId, authContext);
        if (profile != null) {
            return profile;
        }

        throw new ServiceException();
    }

    /**
     * Personal data requires edit permission even for reading. A missing time zone is replaced by
     * the configured default, as in getProfileById.
     */
    @Override
    public ProfilePersonalData getProfilePersonalData(final ProfileId profileId, final AuthorizationContext authContext)
            throws PermissionDeniedException, InvalidIdServiceException {
        authContext.check(profileId, StaticAction.PERSON_EDIT);
        // Uses the not-null lookup, so an unknown person fails here rather than producing a null
        // result.
        final DBPerson person = _personService.getPersonByIdNotNull(profileId.asPersonId());
        return new ProfilePersonalData(
                person.getBirthday(),
                person.getBirthdayVisibility(),
                MoreObjects.firstNonNull(person.getTimeZone(), _settings.getDefaultTimeZone()));
    }

    @Override
    public ProfilePersonalData saveProfilePersonalData(
            final ProfileId profileId,
            final ProfilePersonalData profilePersonal,
            final AuthorizationContext authContext) throws PermissionDeniedException, InvalidIdServiceException, ValidatableException {
        authContext.check(profileId, StaticAction.PERSON_EDIT);
        // The command is applied by the person service to the stored person; birthday, time zone
        // and birthday visibility are overwritten together, so null values clear them.
        final PersonUpdateCommand command = new PersonUpdateCommand() {
            @Override
            public DBPerson execute(final DBPerson p) {
                final Date birthday = profilePersonal.getBirthday();
                // A submitted birthday is wrapped as a date without time zone; null clears it.
                p.setBirthday(birthday != null ? new DateWithoutTimezone(birthday) : null);
                p.setTimeZone(profilePersonal.getTimezone());
                p.setBirthdayVisibility(profilePersonal.getBirthdayVisibility());
                return p;
            }
        };
        // Saving through the person service with GENERATE_FEED_MESSAGE makes the change produce a
        // feed message.
        _personService.savePerson(profileId.asPersonId(), command, PersonService.FeedMessageControl.GENERATE_FEED_MESSAGE);
        // Re-reads after saving so the result shows the stored state, including the time zone
        // default fallback.
        return this.getProfilePersonalData(profileId, authContext);
    }
}
