/*
 * Builds teaser, badge, details and popup models for people, keyed by PersonId, and splits each
 * batch by whether the current viewer may read each profile. getPersonTeaserForUser is the shared
 * path for the teaser, badge and details lookups. It asks the authorization context which profile
 * read roles pass and hands the readable profile items to a factory's createFull. Every other
 * entry becomes a placeholder that carries only a name and the deleted, active and blocked flags.
 * Each factory subclass chooses the model type and adds extra data, such as permitted actions,
 * visible components, badge fields or chat permission. Popup models skip the factories and combine
 * action checks, badge fields and chat permission directly.
 */
package de.braretix.onx.profile.business.impl;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.BadgeFieldType;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.person.business.FriendsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.person.shared.model.PersonDetailsModel;
import de.braretix.onx.person.shared.model.PersonFullBadgeModel;
import de.braretix.onx.person.shared.model.PersonFullDetailsModel;
import de.braretix.onx.person.shared.model.PersonFullTeaserModel;
import de.braretix.onx.person.shared.model.PersonPlaceholderBadgeModel;
import de.braretix.onx.person.shared.model.PersonPlaceholderDetailsModel;
import de.braretix.onx.person.shared.model.PersonPlaceholderTeaserModel;
import de.braretix.onx.person.shared.model.PersonPopupModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.permission.client.model.Role;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ProfileTeaserServiceImpl implements ProfileTeaserService {
    /**
     * Actions checked for each readable profile when a details model is built; the subset the
     * viewer may perform is stored on the model through setMay.
     */
    private static final ImmutableSet<? extends Action> PROFILE_CHECK_ACTIONS = ImmutableSet.of(StaticAction.PERSON_ADD_CONTACT,
            StaticAction.PERSON_REMOVE_CONTACT, StaticAction.PERSON_REMOVE_INVITATION, StaticAction.PERSON_EDIT,
            StaticAction.PERSON_DELETE, StaticAction.ADMIN_PERSON_DELETE_WITHOUT_PASSWORD, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS,
            StaticAction.PERSON_BLOCK, StaticAction.PERSON_ACTIVATE);

    private final PersonService _personService;
    private final I18nService _i18nService;
    /**
     * The constructor does not set these three services; they are set later by field injection.
     */
    @Autowired
    private ProfileService _profileService;
    @Autowired
    private AuthorizationContextProvider _authContextProvider;
    @Autowired
    private FriendsService _friendsService;

    @Autowired
    public ProfileTeaserServiceImpl(PersonService personService, I18nService i18nService) {
        _personService = personService;
        _i18nService = i18nService;
    }

    @Override
    public PersonTeaserModel getPersonTeaserById(PersonId personId, AuthorizationCheckContextWithLocale authCtx) {
        DBPerson person = _personService.getPersonById(personId);
        // Returns null when no person exists for the id, instead of building a placeholder.
        return person == null ? null : getPersonTeaserModelByDBPerson(person, authCtx);
    }

    @Override
    public PersonTeaserModel getPersonTeaserByIdNonnull(PersonId personId, AuthorizationCheckContextWithLocale authCtx) {
        // Relies on getPersonByIdNotNull for the missing case, so this variant never returns null
        // for an unknown id.
        return getPersonTeaserModelByDBPerson(_personService.getPersonByIdNotNull(personId), authCtx);
    }

    @Override
    public ImmutableMap<PersonId, PersonTeaserModel> getPersonTeasersByIds(Set<PersonId> personIds,
            AuthorizationCheckContextWithLocale authorizationContext) {
        // Passing false gives unreadable, non-deleted people the generic secret-item name rather
        // than their real name.
        return getPersonTeaserForUser(_personService.getProfileItemsByPersonIds(personIds), false, authorizationContext,
                new PersonTeaserModelFactory());
    }

    @Override
    public ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserForUserWithFullNames(Set<PersonId> personIds,
            AuthorizationCheckContextWithLocale authorizationContext) {
        // Passing true gives unreadable, non-deleted people a placeholder that shows their actual
        // full name.
        return getPersonTeaserForUser(_personService.getProfileItemsByPersonIds(personIds), true, authorizationContext,
                new PersonTeaserModelFactory());
    }

    @Override
    public ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserModelsByDBPersons(ImmutableMap<PersonId, ProfileItem> persons,
            AuthorizationCheckContextWithLocale authorizationContext) {
        // Works on profile items that are already loaded, so only ids present in the given map
        // appear in the result.
        return getPersonTeaserForUser(persons, false, authorizationContext, new PersonTeaserModelFactory());
    }

    /**
     * The factory decides the concrete model type T, while this method decides which people get
     * full models and which get placeholders.
     */
    @Nonnull
    private <T extends PersonTeaserModel> ImmutableMap<PersonId, T> getPersonTeaserForUser(
            ImmutableMap<PersonId, ProfileItem> profiles,
            boolean containFullNameForNotVisibleProfiles, AuthorizationCheckContextWithLocale authorizationContext,
            AbstractPersonTeaserFactory<T, ?> resultFactory) {
        // The keys are wrapped as ProfileReadRoles, and filterRoles keeps the profile ids whose
        // read role the viewer holds.
        ImmutableSet<ProfileId> visibleProfileIds = authorizationContext.filterRoles(
                profiles.keySet().stream().map(ProfileReadRole::of).collect(ImmutableSet.toImmutableSet()));

        final ImmutableMap.Builder<PersonId, T> resultBuilder = ImmutableMap.builder();
        // The filter result holds ProfileIds, so each PersonId key is converted with asProfileId
        // before the membership test.
        final Predicate<PersonId> visiblePredicate = Predicates.compose(Predicates.in(visibleProfileIds), PersonId::asProfileId);
        // createFull only ever sees the readable entries. Maps.filterKeys returns a live view, so
        // nothing is copied until the builder reads it.
        Map<PersonId, T> fullTeasers =
                (Map<PersonId, T>) resultFactory.createFull(Maps.filterKeys(profiles, visiblePredicate));
        resultBuilder.putAll(fullTeasers);
        // This predicate is the exact complement of the readable one, so no key reaches the
        // builder twice; ImmutableMap.Builder.build rejects duplicate keys.
        final Map<PersonId, ProfileItem> invisible = Maps.filterKeys(profiles, Predicates.not(visiblePredicate));
        // Placeholder names are resolved in the viewer's locale.
        final BasicConstants constants = _i18nService.createProxy(BasicConstants.class, authorizationContext.getLocale());
        resultBuilder.putAll(Maps.transformValues(invisible, (profileItem) -> {
            if (profileItem == null) {
                return null;
            }
            DBPerson person = profileItem.getPerson();
            String teaserName = getNameForInvisiblePerson(person, constants, containFullNameForNotVisibleProfiles);
            // Placeholders keep the id and the status flags but none of the person's other data.
            return resultFactory.createPlaceholder(person.getId(), teaserName, person.isDeleted(), person.isActive(), person.isBlocked());
        }));
        return resultBuilder.build();
    }

    @Nonnull
    private String getNameForInvisiblePerson(DBPerson person, BasicConstants constants, boolean returnActualName) {
        // Checked before the name flag, so a deleted person shows the deleted-user text even when
        // full names were requested. For example, with returnActualName true and isDeleted true,
        // the result is constants.deletedUser().
        if (person.isDeleted()) {
            return constants.deletedUser();
        }
        return returnActualName ? person.getFullName() : constants.secretItem();
    }

    @Override
    public PersonTeaserModel getPersonTeaserModelByDBPerson(DBPerson db, AuthorizationCheckContextWithLocale authorizationContext) {
        // Wraps the single person in a one-entry map and goes through the batch path, then picks
        // that person's entry by id.
        return getPersonTeaserModelsByDBPersons(_personService.getProfileItemsForPersons(ImmutableMap.of(db.getId(), db)),
                authorizationContext).get(db.getId());
    }

    @Override
    public ImmutableMap<PersonId, PersonBadgeModel> getPersonBadgesByIds(Set<PersonId> personIds,
            AuthorizationCheckContextWithUserId authorizationContext) {
        // The badge factory receives the context so that it can look up badge fields for the
        // readable people.
        return getPersonTeaserForUser(_personService.getProfileItemsByPersonIds(personIds), false, authorizationContext,
                new PersonBadgeModelFactory(authorizationContext));
    }

    @Override
    public PersonDetailsModel getPersonDetailsModelById(PersonId personId,
            SearchAuthorizationCheckContext authorizationContext) throws InvalidIDException {
        ProfileItem profile = _personService.getProfileItemByPersonId(personId);
        // Deleted people are rejected here, before any authorization check, so this lookup never
        // returns a deleted-user placeholder. An unreadable living person still gets a placeholder
        // details model with the secret-item name.
        if (profile == null || profile.getPerson().isDeleted()) {
            throw new InvalidIDException(personId);
        }
        return InvalidIDException.check(personId, getPersonTeaserForUser(ImmutableMap.of(personId, profile), false, authorizationContext,
                new PersonDetailsModelFactory(authorizationContext)).get(personId));
    }

    @Override
    public ImmutableMap<PersonId, PersonPopupModel> getPersonPopupModelsByIds(ImmutableSet<PersonId> personIds,
            ImmutableSet<? extends Action> requiredActions,
            AuthorizationCheckContextWithUserId authorizationContext) {
        // The authorization check works on profile ids, so the person ids are converted first.
        ImmutableSet<ProfileId> profileIds = FluentIterable.from(personIds).transform(PersonId.AS_PROFILE_ID).toSet();
        ImmutableSetMultimap<Optional<ProfileId>, Action> maysById =
                authorizationContext.mayByIds(profileIds, requiredActions);
        ImmutableListMultimap<PersonId, BadgeField> visibleProfileBadgeFieldsById =
                getVisibleProfileBadgeFields(personIds, authorizationContext);
        Map<PersonId, ProfileItem> profileItems = _personService.getProfileItemsByPersonIds(personIds);
        // Only ids that have a profile item get an entry here.
        ImmutableMap<PersonId, Boolean> mayChatWithPersons = getUserMayChatWithPersons(authorizationContext, profileItems);
        ImmutableMap.Builder<PersonId, PersonPopupModel> builder = ImmutableMap.builder();
        for (PersonId personId : personIds) {
            // ImmutableSetMultimap.get returns an empty set for an id with no permitted actions,
            // never null.
            ImmutableSet<Action> mays = maysById.get(Optional.of(personId.asProfileId()));
            ImmutableList<BadgeField> visibleDynamicAttributes = visibleProfileBadgeFieldsById.get(personId);
            Boolean mayChatWith = mayChatWithPersons.get(personId);
            builder.put(personId,
                    new PersonPopupModel(mays, visibleDynamicAttributes, mayChatWith != null && mayChatWith));
        }
        return builder.build();
    }

    @Override
    public ImmutableListMultimap<PersonId, BadgeField> getVisibleProfileBadgeFields(Set<PersonId> personIds,
            AuthorizationCheckContextWithUserId authCtx) {
        // Attributes are fetched only for profiles that pass the read-role check.
        ImmutableSet<ProfileId> filteredIds = authCtx.filterRoles(
                personIds.stream().map(ProfileReadRole::of).collect(ImmutableSet.toImmutableSet()));

        // Only attributes whose configuration marks them as visible on the badge are requested.
        ImmutableListMultimap<ProfileId, ProfileAttribute> profileAttributes =
                _profileService.getVisibleAttributes(filteredIds,
                        ProfileAttributeConfiguration::isVisibleOnBadgeNullSafe, authCtx);

        // Tracks which attribute names were already emitted for each profile, so that repeated
        // names collapse to the first one.
        Multimap<ProfileId, String> presentBadgeFields = HashMultimap.create();
        ImmutableListMultimap.Builder<PersonId, BadgeField> result = ImmutableListMultimap.builder();
        for (Map.Entry<ProfileId, ProfileAttribute> entry : profileAttributes.entries()) {
            ProfileId profileId = entry.getKey();
            ProfileAttribute attribute = entry.getValue();
            // Skips attributes with no values, and any later attribute that reuses a name already
            // emitted for the same profile. For example, Dept=[A], Dept=[B] and Phone=[] give a
            // single field, Dept with [A].
            if (attribute.getValues().isEmpty() || presentBadgeFields.get(profileId).contains(attribute.getName())) {
                continue;
            }
            // Results are keyed back by PersonId because callers index by person.
            result.put(profileId.asPersonId(), new BadgeField(attribute.getName(),
                    getBadgeFieldType(attribute), attribute.getValues()));
            presentBadgeFields.put(profileId, attribute.getName());
        }
        return result.build();
    }

    @Nonnull
    private BadgeFieldType getBadgeFieldType(ProfileAttribute attribute) {
        // Check-radio and select attributes both map to SELECT_VALUES, tree selects map to
        // TREE_SELECT_VALUES, and every other type falls back to plain VALUES.
        switch (attribute.getType()) {
            case CHECKRADIO:
            case SELECT:
                return BadgeFieldType.SELECT_VALUES;
            case TREE_SELECT:
                return BadgeFieldType.TREE_SELECT_VALUES;
            default:
                return BadgeFieldType.VALUES;
        }
    }

    @Nonnull
    private ImmutableMap<PersonId, Boolean> getUserMayChatWithPersons(AuthorizationCheckContextWithUserId authContext,
            Map<PersonId, ProfileItem> profileItemMap) {
        ImmutableMap.Builder<PersonId, Boolean> result = ImmutableMap.builder();
        // A single permission check covers the whole batch; the item role is scoped to the
        // viewer's tenant id.
        boolean mayCreateOnToOneChat =
                authContext.may(Role.itemRole("CHAT_CREATE_ONE_TO_ONE",
                        "APP,chat_" + authContext.getTenantId().getId().toString()));
        for (PersonId personId : profileItemMap.keySet()) {
            // Each entry is true only when the permission holds and the user id, compared with
            // equals, does not match that person id.
            result.put(personId, mayCreateOnToOneChat && !authContext.getUserId().equals(personId));
        }
        return result.build();
    }

    /**
     * T is the model type returned to callers, and FT is the full-model type that fillTeaserBase
     * fills.
     */
    private static abstract class AbstractPersonTeaserFactory<T extends PersonTeaserModel, FT extends PersonFullTeaserModel> {
        /**
         * Copies the base person fields shared by every full model; the subclasses then add their
         * own data.
         */
        protected final void fillTeaserBase(@Nonnull DBPerson dbPerson, @Nonnull FT teaser) {
            teaser.setShortName(dbPerson.getShortName());
            teaser.setFullName(dbPerson.getFullName());
            teaser.setId(dbPerson.getId());
            teaser.setLogo(dbPerson.getImage());
            teaser.setActive(dbPerson.isActive());
            teaser.setLanguageId(dbPerson.getLanguageId());
            teaser.setBlocked(dbPerson.isBlocked());
            teaser.setDeleted(dbPerson.isDeleted());

            teaser.setFirstname(dbPerson.getFirstName());
            teaser.setLastname(dbPerson.getLastName());
        }

        /**
         * Builds the model for a person the viewer may not read, from the name and flags chosen in
         * getPersonTeaserForUser.
         */
        @Nonnull
        abstract T createPlaceholder(@Nonnull PersonId personId, @Nonnull String teaserName,
                boolean deleted, boolean active, boolean blocked);

        /**
         * Receives only the readable entries and must return the full models keyed by the same
         * person ids.
         */
        @Nonnull
        abstract Map<PersonId, FT> createFull(@Nonnull Map<PersonId, ProfileItem> profiles);
    }

    /**
     * Static because the plain teaser needs no outer services, only the person's base fields.
     */
    private static class PersonTeaserModelFactory extends AbstractPersonTeaserFactory<PersonTeaserModel, PersonFullTeaserModel> {
        @Override
        PersonTeaserModel createPlaceholder(final PersonId id, final String secretProfile, final boolean deleted,
                boolean active, boolean blocked) {
            return new PersonPlaceholderTeaserModel(id, secretProfile, deleted, active, blocked);
        }

        @Override
        Map<PersonId, PersonFullTeaserModel> createFull(Map<PersonId, ProfileItem> persons) {
            // Maps.transformValues is lazy, so each model is built when getPersonTeaserForUser
            // copies the view into its builder.
            return Maps.transformValues(persons, new NullPermeableFunction<ProfileItem, PersonFullTeaserModel>() {
                @Override
                protected PersonFullTeaserModel applySafe(ProfileItem input) {
                    PersonFullTeaserModel result = new PersonFullTeaserModel();
                    fillTeaserBase(input.getPerson(), result);
                    return result;
                }
            });
        }
    }

    /**
     * An inner class, because it uses the outer person and friends services and
     * getUserMayChatWithPersons.
     */
    private class PersonDetailsModelFactory extends AbstractPersonTeaserFactory<PersonDetailsModel, PersonFullDetailsModel> {
        private final SearchAuthorizationCheckContext _authorizationContext;

        PersonDetailsModelFactory(@Nonnull SearchAuthorizationCheckContext authorizationContext) {
            _authorizationContext = authorizationContext;
        }

        @Override
        public Map<PersonId, PersonFullDetailsModel> createFull(Map<PersonId, ProfileItem> profiles) {
            // The early return skips the authorization, component and chat lookups when no profile
            // is readable.
            if (profiles.isEmpty()) {
                return ImmutableMap.of();
            }
            Iterable<ProfileId> profileIds = Iterables.transform(profiles.keySet(), PersonId.AS_PROFILE_ID);
            // The action checks, visible components and chat permission are loaded once for the
            // whole batch, before the per-person transform runs.
            final ImmutableSetMultimap<Optional<ProfileId>, Action> may =
                    _authorizationContext.mayByIds(profileIds, PROFILE_CHECK_ACTIONS);
            final ImmutableTable<PersonId, ComponentType, ComponentModel> visibleComponents =
                    _personService.getVisibleComponents(profiles, _authorizationContext);
            final ImmutableMap<PersonId, Boolean> mayChatWithPersons = getUserMayChatWithPersons(_authorizationContext, profiles);

            return Maps.transformValues(profiles, (profileItem) -> {
                if (profileItem == null) {
                    return null;
                }
                PersonFullDetailsModel result = new PersonFullDetailsModel();
                final DBPerson person = profileItem.getPerson();
                fillTeaserBase(person, result);

                PersonId personId = person.getId();
                final ProfileId profileId = personId.asProfileId();
                result.setMay(may.get(Optional.of(profileId)));

                // Makes a separate friends-service call for each person, to check whether that
                // person has invited the current user.
                result.setInvitationPending(_friendsService.hasInvited(personId, _authorizationContext.getUserId()));
                result.setComponents(ImmutableList.copyOf(visibleComponents.row(personId).values()));

                result.setOtherUserDoNotSeeAllComponents(false);
                // Evaluated over every component in the table, not only this person's row; on the
                // single-person details path the two are the same.
                result.setNotAllComponentIsVisibleForCurrentUser(
                        !Iterables.all(visibleComponents.values(), ComponentModel.IS_VISIBLE_PREDICATE));
                Boolean mayChatWith = mayChatWithPersons.get(personId);
                // A missing chat entry counts as false.
                result.setMayChatWith(mayChatWith != null && mayChatWith);

                return result;
            });
        }

        @Override
        PersonDetailsModel createPlaceholder(PersonId id, String secretProfile, boolean deleted, boolean active,
                boolean blocked) {
            return new PersonPlaceholderDetailsModel(id, secretProfile, deleted, active, blocked);
        }
    }

    private class PersonBadgeModelFactory extends AbstractPersonTeaserFactory<PersonBadgeModel, PersonFullBadgeModel> {
        private final AuthorizationCheckContextWithUserId _authorizationContext;

        PersonBadgeModelFactory(@Nonnull AuthorizationCheckContextWithUserId authorizationContext) {
            _authorizationContext = authorizationContext;
        }

        @Override
        Map<PersonId, PersonFullBadgeModel> createFull(Map<PersonId, ProfileItem> persons) {
            // The early return skips the badge field lookup when no profile is readable.
            if (persons.isEmpty()) {
                return ImmutableMap.of();
            }
            // The keys are converted to profile ids and back to person ids, giving an immutable
            // set for the badge field lookup.
            Iterable<ProfileId> profileIds = Iterables.transform(persons.keySet(), PersonId.AS_PROFILE_ID);
            final ImmutableSet<PersonId> visibleDynamicAttributePersonIds =
                    ImmutableSet.copyOf(Iterables.transform(profileIds, ProfileId.TO_PERSON_ID));
            final ImmutableListMultimap<PersonId, BadgeField> visibleProfileBadgeFields =
                    getVisibleProfileBadgeFields(visibleDynamicAttributePersonIds, _authorizationContext);

            return Maps.transformValues(persons, (profileItem) -> {
                if (profileItem == null) {
                    return null;
                }
                PersonFullBadgeModel result = new PersonFullBadgeModel();
                final DBPerson person = profileItem.getPerson();
                fillTeaserBase(person, result);
                // A person with no visible badge fields gets an empty list from the multimap, not
                // null.
                result.setVisibleFields(visibleProfileBadgeFields.get(person.getId()));
                return result;
            });
        }

        @Override
        PersonBadgeModel createPlaceholder(PersonId id, String secretProfile, boolean deleted, boolean active, boolean blocked) {
            return new PersonPlaceholderBadgeModel(id, secretProfile, deleted, active, blocked);
        }
    }
}
