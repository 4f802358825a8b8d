/*
 * REST endpoints under /api/v1/person that read persons, change their activation, roles, blocked
 * state, settings and translation language, and fetch attributes. Path ids arrive as ProfileId and
 * are turned into PersonId with asPersonId before any service call. Each handler receives an
 * authorization context from @AuthorizedContext and passes it to the services. The settings and
 * translation handlers also require the caller to be the person addressed. createPerson and
 * createPersonDetails turn a PersonTeaserModel into API models, and getPersons replaces people the
 * caller may not read with placeholders.
 */
package de.braretix.api.connect.person.controller;

import static com.google.common.base.Strings.nullToEmpty;
import static com.google.common.collect.ImmutableList.toImmutableList;
import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static com.google.common.collect.Iterables.transform;
import static de.braretix.onx.common.shared.model.action.StaticAction.PERSON_BLOCK;
import static de.braretix.onx.common.shared.model.action.StaticAction.PROFILE_GET_ALL_IDS;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.util.stream.Collectors.toUnmodifiableSet;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMap.Builder;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.common.IdCustomEditors;
import de.braretix.api.connect.common.exception.NoSuchElementApiException;
import de.braretix.api.connect.common.exception.ResourceNotVisibleException;
import de.braretix.api.connect.common.exception.ValidationException;
import de.braretix.api.connect.common.model.ListSection;
import de.braretix.api.connect.common.model.ResponseStatus;
import de.braretix.api.connect.person.converter.DBPersonConverterFactory;
import de.braretix.api.connect.person.converter.PersonConverterFactory;
import de.braretix.api.connect.person.model.CurrentPerson;
import de.braretix.api.connect.person.model.Person;
import de.braretix.api.connect.person.model.PersonDetails;
import de.braretix.api.connect.person.model.ProfileAttributes;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.translation.model.TranslationLanguage;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/person")
@Tag(name = "Person")
public class PersonController extends IdCustomEditors {

  private static final Logger LOG = LoggerFactory.getLogger(PersonController.class);

  private final PersonService _personService;
  private final PersonRoleService _personRoleService;
  private final ProfileTeaserService _profileTeaserService;
  private final Settings _settings;
  private final UrlService _urlService;
  private final I18nService _i18nService;
  private final DBPersonConverterFactory _dbPersonConverterFactory;
  private final PersonSettingService _settingService;
  private final ProfileService _profileService;
  private final PersonConverterFactory _personConverterFactory;

  @Autowired
  public PersonController(
      final PersonService personService,
      final PersonRoleService personRoleService,
      final ProfileTeaserService profileTeaserService,
      final Settings settings,
      final UrlService urlService,
      final I18nService i18nService,
      final DBPersonConverterFactory dbPersonConverterFactory,
      final PersonSettingService settingService,
      final ProfileService profileService,
      final PersonConverterFactory personConverterFactory) {
    _personService = personService;
    _personRoleService = personRoleService;
    _profileTeaserService = profileTeaserService;
    _settings = settings;
    _urlService = urlService;
    _i18nService = i18nService;
    _dbPersonConverterFactory = dbPersonConverterFactory;
    _settingService = settingService;
    _profileService = profileService;
    _personConverterFactory = personConverterFactory;
  }

  /**
   * A missing DBPerson raises NoSuchElementApiException. A person who exists but whose teaser is
   * null or not visible raises ResourceNotVisibleException instead, so the two cases stay
   * distinct. The DBPerson is passed on so createPerson can add the email when the caller is
   * allowed to see it.
   */
  @RequestMapping(value = "/{personId}", method = RequestMethod.GET)
  @Operation(description = "Fetches a single person.")
  public PersonDetails getPersonDetails(
      @PathVariable("personId") final ProfileId profileId,
      @AuthorizedContext final AuthorizationCheckContextWithLocale authContext,
      @RequestParam(value = "fields", required = false) @Nullable final String userFields) {
    final PersonId personId = profileId.asPersonId();
    final DBPerson dbPerson = _personService.getPersonById(personId);
    if (dbPerson == null) {
      throw new NoSuchElementApiException();
    }
    final PersonTeaserModel person =
        _profileTeaserService.getPersonTeaserModelByDBPerson(dbPerson, authContext);
    if (person != null && person.isVisible()) {
      LOG.debug("Returning profile data of person id " + personId);
      return createPersonDetails(person, dbPerson, authContext);
    } else {
      throw new ResourceNotVisibleException();
    }
  }

