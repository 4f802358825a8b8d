/*
 * Serves the REST endpoints that a jabber client needs before and while it connects: connection
 * settings, presence lookups and a chat password for the signed-in user. Each endpoint delegates
 * to the injected XMPP or chat authentication service and only reshapes the result for the
 * response. Profile ids from the request are turned into person ids for the XMPP service, and
 * person ids in its answers are turned back into profile ids. All fields are set once in the
 * constructor, so requests share no mutable state here.
 */
package de.braretix.connect.api.chat.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.chat.model.ChatPassword;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.chat.business.ChatAuthenticationService;
import de.braretix.onx.chat.integration.admin.XmppService;
import de.braretix.onx.chat.shared.model.ChatUserType;
import de.braretix.onx.common.rest.StringLiteral;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * The chat controller provides endpoints needed for a jabber client.
 */
@RestController("chatRestController")
@RequestMapping("${api.root}/v1/chat")
@Api(tags = "Chat")
@ParametersAreNonnullByDefault
public class ChatController {

	/**
	 * Supplies the message distributor JID and the presence data that the endpoints return.
	 */
	private final XmppService _xmppService;

	/**
	 * Issues the chat password handed out by the password endpoint.
	 */
	private final ChatAuthenticationService _chatAuthenticationService;

	/**
	 * Source of the session check interval published in the settings map.
	 */
	private final Settings _settings;

	/**
	 * Taken from the `domain` property and returned unchanged under the "domain" key of the
	 * settings.
	 */
	private final String _jabberDomain;

	/**
	 * Constructor injection makes all four collaborators required, and they are fixed once the
	 * controller is created.
	 */
	@Autowired
	@ParametersAreNonnullByDefault
	public ChatController(final XmppService xmppService, final ChatAuthenticationService chatAuthenticationService, final Settings settings, @Value("${domain}") final String jabberDomain) {
		_xmppService = xmppService;
		_chatAuthenticationService = chatAuthenticationService;
		_settings = settings;
		_jabberDomain = jabberDomain;
	}

	@Nonnull
	@RequestMapping(value = "/settings", method = RequestMethod.GET)
	@ApiOperation(value = "Return the chat settings", authorizations = @Authorization("oauth2"))
	public ImmutableMap<String, Object> getChatSettings() {
		// Guava's builder keeps insertion order and rejects null values, so a null JID string or
		// domain fails the request instead of sending an empty entry.
		final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
		builder.put("domain", _jabberDomain);
		// The JID object is sent as its toString() form, so clients receive a plain string.
		builder.put("messageDistributorJid", _xmppService.getMessageDistributorJid().toString());
		builder.put("sessionCheckInterval", _settings.getSessionCheckIntervalSeconds());
		return builder.build();
	}

	@Nonnull
	@RequestMapping(value = "/{profileId}/presence", method = RequestMethod.GET)
	@ApiOperation(value = "Retrieve the presence status of the given profile", authorizations = @Authorization("oauth2"))
	public StringLiteral getPresenceByUserId(@PathVariable("profileId") final ProfileId profileId,
											 @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
		// The presence enum goes out as its name() wrapped in a StringLiteral, so the body is a
		// single string and not an object.
		return new StringLiteral(_xmppService.getPresenceByUserId(profileId.asPersonId(), authContext).name());
	}

	@Nonnull
	@RequestMapping(value = "/presences", method = RequestMethod.POST)
	@ApiOperation(value = "Retrieve the presence status of the given profiles", authorizations = @Authorization("oauth2"))
	public ImmutableMap<ProfileId, String> getPresences(@RequestBody final Set<ProfileId> profileIds,
														@AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
		// An empty request set returns an empty map at once and never calls the XMPP service.
		if (profileIds.isEmpty()) {
			return ImmutableMap.of();
		}
		// Converting to a set of person ids means distinct profile ids that map to the same person
		// are looked up only once.
		final ImmutableSet<PersonId> personIds = profileIds.stream()
			.map(ProfileId::asPersonId)
			.collect(ImmutableSet.toImmutableSet());
		// The response holds only the entries the service returns, with keys mapped back to
		// profile ids. toImmutableMap throws on a duplicate key, so this depends on each person id
		// mapping to a distinct profile id.
		return _xmppService.getPresencesByUserIds(personIds, authContext).entrySet().stream()
			.collect(ImmutableMap.toImmutableMap(e -> e.getKey().asProfileId(), e -> e.getValue().name()));
	}

	@Nonnull
	@RequestMapping(value = "/password", method = RequestMethod.GET)
	@ApiOperation(value = "Retrieve a short time password to establish a connection with the jabber client", authorizations = @Authorization("oauth2"))
	public ChatPassword getChatPassword(@AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
		// The password is always requested as ChatUserType.USER for the caller's own user id, so a
		// caller cannot obtain one for another account through this endpoint.
		return new ChatPassword(_chatAuthenticationService.getChatPassword(ChatUserType.USER, authContext.getUserId()));
	}
}
