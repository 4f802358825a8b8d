/*
 * Service-level OAuth token operations built on the read and write data services. Counts are
 * passed straight to the cached read service. Deletes first fetch a person's tokens, optionally
 * keep only those from given clients, collect their access token ids and remove them in one call
 * to the write service. Event-bus subscribers run the same delete when a person is blocked or
 * deactivated.
 */
package de.braretix.onx.security.oauth.business.impl;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimaps;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.events.PersonBlockedStatusChangedEvent;
import de.braretix.onx.events.PersonDeactivatedEvent;
import de.braretix.onx.security.oauth.business.OAuthTokenReadDataService;
import de.braretix.onx.security.oauth.business.OAuthTokenService;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.business.server.model.OAuthToken;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class OAuthTokenServiceImpl implements ServerEventHandler, OAuthTokenService {
    private static final Logger LOG = LoggerFactory.getLogger(OAuthTokenServiceImpl.class);

    private final OAuthTokenReadDataService _tokenReadDataService;
    private final OAuthTokenWriteDataService _tokenWriteDataService;

    @Autowired
    public OAuthTokenServiceImpl(final OAuthTokenReadDataService tokenReadDataService,
            final OAuthTokenWriteDataService tokenWriteDataService) {
        _tokenReadDataService = tokenReadDataService;
        _tokenWriteDataService = tokenWriteDataService;
    }

    @Nonnull
    private ImmutableSet<PersonId> getPersonIds(final Iterable<? extends GlobalId> parentIds) {
        // Keeps only ProfileId elements and maps each to its person id; other GlobalId types are
        // dropped.
        return FluentIterable.from(parentIds).filter(ProfileId.class).transform(ProfileId.TO_PERSON_ID).toSet();
    }

    @Nonnull
    private FluentIterable<OAuthToken> getToken(final ImmutableSet<PersonId> personIds) {
        // filterKeys keeps only entries of the requested persons, and null tokens are dropped
        // before callers iterate.
        return FluentIterable
                .from(Multimaps.filterKeys(_tokenReadDataService.getTokensByPersonId(personIds),
                        Predicates.in(personIds)).values())
                .filter(Predicates.notNull());
    }

    @Nonnull
    private FluentIterable<OAuthToken> getToken(final PersonId personId) {
        final ImmutableSet<PersonId> personIds = ImmutableSet.of(personId);
        return getToken(personIds);
    }

    @Nonnull
    private FluentIterable<OAuthToken> getToken(final PersonId personId, final Set<OAuthClientId> clientIds) {
        // Narrows the person's tokens to those whose client is in clientIds.
        return getToken(personId).filter(new OAuthToken.IsFromClientFilter(clientIds));
    }

    private void deleteToken(final FluentIterable<OAuthToken> tokenIterable) {
        // An empty token list leads to a call with an empty id set; the boolean result of the
        // removal is ignored.
        _tokenWriteDataService
                .removeTokensByAccessTokenId(tokenIterable.transform(OAuthToken.TO_ACCESS_TOKEN_ID).toSet());
    }

    @Override
    public long countAccessTokensByPersonId(final PersonId personId) {
        return _tokenReadDataService.countToken(personId);
    }

    @Override
    public void deleteAccessTokensByPersonId(final PersonId personId) {
        deleteToken(getToken(personId));
    }

    @Override
    public long countAccessTokensByPersonIdWithClientId(final PersonId personId,
            final Set<OAuthClientId> clientIds) {
        return _tokenReadDataService.countToken(personId, clientIds);
    }

    @Override
    public void deleteAccessTokensByPersonIdWithClientId(final PersonId personId,
            final Set<OAuthClientId> clientIds) {
        deleteToken(getToken(personId, clientIds));
    }

    @Subscribe
    public void onPersonWasBlocked(final PersonBlockedStatusChangedEvent event) {
        // Only a change to blocked deletes tokens; unblocking leaves them untouched.
        if (event.isBlocked()) {
            try {
                deleteAccessTokensByPersonId(event.getPersonId());
            } catch (final InvalidIdServiceException iise) {
                LOG.error("Can't cleanup oauth token for blocked person, no username is resolvable", iise);
            }
        }
    }

    @Subscribe
    public void onPersonWasDeactivated(final PersonDeactivatedEvent event) {
        // Deactivation always deletes all of the person's tokens, with the same logging on
        // InvalidIdServiceException as for blocking.
        try {
            deleteAccessTokensByPersonId(event.getPersonId());
        } catch (final InvalidIdServiceException iise) {
            LOG.error("Can't cleanup oauth token for deactivated person, no username is resolvable", iise);
        }
    }
}