  /**
   * Request ids are collected into a set, so duplicates collapse into one. The result contains
   * only the values the teaser service returns for those ids, so an id it leaves out produces no
   * entry and no error. The returned set does not keep the request order.
   */
  @PostMapping("/persons")
  @Operation(description = "Fetches details for requested persons.")
  public Set<Person> getPersonsDetails(
      @RequestBody final List<ProfileId> profileIds,
      @AuthorizedContext final AuthorizationCheckContextWithLocale authContext) {

    final Set<PersonId> personIds =
        profileIds.stream().map(ProfileId::asPersonId).collect(toUnmodifiableSet());

    return _profileTeaserService.getPersonTeasersByIds(personIds, authContext).values().stream()
        .map(_personConverterFactory.converter())
        .collect(toUnmodifiableSet());
  }

  /**
   * Only the activation flag of the request body is applied, and its other fields are ignored. A
   * null flag, or one equal to the current state, writes nothing and returns the current person.
   * createPerson gets no DBPerson on this path, so the email is never filled in.
   */
  @RequestMapping(value = "/{personId}", method = RequestMethod.PUT)
  @Operation(
      description =
          "Updates a single person. If the update was successful, but the person is not visible"
              + " anymmore as a result of the update, null is returned.")
  public @Nullable Person updatePerson(
      @PathVariable("personId") final ProfileId profileId,
      @RequestBody final Person person,
      @AuthorizedContext final AuthorizationCheckContextWithLocale authContext) {
    final PersonId personId = profileId.asPersonId();
    final PersonTeaserModel currentPerson =
        _profileTeaserService.getPersonTeaserById(personId, authContext);
    if (currentPerson == null) {
      throw new NoSuchElementApiException();
    }
    Boolean newIsActivated = person.isActivated();
    if (newIsActivated != null && newIsActivated != currentPerson.isActive()) {
      // After a change the teaser is read again, because the new state can hide the person from
      // the caller. In that case null is returned.
      _personService.setAccountActivated(personId, newIsActivated, authContext);
      final PersonTeaserModel updatedPerson =
          _profileTeaserService.getPersonTeaserById(personId, authContext);
      return updatedPerson != null ? createPerson(updatedPerson, null, authContext) : null;
    } else {
      return createPerson(currentPerson, null, authContext);
    }
  }

  /**
   * The person is always the caller, taken from the context's user id. A missing tenant becomes
   * null before it is given to the converter.
   */
  @RequestMapping(value = "/current", method = RequestMethod.GET)
  @Operation(description = "Fetches the current logged in person.")
  public CurrentPerson getLoggedInPersonDetails(
      @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    final PersonId id = authContext.getUserId();
    final DBPerson dbPerson = _personService.getPersonById(id);
    if (dbPerson != null) {
      final TenantId tenantId = authContext.getOptionalTenantId().orElse(null);
      return _dbPersonConverterFactory.converterToCurrentPerson(tenantId).apply(dbPerson);
    }
    throw new NoSuchElementApiException("No person found with id " + id);
  }

