package de.braretix.onx.person.business;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.PersonDeletedEvent;
import de.braretix.onx.person.business.attributes.i18n.MultiLangBook;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.person.shared.server.ProfileComponentInfo;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.process.business.model.AccountActivationResult;
import de.braretix.permission.client.kafka.WaitForOffsets;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.jspecify.annotations.Nullable;

/** Business facade for people, their profile, and derived projections. */
public interface PersonService {

    /**
     * Returns null for an unknown id. Use getPersonByIdNotNull where an exception is wanted
     * instead.
     */
    @Nullable DBPerson getPersonById(PersonId personId);

    /** Resolves a person id, mapping unknown ids to an invalid-id service exception. */
    DBPerson getPersonByIdNotNull(PersonId personId) throws InvalidIdServiceException;

    /** Bulk lookup by ids, skipping ids that do not resolve to a person. */
    ImmutableMap<PersonId, DBPerson> getPersonsByIds(Set<PersonId> personIds);

    /**
     * Self-deletion takes the caller's password. Deleting someone else takes the target id and the
     * acting context instead.
     */
    void deleteOwnPerson(AuthorizationCheckContextWithUserId context, String password);

    void deleteOtherPerson(PersonId personIdToDelete, AuthorizationCheckContextWithUserId context);

    /**
     * Needs MANAGE on every tenant of the person besides the global delete permission.
     */
    void deleteOtherPersonFromAllTenants(PersonId personIdToDelete, AuthorizationCheckContextWithUserId context);

    boolean isManagedByScim(final PersonId personId);

    int deleteAllDeactivatedPerson(final AuthorizationCheckContextWithUserId context);

    int getAllDeactivatedPersonCount(final AuthorizationCheckContextWithUserId context);

    /** Deletes deactivated persons whose last activity is older than the given age. */
    void deleteDeactivatedPersonInactiveSince(final TemporalAmount requiredInactivity);

    /** Deletes deactivated persons that are no longer associated with any tenant. */
    void deleteDeactivatedPersonWithoutTenant();

    /** Runs the dependent-person deletion sub-processes once a person has been fully deleted. */
    void deleteDependentPersons(final Set<PersonId> ids, DeletionContext context);

    /**
     * The profile components of each person in config order; missing stored components are
     * created on first read.
     */
    ImmutableListMultimap<PersonId, ProfileComponentInfo> getProfileComponentInfos(Set<PersonId> personIds,
            AuthorizationCheckContext context);

    boolean isProfileComponentVisible(PersonId personId, ComponentType componentType, AuthorizationCheckContext context);

    /** Keeps the persons whose profile the context may read. */
    ImmutableSet<PersonId> filterPublicProfiles(Iterable<PersonId> personIds, AuthorizationCheckContext context);

    /** The visible profile components of the given persons as component models. */
    ImmutableTable<PersonId, ComponentType, ComponentModel> getVisibleComponents(Map<PersonId, ProfileItem> persons,
            SearchAuthorizationCheckContext context);

    MultiLangBook getRolesTranslation();

    PersonRolesClientTranslation getRolesTranslation(final String languageTag);

    /**
     * Passed to savePerson to choose whether the change produces a feed message.
     */
    enum FeedMessageControl {
        DONT_GENERATE_FEED_MESSAGE,
        GENERATE_FEED_MESSAGE
    }

    // BACKEND-CRUD
    // TODO: check permission for fw.person_profile search operation
    /**
     * Stores the searchable person fields and the person as JSON in the profile
     * search table.
     */
    PersonId savePerson(@Nullable PersonId id, PersonCommand personCommand, FeedMessageControl feedMessageControl) throws ValidatableException;

    /** Creates or updates a person, optionally collecting the resulting person-change event. */
    PersonId savePerson(@Nullable PersonId id, PersonCommand personCommand, FeedMessageControl feedMessageControl, ServerEventCollector eventCollector) throws ValidatableException;

    /**
     * Declares both ServiceException and ValidatableException, so callers must handle both.
     */
    void removeImage(PersonId toEditId) throws ServiceException, ValidatableException;

    /**
     * Activates by id. activateAccount does the same through an activation code.
     */
    AccountActivationResult activateAccountById(PersonId id);

    /**
     * Unlike activateAccountById, this takes an authorization context and can also deactivate.
     */
    void setAccountActivated(PersonId id, boolean activated, AuthorizationCheckContext authorizationCheckContext);

    AccountActivationResult activateAccount(String activationCode);

    void changeLanguageForUser(PersonId personId, String target);

    /**
     * The boolean result tells the caller whether the code took effect.
     */
    boolean activateNewMail(String activationCode);

    /**
     * Returns null when no person has this email.
     */
    @Nullable DBPerson getPersonByEmail(final String email);

    /** Returns null when no person has this hashed id. */
    @Nullable DBPerson getPersonByHash(String personHash);

    /** Maps each of the given addresses that belongs to a person to that person. */
    ImmutableMap<String, PersonId> isEmailRegistered(Set<String> emails);

    /**
     * The tenant may be null, and the result is null when nothing matches.
     */
    @Nullable DBPerson getPersonByEmailAndTenant(final String email, final @Nullable TenantId tenantId);

