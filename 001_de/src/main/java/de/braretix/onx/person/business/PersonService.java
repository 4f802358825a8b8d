/*
 * Declares the person operations the rest of the program calls. They load persons singly or in
 * batches, save and delete them, and handle account activation, e-mail changes, notification
 * settings and profile or startpage items. The @ParametersAreNonnullByDefault on the interface
 * makes every parameter non-null unless it is marked @Nullable. Return nullness is declared per
 * method: @CheckForNull lookups make the caller check the result, while @Nonnull methods promise a
 * value. Several operations take an authorization context or a ServerEventCollector that the
 * caller builds and passes in.
 */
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

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface PersonService
{
    /**
     * May return null, so callers must check the result; the variant below gives a non-null path
     * instead.
     */
    @CheckForNull
    DBPerson getPersonById(PersonId id);

    /**
     * Declared non-null; the failure case surfaces as the checked InvalidIdServiceException rather
     * than as a null the caller has to test.
     */
    @Nonnull
    DBPerson getPersonByIdNotNull(PersonId id) throws InvalidIdServiceException;

    /**
     * Batch form of the lookups above, returning an immutable map keyed by the requested ids.
     */
    @Nonnull
    ImmutableMap<PersonId, DBPerson> getPersonsByIds(Set<PersonId> personIds);

    /**
     * The deletes that act for a user take an AuthorizationCheckContextWithUserId, so the acting
     * user's id goes along with the request. deleteDependentPersons instead takes a
     * DeletionContext and a whole set of ids.
     */
    void deleteOwnPerson(AuthorizationCheckContextWithUserId authCtx);

    void deleteOtherPerson(PersonId id, AuthorizationCheckContextWithUserId authCtx);

    void deleteOtherPersonFromAllTenants(PersonId id, AuthorizationCheckContextWithUserId authCtx);

    void deleteDependentPersons(Set<PersonId> personIds, DeletionContext ctx);

    /**
     * A list multimap, so one person can carry several ProfileComponentInfo entries.
     */
    @Nonnull
    ImmutableListMultimap<PersonId, ProfileComponentInfo> getProfileComponentInfos(final Set<PersonId> personIds,
                                                                                   final AuthorizationCheckContext ctx);

    /**
     * Overloaded: without arguments it returns the MultiLangBook, and with a book name it returns
     * a non-null client translation.
     */
    MultiLangBook getRolesTranslation();

    @Nonnull
    PersonRolesClientTranslation getRolesTranslation(String bookName);

    /**
     * Two-valued switch passed to both savePerson overloads in place of a bare boolean, so call
     * sites read by name.
     */
    enum FeedMessageControl
    {
        DONT_GENERATE_FEED_MESSAGE,
        GENERATE_FEED_MESSAGE
    }

    /**
     * newPersonId may be null. The id of the saved person is returned, and validation failures are
     * thrown as ValidatableException.
     */
    PersonId savePerson(@Nullable PersonId newPersonId,
                        PersonCommand cmd,
                        FeedMessageControl generateFeedMessage) throws ValidatableException;

    /**
     * Same as the overload above, with a ServerEventCollector as an extra argument.
     */
    PersonId savePerson(@Nullable PersonId newPersonId,
                        PersonCommand cmd,
                        FeedMessageControl generateFeedMessage,
                        @SuppressWarnings("UnusedParameters") ServerEventCollector serverEventCollector) throws ValidatableException;

    void removeImage(PersonId personId) throws ServiceException, ValidatableException;

    /**
     * Activation can start from a PersonId or from an activation code string. Both forms report
     * through a non-null AccountActivationResult.
     */
    @Nonnull
    AccountActivationResult activateAccountById(PersonId personId);

    void setAccountActivated(PersonId personId, boolean isActivated, AuthorizationCheckContext authCtx);

    @Nonnull
    AccountActivationResult activateAccount(String activationCode);

    void changeLanguageForUser(PersonId personId, String lang);

    boolean activateNewMail(String hexHash);

    @CheckForNull
    DBPerson getPersonByHash(String personHash);

    /**
     * Accepts a null email and may return null. The ...OrNewmail variant below takes a non-null
     * email and declares no nullness for its result.
     */
    @CheckForNull
    DBPerson getPersonByEmail(@Nullable String email);

    DBPerson getPersonByEmailOrNewmail(String email);

    /**
     * Maps e-mail strings to PersonId rather than returning a boolean.
     */
    ImmutableMap<String, PersonId> isEmailRegistered(Set<String> newMails);

    @Nonnull
    DBAccountSettings getAccountSettingsByPersonId(PersonId personId);

    void updateLastLoginDate(PersonId personId, Date lastLoginDate) throws ServiceException;

    void updateEmailOrPasswordInAccountSettings(DBAccountSettings newAccountSettings) throws ValidatableException;

    @Nonnull
    Map<PersonId, EmailNotificationSettingsBean> getEmailNotificationSettingsByPersonIds(Set<PersonId> personIds);

    void saveEmailNotificationSettings(DBEmailNotificationSettings emailNotificationSettingsBean,
                                       boolean ownSettings,
                                       AuthorizationCheckContext authCtx);

    /**
     * Declared to return a non-null code string built from the person id, the hash and the
     * LocalDateTime passed in.
     */
    @Nonnull
    String signedNewMailActivationCode(PersonId personId, String validHexHash, LocalDateTime valid2EpochSeconds);

    /**
     * Paged listing: offset and maxresults select the window, and onlyActive narrows it.
     */
    List<PersonId> getAllPersonIds(boolean onlyActive, int offset, int maxresults);

    boolean isProfileComponentVisible(PersonId personId,
                                      ComponentType type,
                                      AuthorizationCheckContext context);

    ImmutableSet<PersonId> filterPublicProfiles(Iterable<PersonId> personIds,
                                                AuthorizationCheckContext context);

    /**
     * The single lookup accepts a null id and may return null. The two batch forms below return
     * non-null maps, keyed either by requested ids or by persons the caller has already loaded.
     */
    @CheckForNull
    ProfileItem getProfileItemByPersonId(@Nullable PersonId personId);

    @Nonnull
    ImmutableMap<PersonId, ProfileItem> getProfileItemsByPersonIds(final Set<PersonId> personIds);

    @Nonnull
    ImmutableMap<PersonId, ProfileItem> getProfileItemsForPersons(Map<PersonId, DBPerson> personsById);

    @CheckForNull
    StartpageItem getStartpageItemByPersonId(@Nullable PersonId personId);

    void updateImage(PersonId personId, String filename) throws ServiceException;

    boolean isEmailNotificationEnabled(PersonId personId);

    @Nonnull
    ImmutableSet<PersonId> getEmailNotificationEnabledPersons(Set<PersonId> receivers);

    void updateNameSettings(PersonId personId, NameSettings nameSettings, boolean isExtManaged) throws ValidatableException;

    /**
     * @param days Number of days to be included
     * @param from from Date to get til from+days
     * @return ordered personids which have birthdays in the given date range
     */
    @Nonnull
    ImmutableList<PersonId> getUpcommingBirthDays(int days, DateTime from);

    /**
     * Accepts a null id yet is declared to return a non-null TimeZone.
     */
    @Nonnull
    TimeZone getTimeZoneOfUserOrDefault(@Nullable PersonId personId);

    void setPersonBlocked(PersonId personId, boolean blocked, AuthorizationCheckContext ctx) throws ValidatableException;

    /**
     * Both name methods accept a null person and are declared non-null. The second also takes a
     * nullable locale string.
     */
    @Nonnull
    String getAnnotatedName(@Nullable DBPerson dbPerson);

    @Nonnull
    String getAnnotatedNameWithLocale(@Nullable DBPerson dbPerson, @Nullable String localeString);

    @Nonnull List<PersonId> getPersonIdsByRole(List<String> memberRole);

    void acceptTerms(PersonId personId, String termsOfUse);

    @Nonnull String generateLoginCode(PersonId personId);

    /**
     * Each notify method takes the caller's ServerEventCollector, so the notifications go through
     * the collector the caller supplies.
     */
    void notifyPersonActivated(PersonId personId, ServerEventCollector serverEventCollector);

    void notifyPersonDeactivated(PersonId personId, ServerEventCollector serverEventCollector);

    void notifyPersonBlocked(PersonId personId, boolean isBlocked, ServerEventCollector serverEventCollector);

    void notifyPersonDeleted(PersonId id, ServerEventCollector serverEventCollector);

    int getActiveUserCount();

    int getTotalUserCount();

    /**
     * Returns a table: the row is the person, the column the component type, and the cell the
     * ComponentModel. It is built from the given ProfileItem map under the search authorization
     * context.
     */
    @Nonnull
    ImmutableTable<PersonId, ComponentType, ComponentModel> getVisibleComponents(
            Map<PersonId, ProfileItem> personIds,
            SearchAuthorizationCheckContext ctx);

    void setNewEmail(PersonId personId, final String newMail) throws ValidatableException;
}
