/*
 * Contract for building person display models (teasers, badges, popups, details and badge fields)
 * keyed by PersonId. Batch methods take a set of ids and return an immutable map or multimap.
 * Single teaser lookups come in two forms: one that may return null and one that declares an
 * exception instead. The context type follows the model: locale-aware contexts for teasers,
 * user-id contexts for badges, popups and badge fields, and a search context for details.
 */
package de.braretix.onx.profile.business;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.person.shared.model.PersonDetailsModel;
import de.braretix.onx.person.shared.model.PersonPopupModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.server.model.ProfileItem;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ProfileTeaserService {

    @Nonnull
    ImmutableMap<PersonId, PersonTeaserModel> getPersonTeasersByIds(Set<PersonId> personIds,
            AuthorizationCheckContextWithLocale authorizationContext);

    @Nonnull
    ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserForUserWithFullNames(Set<PersonId> personIds,
            AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * May return null; getPersonTeaserByIdNonnull below is the variant that declares
     * InvalidIdServiceException instead of allowing null.
     */
    @CheckForNull
    PersonTeaserModel getPersonTeaserById(PersonId personId, AuthorizationCheckContextWithLocale authorizationContext);

    @Nonnull
    PersonTeaserModel getPersonTeaserByIdNonnull(PersonId personId, AuthorizationCheckContextWithLocale authorizationContext) throws InvalidIdServiceException;

    /**
     * Builds a teaser from an already loaded DBPerson rather than from an id.
     */
    @Nonnull
    PersonTeaserModel getPersonTeaserModelByDBPerson(DBPerson dbPerson, AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * Batch counterpart that takes ProfileItem values keyed by PersonId.
     */
    @Nonnull
    ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserModelsByDBPersons(
            ImmutableMap<PersonId, ProfileItem> profileItems, AuthorizationCheckContextWithLocale authorizationContext);

    @Nonnull
    ImmutableMap<PersonId, PersonBadgeModel> getPersonBadgesByIds(Set<PersonId> personIds,
            AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * Declares InvalidIDException, a different exception type from the InvalidIdServiceException
     * used by the teaser lookup.
     */
    @Nonnull
    PersonDetailsModel getPersonDetailsModelById(PersonId personId,
            SearchAuthorizationCheckContext authorizationContext) throws InvalidIDException;

    /**
     * The wildcard lets callers pass a set of any Action subtype.
     */
    @Nonnull
    ImmutableMap<PersonId, PersonPopupModel> getPersonPopupModelsByIds(final ImmutableSet<PersonId> personIds,
            final ImmutableSet<? extends Action> actions, AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * A multimap allows several badge fields per person.
     */
    @Nonnull
    ImmutableListMultimap<PersonId, BadgeField> getVisibleProfileBadgeFields(Set<PersonId> personIds, AuthorizationCheckContextWithUserId authorizationContext);
}