    /**
     * Matches either the current email or the pending new mail, and returns null when neither
     * matches.
     */
    @Nullable DBPerson getPersonByEmailOrNewmail(final String emailOrNewmail);

    @Nullable DBPerson getPersonByEmailOrNewmail(final String emailOrNewmail, final @Nullable TenantId tenantId);

    DBAccountSettings getAccountSettingsByPersonId(final PersonId personId);

    // TODO: check permission for fw.person_profile edit operation
    void updateLastLoginDate(PersonId id, Date lastLoginDate) throws ServiceException;

    /** Persists account settings only when the email or password part changed. */
    void updateEmailOrPasswordInAccountSettings(final DBAccountSettings accountSettings) throws ValidatableException;

    // TODO: may only be visible to office
    Map<PersonId, EmailNotificationSettingsBean> getEmailNotificationSettingsByPersonIds(final Set<PersonId> personIds);

    void disableEmailNotificationsByOneClickUnsubscribeToken(String token);

    /**
     * The twoClicksUnsubscribe flag is passed through together with the authorization context.
     */
    void saveEmailNotificationSettings(DBEmailNotificationSettings emailNotificationSettings, boolean twoClicksUnsubscribe, AuthorizationCheckContext authorizationCheckContext);

    /** Builds a signed activation code binding the person id, new mail and activation timestamp. */
    String signedNewMailActivationCode(PersonId personId, String newEMail, LocalDateTime now);

    ImmutableSet<PersonId> getAllPersonsForTenant(final TenantId tenantId);

    /**
     * Paged: firstResult is the offset and maxResults the page size. onlyActive narrows the result
     * to active persons.
     */
    List<PersonId> getAllPersonIds(final boolean onlyActive, final int firstResult, final int maxResults);

    void cleanupProfileImagesForDeletedUsers();

    /**
     * Accepts a null id and may return null.
     */
    @Nullable ProfileItem getProfileItemByPersonId(final @Nullable PersonId personId);

    /** Bulk lookup of profile items by person. */
    ImmutableMap<PersonId, ProfileItem> getProfileItemsByPersonIds(Set<PersonId> personIds);

    /** Bulk lookup of profile items for the given persons. */
    ImmutableMap<PersonId, ProfileItem> getProfileItemsForPersons(Map<PersonId, DBPerson> personsById);

    /** Accepts a null id and may return null. */
    @Nullable StartpageItem getStartpageItemByPersonId(@Nullable PersonId personId);

    void updateImage(PersonId personId, String newImage) throws ServiceException;

    /** The persons whose birthday falls within the given number of days from the given day. */
    ImmutableList<PersonId> getUpcommingBirthDays(int days, DateTime from);

    boolean isEmailNotificationEnabled(PersonId personId);

    /**
     * Returns the subset of persons that have email notifications enabled.
     */
    ImmutableSet<PersonId> getEmailNotificationEnabledPersons(Set<PersonId> personIds);

    /**
     * Updates the given personId's profile from the given NameSettings.
     *
     * @param personId The person to update the profile for
     * @param ns       The name settings to update
     * @throws ValidatableException If anything goes wrong during persisting the updated profile (e.g. data
     *                              validation). In case of such an exception, no changes are persisted.
     */
    void updateNameSettings(final PersonId personId, NameSettings ns, final boolean updateProfileSearch) throws ValidatableException;

    /**
     * Accepts a null id. The name promises a default time zone when none is found for the user.
     */
    TimeZone getTimeZoneOfUserOrDefault(final @Nullable PersonId personId);

    void setPersonBlocked(final PersonId personId, final boolean blocked, AuthorizationCheckContext authorizationCheckContext) throws ValidatableException;

    /**
     * Accepts a null person.
     */
    String getAnnotatedName(final @Nullable DBPerson person);

    /** Renders a person's display name with activation annotations in the requested locale. */
    String getAnnotatedNameWithLocale(final @Nullable DBPerson person, @Nullable String locale);

    List<PersonId> getPersonIdsByRole(List<String> roleName);

    void acceptTerms(PersonId personId, String termsVersionIdentifier);

    String generateLoginCode(PersonId personId);

    /**
     * The notify methods put their events into the caller's collector, so the events travel with
     * the caller's own change.
     */
    void notifyPersonActivated(PersonId personId, ServerEventCollector eventCollector);

    void notifyPersonDeactivated(PersonId personId, ServerEventCollector eventCollector);

    void notifyPersonBlocked(PersonId personId, boolean isBlocked, ServerEventCollector eventCollector);

    void notifyPersonDeleted(PersonId personId, ServerEventCollector eventCollector);

    int getActiveUserCount();

    int getTotalUserCount();

    void setNewEmail(PersonId personId, String newEMail) throws ValidatableException;

    /** Updates the tenant role collection when a person has been deleted. */
    void onPersonDeleted(PersonDeletedEvent event);

    /**
     * Republishes tenant membership for every person, so the cost grows with the number of
     * persons.
     */
    void republishAllPersonTenants();

    /**
     * Returns a WaitForOffsets for the single person and tenant pair that was published.
     */
    WaitForOffsets publishTenantMembership(PersonId person, TenantId tenant);
}
