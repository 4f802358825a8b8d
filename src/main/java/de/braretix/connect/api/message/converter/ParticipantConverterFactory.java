package de.braretix.connect.api.message.converter;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.message.model.Participant;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts persons to conversation participants, exposing the profile image only where the caller
 * may read the profile.
 */
@Component
@ParametersAreNonnullByDefault
public class ParticipantConverterFactory {

    @Autowired
    private UrlService _urlService;
    @Autowired
    private PersonService _personService;

    /**
     * allowedToSeeProfileIds affects only the two image fields; names and deleted, active and
     * blocked flags are always copied.
     */
    @Nonnull
    public Function<DBPerson, Participant> converter(ImmutableSet<ProfileId> allowedToSeeProfileIds) {
        return new NullPermeableFunction<DBPerson, Participant>() {
            @Override
            protected Participant applySafe(DBPerson dbPerson) {
                String imageUrl = getProfileImageOrDefault(dbPerson, allowedToSeeProfileIds);
                String imageUrlPattern = getProfileImageOrDefaultPattern(dbPerson, allowedToSeeProfileIds);
                return Participant.fromDB(
                        dbPerson.getId().asProfileId(),
                        dbPerson.getFullName(),
                        dbPerson.getFirstName(),
                        dbPerson.getLastName(),
                        imageUrl,
                        imageUrlPattern,
                        dbPerson.isDeleted(),
                        dbPerson.isActive(),
                        dbPerson.isBlocked());
            }
        };
    }

    /**
     * For a person outside the allowed set, the stored image is not passed on; the URL is whatever
     * UrlService returns for a null image.
     */
    @CheckForNull
    private String getProfileImageOrDefault(DBPerson dbPerson, ImmutableSet<ProfileId> allowedToSeeProfileIds) {
        if (allowedToSeeProfileIds.contains(dbPerson.getId().asProfileId())) {
            return _urlService.getUserImageUrl(dbPerson.getImage());
        }

        return _urlService.getUserImageUrl(null);
    }

    /**
     * Must use the same check as getProfileImageOrDefault, so that the URL and the URL pattern
     * never disagree about showing the image.
     */
    @CheckForNull
    private String getProfileImageOrDefaultPattern(DBPerson dbPerson, ImmutableSet<ProfileId> allowedToSeeProfileIds) {
        if (allowedToSeeProfileIds.contains(dbPerson.getId().asProfileId())) {
            return _urlService.getUserImageUrlPattern(dbPerson.getImage());
        }

        return _urlService.getUserImageUrlPattern(null);
    }

    @Nonnull
    public ImmutableMap<ProfileId, Participant> loadParticipantsForConversations(
            Iterable<Conversation> conversations,
            AuthorizationCheckContextWithUserId authContext) {

        // Deleted participants are loaded too, so the conversation converters can resolve them
        // through their forMap lookups.
        ImmutableSet<PersonId> activeParticipantIds = FluentIterable.from(conversations)
            .transformAndConcat(Conversation.TO_PARTICIPANTS)
            .toSet();
        ImmutableSet<PersonId> deletedParticipantIds = FluentIterable.from(conversations)
            .transformAndConcat(Conversation.TO_DELETED_PARTICIPANTS)
            .toSet();

        // The builder drops duplicates, so a person who is active in one conversation and deleted
        // in another is loaded once.
        ImmutableSet<PersonId> participantIds = ImmutableSet.<PersonId>builder()
            .addAll(activeParticipantIds)
            .addAll(deletedParticipantIds)
            .build();

        return loadParticipantsForPersonIds(participantIds, authContext);
    }

    @Nonnull
    public ImmutableMap<ProfileId, Participant> loadParticipantsForPersonIds(ImmutableSet<PersonId> participantIds,
            AuthorizationCheckContextWithUserId authContext) {

        // Only ids for which getPersonsByIds returns a person are converted; any other id gets no
        // entry, which makes the conversation converters throw for it.
        ImmutableMap<PersonId, DBPerson> personsByIds = _personService.getPersonsByIds(participantIds);
        // Read permission is checked once per loaded person via ProfileReadRole; the result is the
        // set of profile ids whose images may be shown.
        ImmutableSet<ProfileId> allowedToSeeProfileIds = authContext.filterRoles(personsByIds.keySet().stream()
                .map(ProfileReadRole::of)
                .collect(ImmutableSet.toImmutableSet()));

        // uniqueIndex throws IllegalArgumentException if two participants share a profile id.
        return FluentIterable.from(personsByIds.values())
            .transform(converter(allowedToSeeProfileIds))
            .uniqueIndex(Participant.TO_PROFILE_ID);
    }
}