  /**
   * When the teaser has no language id, the configured default language is used. The email is set
   * only when the caller may use PROFILE_GET_ALL_IDS and a DBPerson was supplied. Callers that
   * pass null therefore never expose it.
   */
  private Person createPerson(
      final PersonTeaserModel person,
      @Nullable final DBPerson dbPerson,
      final AuthorizationCheckContextWithLocale authContext) {
    final String language = person.getLanguageId();
    final PersonId personId = person.getId();
    final Person result = new Person(
        personId.asProfileId(),
        person.getFullName(),
        person.getFirstname(),
        person.getLastname(),
        _urlService.getUserImageUrl(person.getLogo()),
        _urlService.getUserImageUrlPattern(person.getLogo()),
        language == null ? _settings.defaultLanguage() : language,
        null,
        true,
        person.isActive(),
        person.isBlocked(),
        person.isDeleted());

    if (authContext.may(PROFILE_GET_ALL_IDS) && dbPerson != null) {
      result.setEmail(dbPerson.getEmail());
    }
    return result;
  }

  /**
   * mayChatWith is false only when the person shown is the caller. A null name becomes "" through
   * nullToEmpty.
   */
  private PersonDetails createPersonDetails(
      final PersonTeaserModel personTeaser,
      @Nullable final DBPerson dbPerson,
      final AuthorizationCheckContextWithLocale authContext) {

    final Person person = createPerson(personTeaser, dbPerson, authContext);

    final boolean mayChatWith =
        !authContext.asAuthorizationContext().getUserId().asProfileId().equals(person.getId());
    return new PersonDetails(
        person.getId(),
        nullToEmpty(person.getName()),
        person.getFirstname(),
        person.getLastname(),
        person.getImageUrl(),
        person.getImageUrlPattern(),
        person.getLanguage(),
        person.getActiveComponentTypes(),
        person.isVisible(),
        person.isActivated(),
        person.isBlocked(),
        person.isDeleted(),
        mayChatWith);
  }

  /**
   * Every role name is mapped through PersonRole.valueOf before savePersonRoles runs, so a name
   * that fails to map stops the call before any role is saved. Repeated names collapse into a
   * single role in the set.
   */
  @RequestMapping(value = "/{personId}/roles", method = RequestMethod.POST)
  @Operation(
      description =
          "Sets a list of roles for a user. " + "Assigns new roles for the specified person "
              + "and will override the existing ones. " + "To delete all roles, "
              + "the role array must be empty.")
  public ResponseStatus setRoles(
      @PathVariable("personId") final ProfileId profileId,
      @RequestBody final String[] roles,
      @AuthorizedContext final AuthorizationCheckContext authContext) {
    _personRoleService.savePersonRoles(
        profileId.asPersonId(),
        Stream.of(roles).map(PersonRole::valueOf).collect(toImmutableSet()),
        authContext);
    return ResponseStatus.SUCCESS;
  }

  /**
   * Role names are converted the same way as in setRoles, but the service adds them instead of
   * replacing the existing roles.
   */
  @RequestMapping(value = "/{personId}/roles", method = RequestMethod.PUT)
  @Operation(
      description =
          "Adds a list of roles for a user. " + "Adds new roles for the specified person "
              + "and keeps the existing ones.")
  public ResponseStatus addRoles(
      @PathVariable("personId") final ProfileId profileId,
      @RequestBody final String[] roles,
      @AuthorizedContext final AuthorizationCheckContext authContext) {
    _personRoleService.addPersonRoles(
        profileId.asPersonId(),
        Stream.of(roles).map(PersonRole::valueOf).collect(toImmutableSet()),
        authContext);
    return ResponseStatus.SUCCESS;
  }

  @RequestMapping(value = "/{personId}/block", method = RequestMethod.PUT)
  @Operation(description = "Blocks a person.")
  public ResponseStatus blockPerson(
      @PathVariable("personId") final ProfileId profileId,
      @AuthorizedContext final AuthorizationCheckContext authContext)
      throws ValidationException {
    updatePersonBlockedStatus(profileId, authContext, true);
    return ResponseStatus.SUCCESS;
  }

