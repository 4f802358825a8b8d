/*
 * Carries out chat-service administration and notification-setting calls as HTTP requests to the
 * chat service's internal API. Its base URL comes from the just-chat-service.internalApi.url
 * property and is put in front of every path. Most operations are POSTs with no body, and a
 * RestClientException from any of them is logged and rethrown as a ServiceException through
 * logAndThrow. checkHealth sends a GET and converts only HTTP status errors; isAvailable turns any
 * exception from it into false. Notification settings send person ids as longs and map them back
 * to PersonId on return.
 */
package de.braretix.onx.chat.business.impl;

import tools.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.common.shared.model.PersonId;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

@Service("chatServiceInternalApiConnector")
@ParametersAreNonnullByDefault
public class ChatServiceInternalApiConnectorImpl implements ChatServiceInternalApiConnector {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ChatServiceInternalApiConnectorImpl.class);
	
	/**
	 * Every appended path begins with a slash, so a base URL ending in one produces a double
	 * slash.
	 */
	private final String _chatServiceInternalApiUrl;
	private final RestOperations _restTemplate;

	@Autowired
	public ChatServiceInternalApiConnectorImpl(@Value("${just-chat-service.internalApi.url}") final String chatServiceInternalApiUrl,
	 @Qualifier("defaultRestTemplate") final RestOperations restTemplate) {

		_chatServiceInternalApiUrl = chatServiceInternalApiUrl;
		_restTemplate = restTemplate;
	}

	@Override
	public void clearAndSyncChatNodes() {
		try {
			// Posts to the same resync endpoint that resyncChatNodes uses; this method sends no
			// separate clearing request.
			_restTemplate.postForLocation(_chatServiceInternalApiUrl + "/xmpp/resyncChatNodes", null);
		} catch (RestClientException e) {
			throw logAndThrow("Failed to resync chat nodes via chat-service internal api.", e);
		}
	}
	
	@Override
	public void resyncChatNodes() {
		try {
			_restTemplate.postForLocation(_chatServiceInternalApiUrl + "/xmpp/resyncChatNodes", null);
		} catch (RestClientException e) {
			throw logAndThrow("Failed to resync chat nodes via chat-service internal api.", e);
		}
	}

	@Override
	public String getVersion() {
		final String version;
		try {
			// The body can come back null, hence the check below. The returned text is trimmed, so
			// surrounding whitespace such as a trailing newline is dropped.
			version = _restTemplate.getForObject(_chatServiceInternalApiUrl + "/version", String.class);
		} catch (RestClientException e) {
			throw logAndThrow("Failed to load chat-service version via chat-service internal api.", e);
		}
		if (version == null) {
			throw new ServiceException("Chat-Service returned no version.");
		}
		return version.trim();
	}

	@Override
	public boolean isAvailable() {
		try {
			// Catching Exception also maps failures that checkHealth lets through, such as
			// connection errors raised as RestClientException, to false.
			checkHealth();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public void publishAllPermissions() {
		try {
			_restTemplate.postForLocation(_chatServiceInternalApiUrl + "/publish/permissions", null);
		} catch (RestClientException e) {
			throw logAndThrow("Failed to publish all chat participants permission via chat-service internal api.", e);
		}
	}

	@Override
	public void reindexAll() {
		try {
			_restTemplate.postForLocation(_chatServiceInternalApiUrl + "/search/reindexAll", null);
		} catch (RestClientException e) {
			throw logAndThrow("Failed to reindex all chats and messages via chat-service internal api.", e);
		}
	}

	@Override
	public void reindexChatsInCommonCore() {
		try {
			_restTemplate.postForLocation(_chatServiceInternalApiUrl + "/search/reindexChatsInCommonCore", null);
		} catch (RestClientException e) {
			throw logAndThrow("Failed to reindex all chats in common core via chat-service internal api.", e);
		}
	}

	@Override
	public void reindexChatCore() {
		try {
			_restTemplate.postForLocation(_chatServiceInternalApiUrl + "/search/reindexChatCore", null);
		} catch (RestClientException e) {
			throw logAndThrow("Failed to reindex the chat core via chat-service internal api.", e);
		}
	}

	@Override
	public void checkHealth() {
		try {
			// Only the status matters and the JSON body is discarded. An error status surfaces as
			// HttpStatusCodeException, while other client failures propagate unchanged.
			_restTemplate.getForEntity(_chatServiceInternalApiUrl + "/monitoring/health", JsonNode.class);
		} catch (HttpStatusCodeException e) {
			throw new ServiceException("Chat-Service health check returned status: " + e.getMessage() + " (" + e.getResponseBodyAsString() + ")");
		}
	}
		
	@Override
	public Map<PersonId, Boolean> getChatEmailNotificationSettings(Set<PersonId> personIds) {
		
		// An empty set returns an empty mutable map without sending a request.
		if (personIds.isEmpty()) {
			return new HashMap<>();
		}
		
		// The anonymous subclass keeps the generic type, so the JSON object is read as a map from
		// Long keys to Boolean values.
		final ParameterizedTypeReference<HashMap<Long, Boolean>> responseType = new ParameterizedTypeReference<HashMap<Long, Boolean>>() {
		};	
		// Sends the ids as a JSON array of longs: the persons with ids 7 and 9 become [7, 9], in
		// the set's iteration order.
		final RequestEntity<List<Long>> request = RequestEntity.post(URI.create(_chatServiceInternalApiUrl + "/settings/chatNotifications"))
				.accept(MediaType.APPLICATION_JSON)
				.body(personIds.stream().map(PersonId::idAsLongValue).collect(Collectors.toList()));	
		
		Map<PersonId, Boolean> resultMap = new HashMap<>();
		Map<Long, Boolean> chatNotificationSettings = null;
		
		try {
			chatNotificationSettings = _restTemplate.exchange(request, responseType).getBody();
		} catch (RestClientException e) {
			throw logAndThrow("Failed to retrieve chat notification settings via chat-service internal api.", e);
		}
		
		// A null body yields an empty map. Persons the service leaves out are absent from the
		// result rather than defaulted to false.
		if (chatNotificationSettings != null) {
			chatNotificationSettings.forEach((key, value) -> {
				resultMap.put(PersonId.valueOf(key), value);
			});
		}
		
		return resultMap;
	}
	
	@Override
	public void enableChatEmailNotifications(PersonId personId) {
		try {
			// The person id goes into the path as a long: id 42 posts to
			// /settings/chatNotifications/42/enable, and disable differs only in its last segment.
			_restTemplate.postForLocation(_chatServiceInternalApiUrl + "/settings/chatNotifications/" + personId.idAsLongValue() + "/enable", null);
		} catch (RestClientException e) {
			throw logAndThrow("Failed to enable chat notifications via chat-service internal api.", e);
		}
	}
	
	@Override
	public void disableChatEmailNotifications(PersonId personId) {
		try {
			_restTemplate.postForLocation(_chatServiceInternalApiUrl + "/settings/chatNotifications/" + personId.idAsLongValue() + "/disable", null);
		} catch (RestClientException e) {
			throw logAndThrow("Failed to disable chat notifications via chat-service internal api.", e);
		}
	}

	@Nonnull
	private static ServiceException logAndThrow(final String msg, @Nullable final Throwable e) {
		LOGGER.error(msg, e);
		return new ServiceException(msg + "See log for more details.", e);
	}

}
