/*
 * Registers new people and creates their accounts. Each registration entry point validates a
 * RegistrationModel and then calls registerNewUser, which builds and saves a DBPerson, adds it to
 * a tenant, publishes the events collected during the save, subscribes the person to public
 * entities, stores profile attributes and decides the account status. The status is ready for
 * login, blocked, or inactive with an activation mail sent. ValidatableException failures become a
 * RegistrationValidationException keyed by field name, while BackendException and runtime failures
 * are logged and rethrown as Spring's TransactionSystemException. The class also lists the fields
 * a registration form needs, resends activation mails and checks whether an email is already
 * taken.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.account.business.VerificationCodeService;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.business.LanguageService;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.common.business.BackendException;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityInvitationWorkflowService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWorkflowService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.like.integration.persistence.LikeDAO;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.mail.business.ActivationLinkMailService;
import de.braretix.onx.mail.business.RegistrationMailService;
import de.braretix.onx.person.business.PasswordResetCodeGenerator;
import de.braretix.onx.person.business.PasswordResetRequestService;
import de.braretix.onx.person.business.PersonInsertCommand;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonValidator;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationFields;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.person.business.util.RegistrationFieldUtil;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.presentation.shared.model.StaticRegistrationAttribute;
import de.braretix.onx.person.shared.model.PasswordResetRequest;
import de.braretix.onx.person.shared.model.RegistrationResult;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.Profile;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileValidationErrorMessage;
import de.braretix.onx.profile.model.ProfileValidationException;
import de.braretix.onx.security.service.JucoPasswordEncoder;
import de.braretix.onx.tenant.business.PersonTenantService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionSystemException;

@Service("registrationService")
public class RegistrationServiceImpl implements RegistrationService {

    /**
     * Lifetime of the password reset code sent after registration; the expiry is the injected
     * clock's current time plus one day.
     */
    private static final Duration REGISTRATION_PASSWORD_RESET_CODE_LIFETIME = Duration.ofDays(1);

    private static final Logger LOG = LoggerFactory.getLogger(RegistrationServiceImpl.class);

    @Autowired
    private Settings _settings;

    @Autowired
    private PersonService _personService;

    @Autowired
    private VerificationCodeService _verificationCodeService;

    @Autowired
    private EntityService _entityService;

    @Autowired
    private EntityMemberService _entityMemberService;

    @Autowired
    private JCEventBus _eventBus;

    @Autowired
    private EntityMemberWorkflowService _entityMemberWorkflowService;

    @Autowired
    private EntityInvitationWorkflowService _entityInvitationService;

    @Autowired
    private AuthorizationContextProvider _authorizationContextProvider;

    @Autowired
    private PersonValidator _personValidator;

    @Autowired
    private LanguageService _languageService;

    @Autowired
    private EntityChildrenService _entityChildrenService;

    @Autowired
    private ActivationLinkMailService _activateLinkMailService;

    @Autowired
    private RegistrationMailService _registrationMailService;

    @Autowired
    private PasswordResetCodeGenerator _resetCodeGenerator;

    @Autowired
    private ProfileService _profileService;

    @Autowired
    private JucoPasswordEncoder _passwordEncoder;

    @Autowired
    private PersonTenantService _personTenantService;

    @Autowired
    private ConfigService _configService;

    @Autowired
    private TenantService _tenantService;

    @Autowired
    private Clock _clock;

    @Autowired
    private PasswordResetRequestService _passwordResetRequestService;

    @Autowired
    private EntityDAO _entityDao;

    @Autowired
    private LikeDAO _likeDao;

    /**
     * Self-registration path: the whole model is validated before anything is saved, autoActivated
     * is false so activation depends on the opt-in setting, and the tenant is taken from the model
     * itself.
     */
    @Override
    @Nonnull
    public RegistrationResult register(@Nonnull final RegistrationModel registrationModel,
            @Nullable final String language) throws RegistrationValidationException {
        validate(registrationModel);

        try {
            return registerNewUser(registrationModel, language, false, registrationModel.getTenantId());
        } catch (ValidatableException e) {
            // Field errors raised while saving are converted into the same field-to-message-key
            // form that validate produces.
            throw toRegistrationValidationException(e);
        } catch (BackendException | RuntimeException e) {
            LOG.error("Backend error occured while inserting new user during registration. Rolling back.", e);
            // Checked backend errors and runtime errors are both surfaced as a
            // TransactionSystemException after logging, so callers only see
            // RegistrationValidationException or this runtime exception.
            throw new TransactionSystemException(e.getMessage());
        }
    }

    @Nonnull
    private RegistrationValidationException toRegistrationValidationException(@Nonnull final ValidatableException e) {
        final ImmutableListMultimap.Builder<String, String> errorMessages = ImmutableListMultimap.builder();
        for (final Map.Entry<String, Collection<ValidationError>> errors : e.getErrors().entrySet()) {
            final Stream<String> messages = errors.getValue().stream().map(error -> error.getMessage().getKey());
            // The method reference turns the one-shot stream into an Iterable, which putAll
            // iterates exactly once.
            errorMessages.putAll(errors.getKey(), messages::iterator);
        }

        return new RegistrationValidationException(errorMessages.build());
    }

    /**
     * Reloads the person and returns after a warning if it is missing; the reset request is
     * registered only when the mail service reports success, so no code is stored for a mail that
     * failed.
     */
    private void sendPasswordResetMail(@Nonnull final PersonId personId) {
        final DBPerson person = _personService.getPersonById(personId);
        if (person == null) {
            LOG.warn("Could not resolve person {}. Skipping to send email for registration.", personId);
            return;
        }
        // For example, a clock reading of 10:00 gives a code valid until 10:00 the following day.
        final LocalDateTime resetCodeExpiry = LocalDateTime.now(_clock).plus(REGISTRATION_PASSWORD_RESET_CODE_LIFETIME);
        final PasswordResetRequest resetRequest = _resetCodeGenerator.generatePasswordResetRequest(personId,
                resetCodeExpiry);
        final boolean mailSentSuccessfully =
                _registrationMailService.sendSuccessfulRegistrationEmail(person, resetRequest.getResetPath());
        if (mailSentSuccessfully) {
            _passwordResetRequestService.registerPasswordResetRequest(resetRequest);
        }
    }

    /**
     * Skips the profile service entirely for an empty map; otherwise saves under the new person's
     * own authorization context and maps profile validation codes to field names.
     */
    private void saveProfileAttributes(@Nonnull final PersonId id,
            @Nonnull final ImmutableMap<String, ProfileAttributeBlock> profileAttributes)
            throws RegistrationValidationException {
        if (!profileAttributes.isEmpty()) {
            try {
                _profileService.saveProfileAttributeBlocksFromRegistration(id.asProfileId(), profileAttributes,
                        _authorizationContextProvider.getAuthorizationContextForUser(id));
            } catch (final ProfileValidationException e) {
                throw new RegistrationValidationException(
                        ImmutableListMultimap.copyOf(transformProfileValidationErrors(e.getValidationErrors())));
            }
        }
    }

    /**
     * Shared by all three registration entry points; the order of steps matters because later
     * steps rely on the saved person id and on tenant membership.
     */
    @Nonnull
    private RegistrationResult registerNewUser(@Nonnull final RegistrationModel registrationModel,
            @Nullable final String language, final boolean autoActivated, final TenantId tenantId)
            throws RegistrationValidationException, ValidatableException, BackendException {
        final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

        // An auto-activated caller always yields an active account; otherwise the account is
        // active only when opt-in activation is disabled, so with opt-in enabled register returns
        // ACCOUNT_INACTIVE.
        final boolean setActive = autoActivated || !_settings.isActivationViaOptInEnabled();
        // Must happen before saving because createDBPerson copies the tenant id from the model.
        registrationModel.setTenantId(tenantId);
        final DBPerson newPerson = saveRegisteredUser(registrationModel, language, setActive, eventCollector);
        final PersonId personId = newPerson.getId();
        final EntityId entityId = registrationModel.getEntityId();
        // Tenant membership is added and waited on before the collected events are published, so
        // event handlers run after this step completes.
        _personTenantService.addPersonToTenant(personId, tenantId).waitForOffsets();
        // Events raised while saving the person were only collected; they are published here,
        // after the save and tenant assignment.
        eventCollector.fireEvents(_eventBus);

        createEntitySubscriptions(tenantId, personId);
        saveProfileAttributes(personId, registrationModel.getProfileAttributes());
        final RegistrationResult.AccountStatus resultStatus = updateAccountStatus(newPerson, entityId, setActive);

        return new RegistrationResult(personId, resultStatus);
    }

    /**
     * Does nothing when person import is enabled; otherwise loads each entity in the tenant's
     * subscription map, one lookup per entity, and subscribes the new person only to entities
     * visible to all persons, using SUBSCRIBED state.
     */
    private void createEntitySubscriptions(@Nonnull final TenantId tenantId, @Nonnull final PersonId personId) {
        if (_settings.isImportPersonsEnabled()) {
            return;
        }
        final ImmutableMap<EntityId, SubscriptionType> entitiesBySubscriptionType =
                _entityDao.getEntitySubscriptionsByTenantId(tenantId);
        final ImmutableSetMultimap.Builder<ItemId, SubscriptionType> subscriptionsBuilder =
                ImmutableSetMultimap.builder();
        entitiesBySubscriptionType.forEach((id, subscriptionType) -> {
            final DBEntity dbEntity = _entityDao.getEntityById(id);
            boolean entityIsPublic = _entityService.visibleForAllPersons(dbEntity);
            if (entityIsPublic) {
                subscriptionsBuilder.put(id, subscriptionType);
            }
        });
        _likeDao.insertSubscriptionsForPerson(subscriptionsBuilder.build(), SubscriptionState.SUBSCRIBED, personId);
    }

    /**
     * An active account is blocked right away if the setting requires it, otherwise it is ready
     * for login; an inactive account receives an activation mail for the given entity and stays
     * inactive.
     */
    @Nonnull
    private RegistrationResult.AccountStatus updateAccountStatus(@Nonnull final DBPerson newPerson,
            @Nullable final EntityId entityId, final boolean setActive) throws ValidatableException {

        if (setActive) {
            if (_settings.isBlockUserAfterRegistrationEnabled()) {
                // Blocking runs with the everything-allowed context, because no caller
                // authorization context is passed down into this method.
                _personService.setPersonBlocked(newPerson.getId(), true, EverythingAllowedAuthorizationCheckContext.INSTANCE);
                return RegistrationResult.AccountStatus.ACCOUNT_BLOCKED;
            }

            return RegistrationResult.AccountStatus.READY_FOR_LOGIN;
        }

        final DBEntity entity = _entityService.getById(entityId);
        _activateLinkMailService.sendActivationLinkMail(newPerson, entity, generateActivationLink(newPerson));
        return RegistrationResult.AccountStatus.ACCOUNT_INACTIVE;
    }

    /**
     * Wraps the prepared person in an insert command that ignores its argument and returns that
     * person. The save generates a feed message and collects events instead of firing them, and
     * the assigned id is written back onto the returned object.
     */
    @Nonnull
    protected DBPerson saveRegisteredUser(@Nonnull final RegistrationModel registrationModel,
            @Nullable final String languageCode,
            final boolean activated, final ServerEventCollector eventCollector) throws ValidatableException {

        final DBPerson dbPerson = createDBPerson(registrationModel, languageCode, activated);
        final PersonInsertCommand command = new PersonInsertCommand() {

            @Override
            public DBPerson execute(final DBPerson object) {
                return dbPerson;
            }
        };

        final PersonId savedUserId =
                _personService.savePerson(null, command, PersonService.FeedMessageControl.GENERATE_FEED_MESSAGE,
                        eventCollector);
        dbPerson.setId(savedUserId);
        return dbPerson;
    }

    /**
     * Builds a relative path from a fresh activation code; for example, the code "abc" gives
     * "/activateAccount/abc".
     */
    @Override
    public String generateActivationLink(final DBPerson p) {
        final String code = _verificationCodeService.generateUserActivationCodeForId(p.getId());
        return "/activateAccount/" + code;
    }

    @Nonnull
    protected DBPerson createDBPerson(@Nonnull final RegistrationModel registrationModel,
            @Nullable final String languageCode,
            final boolean activated) {
        final DBPerson result = new DBPerson();

        result.setTitle(registrationModel.getTitle());
        result.setBirthday(registrationModel.getBirthday());
        result.setFirstName(registrationModel.getFirstname());
        result.setLastName(registrationModel.getLastname());
        result.setEmail(Strings.nullToEmpty(registrationModel.getEmail()).trim().toLowerCase());
        // The requested language is used only if it is one of the available codes; a null or
        // unknown code falls back to the configured default.
        if (languageCode != null && _languageService.getAvailableLanguageCode().contains(languageCode)) {
            result.setLanguageId(languageCode);
        } else {
            result.setLanguageId(_settings.defaultLanguage());
        }
        result.setTermsAccepted(registrationModel.isTermsAccepted());
        result.setPasswordHash(_passwordEncoder.encode(Strings.nullToEmpty(registrationModel.getPassword())));
        result.setActive(activated);
        result.setAdditionalTitle(registrationModel.getAdditionalTitle());
        result.setTenantId(registrationModel.getTenantId());
        return result;
    }

    /**
     * Runs both static-field and profile-attribute validation before throwing, so the caller
     * receives every error at once, static ones as message keys and profile ones as codes, all
     * under their field names.
     */
    private void validate(@Nonnull final RegistrationModel registrationModel)
            throws RegistrationValidationException {
        final ImmutableListMultimap<String, ValidationError> staticValidationErrors =
                _personValidator.validateStaticRegistrationFields(registrationModel);
        final ImmutableListMultimap<String, ProfileValidationErrorMessage> profileAttributeValidationErrors =
                _profileService.validateRegistrationProfileAttributes(registrationModel.getProfileAttributes());

        if (staticValidationErrors.isEmpty() && profileAttributeValidationErrors.isEmpty()) {
            return;
        }

        final ImmutableListMultimap.Builder<String, String> resultBuilder = ImmutableListMultimap.builder();
        resultBuilder.putAll(Multimaps.transformValues(staticValidationErrors,
                error -> error.getMessage().getKey()));
        resultBuilder.putAll(transformProfileValidationErrors(profileAttributeValidationErrors));

        throw new RegistrationValidationException(resultBuilder.build());
    }

    @Nonnull
    private ListMultimap<String, String> transformProfileValidationErrors(
            @Nonnull final ImmutableListMultimap<String, ProfileValidationErrorMessage> profileAttributeValidationErrors) {
        // Returns a lazy view that maps each profile error to its code string; it is copied when
        // added to a builder or passed to copyOf.
        return Multimaps.transformValues(profileAttributeValidationErrors,
                error -> error.getCode().getCode());
    }

    /**
     * Does nothing when opt-in activation is off; an unknown email, an already active person or a
     * blocked person also gets no mail, and no error is raised.
     */
    @Override
    public void requestActivation(final String email) {
        if (!_settings.isActivationViaOptInEnabled()) {
            return;
        }

        final DBPerson person = _personService.getPersonByEmail(email);
        if (person != null && !person.isActive() && !person.isBlocked()) {
            _activateLinkMailService.sendActivationLinkMail(person, generateActivationLink(person));
        }
    }

    /**
     * Collects dynamic profile attribute names with the "person.dynamic." prefix so configured
     * field names can be checked against them. Static fields are kept in order of their last
     * occurrence, so a configuration of [email, firstname, email] yields [firstname, email].
     */
    @Override
    public RegistrationFields getRegistrationFields(final String email) {
        final ProfileAttributesConfiguration profileAttributesCfg =
                _profileService.getAttributesConfigurationForRegistration(null);
        final ImmutableSet<String> allFieldNames =
                FluentIterable.from(profileAttributesCfg.getAllAttributeNames()).transform(name -> "person.dynamic."
                        + name).toSet();
        final List<String> staticAttributes = Lists.newArrayList();
        for (final String field : _personValidator.getRegistrationFields()) {
            if (RegistrationFieldUtil.ALL_STATIC_FIELDS.contains(field)) {
                staticAttributes.remove(field); // first remove if it exists
                staticAttributes.add(field); // then append it at the end
            } else if (!allFieldNames.contains(field)) {
                LOG.warn(
                        "Field '{}' is configured in 'Settings/profile/register/available person fields', but does not exist, ignoring it.",
                        field);
            }
        }
        return new RegistrationFields(createRegistrationStaticAttributes(staticAttributes),
                profileAttributesCfg.getSections(), email);
    }

    /**
     * Maps each static field name to an attribute carrying its required flag and its maximum
     * length; a name without a configured length gets a null length.
     */
    @Nonnull
    private ImmutableList<StaticRegistrationAttribute> createRegistrationStaticAttributes(
            @Nonnull final Iterable<String> staticAttributes) {

        final ImmutableMap<String, Integer> fieldLengths = _personValidator.getFieldLengths();

        return FluentIterable.from(staticAttributes)
                .transform(new NullPermeableFunction<String, StaticRegistrationAttribute>() {
                    @Override
                    protected StaticRegistrationAttribute applySafe(final String input) {
                        return new StaticRegistrationAttribute(input,
                                RegistrationFieldUtil.REQUIRED_STATIC_FIELDS.contains(input),
                                fieldLengths.get(input));
                    }
                }).toList();
    }

    /**
     * Looks up a one-element set and reads this email's entry; an absent key or a null value means
     * the email is not registered.
     */
    @Override
    public boolean isEmailRegistered(final String email) {
        return _personService.isEmailRegistered(ImmutableSet.of(email)).get(email) != null;
    }

    /**
     * Requires MANAGE permission on the caller's tenant, and the new person goes into that tenant
     * rather than the model's. Only static fields are pre-validated; profile attribute errors
     * surface later from saveProfileAttributes. The account is auto-activated with the default
     * language.
     */
    @Override
    public Profile createProfile(final RegistrationModel registrationModel,
            final AuthorizationCheckContextWithUserId authCtx)
            throws RegistrationValidationException, PermissionDeniedException {
        final TenantId tenantId = authCtx.getTenantId();
        authCtx.check(tenantId, StaticPermissionAction.MANAGE);
        final ImmutableListMultimap<String, ValidationError> errors =
                _personValidator.validateStaticRegistrationFields(registrationModel);
        if (!errors.isEmpty()) {
            throw toRegistrationValidationException(new ValidatableException(errors));
        }

        try {
            final RegistrationResult result = registerNewUser(registrationModel, null, true, tenantId);
            // If the profile cannot be loaded with the caller's context, requireNonNull throws a
            // NullPointerException, which the RuntimeException branch turns into a
            // TransactionSystemException.
            return Objects.requireNonNull(_profileService.getProfileById(result.getPersonId().asProfileId(), authCtx));
        } catch (ValidatableException e) {
            throw toRegistrationValidationException(e);
        } catch (BackendException | RuntimeException e) {
            LOG.error("Backend error occured while creating a profile for new user. Rolling back.", e);
            throw new TransactionSystemException(e.getMessage(), e);
        }
    }

    /**
     * Validates only email and password, auto-activates the account in the model's tenant without
     * any permission check, and returns the new profile id.
     */
    @Override
    public ProfileId createProfileWithoutAuthCheck(final RegistrationModel registrationModel)
            throws RegistrationValidationException {
        final ImmutableListMultimap<String, ValidationError> errors =
                _personValidator.validateEmailAndPasswordOnly(registrationModel);
        if (!errors.isEmpty()) {
            throw toRegistrationValidationException(new ValidatableException(errors));
        }

        try {
            final RegistrationResult result =
                    registerNewUser(registrationModel, null, true, registrationModel.getTenantId());
            if (_settings.sendPasswordResetCodeMailAfterRegistration()) {
                // Sent only after the person is fully registered; if the person cannot be
                // reloaded, the helper logs a warning and the id is still returned.
                sendPasswordResetMail(result.getPersonId());
            }
            return result.getPersonId().asProfileId();
        } catch (final ValidatableException e) {
            throw toRegistrationValidationException(e);
        } catch (BackendException | RuntimeException e) {
            LOG.error("Backend error occured while creating a profile for new user. Rolling back.", e);
            throw new TransactionSystemException(e.getMessage(), e);
        }
    }

}