  @RequestMapping(value = "/{personId}/unblock", method = RequestMethod.PUT)
  @Operation(description = "Unblocks a person.")
  public ResponseStatus unblockPerson(
      @PathVariable("personId") final ProfileId profileId,
      @AuthorizedContext final AuthorizationCheckContext authContext)
      throws ValidationException {
    updatePersonBlockedStatus(profileId, authContext, false);
    return ResponseStatus.SUCCESS;
  }

  /**
   * The PERSON_BLOCK check on this profile comes first, so nothing is written without permission.
   * Validation failures from the service are rebuilt into ValidationException as a map from each
   * error key to the set of its message keys. For example, key k with two errors carrying m1 and
   * m1 becomes k → {m1}.
   */
  private void updatePersonBlockedStatus(
      final ProfileId profileId,
      final AuthorizationCheckContext authContext,
      final boolean blocked)
      throws ValidationException {
    authContext.check(profileId, PERSON_BLOCK);
    try {
      _personService.setPersonBlocked(profileId.asPersonId(), blocked, authContext);
    } catch (final ValidatableException e) {
      final Builder<String, ImmutableSet<String>> errors = ImmutableMap.builder();
      for (final Entry<String, Collection<ValidationError>> err : e.getErrors().entrySet()) {
        errors.put(
            err.getKey(),
            ImmutableSet.copyOf(transform(err.getValue(), ValidationError.GET_MESSAGE_KEY)));
      }
      throw new ValidationException(errors.build());
    }
  }

  /**
   * Requires PROFILE_GET_ALL_IDS. The total counts all users, or only active ones, whatever the
   * caller may read. The page holds exactly one entry per id from getAllPersonIds, in the same
   * order. With ids [p1, p2, p3] and read access to p1 and p3, the result is [p1, placeholder,
   * p3], and the total stays unchanged.
   */
  @RequestMapping(value = "", method = RequestMethod.GET)
  @Operation(description = "Fetches a list of persons.")
  public ListSection<Person> getPersons(
      @RequestParam(value = "offset", defaultValue = "0") final int offset,
      @RequestParam(value = "limit", defaultValue = "50") final int limit,
      @RequestParam(value = "onlyActive", defaultValue = "false") final boolean onlyActive,
      @AuthorizedContext final AuthorizationCheckContext authContext) {
    authContext.check(PROFILE_GET_ALL_IDS);
    final int totalNumberOfUsers =
        onlyActive ? _personService.getActiveUserCount() : _personService.getTotalUserCount();

    final List<PersonId> personIds = _personService.getAllPersonIds(onlyActive, offset, limit);
    final ImmutableSet<ProfileId> authorizedProfileIds =
        authContext.filterRoles(
            personIds.stream().map(ProfileReadRole::of).collect(toImmutableSet()));
    // DBPersons are loaded only for ids that passed filterRoles. An id that the caller may not
    // read, or that the service does not return, is absent from this map.
    final Map<PersonId, DBPerson> authorizedDBPersons =
        _personService.getPersonsByIds(
            FluentIterable.from(authorizedProfileIds).transform(ProfileId.TO_PERSON_ID).toSet());
    // The placeholder text is looked up in the default language from Settings, not in the caller's
    // language.
    final String secretItem =
        _i18nService.createProxy(BasicConstants.class, _settings.defaultLanguage()).secretItem();

    final Function<DBPerson, Person> converter = _dbPersonConverterFactory.converterToPerson();

    // persons the caller may not read are replaced by a placeholder
    final ImmutableList<Person> persons =
        personIds.stream()
            .map(
                personId -> {
                  // The map is keyed by PersonId because its ids were converted with
                  // ProfileId.TO_PERSON_ID, which lets the page's PersonIds be looked up directly.
                  final DBPerson dbPerson = authorizedDBPersons.get(personId);
                  if (dbPerson != null) {
                    return converter.apply(dbPerson);
                  } else {
                    return createPlaceholder(personId, secretItem);
                  }
                })
            .collect(toImmutableList());

    return new ListSection<>(persons, totalNumberOfUsers);
  }

  /**
   * The placeholder text fills both the second and the fourth argument. The remaining values are
   * null, and the four flags are fixed, so a placeholder reveals only the id.
   */
  private Person createPlaceholder(final PersonId personId, final String placeholderString) {
    return new Person(
        personId.asProfileId(),
        placeholderString,
        null,
        placeholderString,
        null,
        null,
        null,
        null,
        false,
        FALSE,
        TRUE,
        false);
  }

  /**
   * Only the person themselves may read the settings, and isLoggedInUser throws before the service
   * is reached.
   */
  @RequestMapping(value = "/{personId}/settings", method = RequestMethod.GET)
  @Operation(
      description =
          "Get user settings. At the moment only the owner of the settings is allowed to request the"
              + " settings")
  public ImmutableMap<String, String> getUserSetting(
      @PathVariable("personId") final ProfileId id,
      @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    isLoggedInUser(id, authContext);

    return _settingService.getRawSettings(id.asPersonId());
  }

  /**
   * The same owner check guards the write. The map returned is whatever setRawSettings returns.
   */
  @RequestMapping(value = "/{personId}/settings", method = RequestMethod.PUT)
  @Operation(
      description =
          "Update user settings. Null values as config value are ignored."
              + " At the moment only the owner of the settings is allowed to change them.")
  public ImmutableMap<String, String> updateUserSetting(
      @PathVariable("personId") final ProfileId id,
      @RequestBody final ImmutableMap<String, String> settings,
      @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    isLoggedInUser(id, authContext);

    return _settingService.setRawSettings(id.asPersonId(), settings);
  }

  /**
   * Returns nothing. It throws PermissionDeniedException when the caller's user id differs from
   * the given id, so callers use it as a guard before reading or writing.
   */
  private static void isLoggedInUser(final PersonId id, final AuthorizationCheckContextWithUserId authContext) {
    if (!authContext.getUserId().equals(id)) {
      throw new PermissionDeniedException();
    }
  }

  /**
   * Converts the profile id so the comparison happens between PersonIds.
   */
  private static void isLoggedInUser(final ProfileId id, final AuthorizationCheckContextWithUserId authContext) {
    isLoggedInUser(id.asPersonId(), authContext);
  }

  /**
   * The business ProfileAttributes is written with its full name because the API class of the same
   * simple name is imported. A null result from the service becomes NoSuchElementApiException.
   */
  @RequestMapping(value = "/{personId}/attributes", method = RequestMethod.GET)
  @Operation(description = "Fetches the attributes of a person.")
  public ProfileAttributes getAttributes(
      @PathVariable("personId") final ProfileId profileId,
      @AuthorizedContext final AuthorizationCheckContext authContext) {
    final de.braretix.onx.profile.model.ProfileAttributes profileAttributes =
        _profileService.getVisibleAttributesById(profileId, authContext);
    if (profileAttributes == null) {
      throw new NoSuchElementApiException();
    }
    return ProfileAttributes.FROM_BUSINESS_MODEL.apply(profileAttributes);
  }

  /**
   * translationLanguage is optional and is passed to the setting service unchanged, including when
   * it is null. The owner check runs first.
   */
  @RequestMapping(value = "/{personId}/translationLanguage", method = RequestMethod.PUT)
  @Operation(description = "Updates translation language of a person.")
  public void updateTranslationLanguage(
      @PathVariable("personId") final ProfileId profileId,
      @RequestParam(value = "translationLanguage", required = false)
          final TranslationLanguage translationLanguage,
      @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    isLoggedInUser(profileId, authContext);
    _settingService.setTranslationLanguage(profileId.asPersonId(), translationLanguage);
  }
}
