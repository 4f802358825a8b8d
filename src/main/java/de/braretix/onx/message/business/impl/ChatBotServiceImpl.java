/*
 * Decides whether a chat message should go to an external HTTP chatbot, posts its text there, and
 * fetches a personalised welcome text from the same service. Both public lookups first check the
 * shared Settings for an enabled chatbot with a real person id. They return an empty Optional,
 * never throw, when the chatbot is off, the request fails with a RestClientException or the status
 * is not 200 OK. Endpoint URLs are derived once in the constructor from the configured base URL.
 */
package de.braretix.onx.message.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.chat.util.ChatMessages;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.business.ChatBotService;
import de.braretix.onx.message.model.ChatBotTalkPayload;
import de.braretix.onx.message.model.ChatBotTextResponse;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.message.util.Conversations;
import de.braretix.onx.util.server.RequestBuilder;

import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class ChatBotServiceImpl implements ChatBotService {
	private static final Logger LOG = LoggerFactory.getLogger(ChatBotServiceImpl.class);

	@VisibleForTesting
	final String _talkEndpointUrl;
	private final String _welcomeEndpointUrl;

	private final Settings _settings;
	private final RestOperations _restOperations;

	@Autowired
	public ChatBotServiceImpl(@Value("${justchatbot.api.url}") String apiUrl, Settings settings,
			@Qualifier("defaultRestTemplate") RestOperations restOperations) {
		_settings = settings;
		_restOperations = restOperations;
		_talkEndpointUrl = apiUrl + "/talk";
		_welcomeEndpointUrl = apiUrl + "/welcome?user={user}&locale={locale}";
	}

	@Override
	public Optional<String> getResponse(Conversation conversation, ChatMessage message, @Nullable String locale) {
		// Cheap configuration and routing checks run before text extraction and the HTTP call, so
		// messages not meant for the bot cost no request.
		if (!isChatBotConfigured() || !isMessageForChatBot(conversation, message)) {
			return Optional.empty();
		}

		// Messages without extractable text produce no bot reply rather than an empty request.
		Optional<String> messageTextOpt = ChatMessages.getText(message);
		if (!messageTextOpt.isPresent()) {
			return Optional.empty();
		}

		final ChatBotTalkPayload payload = new ChatBotTalkPayload(messageTextOpt.get(), locale);
		final ChatBotTextResponse chatBotResponse = getResponseInternal(payload);

		return chatBotResponse != null
			? Optional.of(chatBotResponse.getText())
			: Optional.empty();
	}

	@Override
	public Optional<String> getWelcomeMessage(String userFirstName, @Nullable String locale) {
		if (!isChatBotConfigured()) {
			return Optional.empty();
		}

		final ChatBotTextResponse chatBotResponse = getWelcomeMessageInternal(userFirstName, locale);

		return chatBotResponse != null
			? Optional.of(chatBotResponse.getText())
			: Optional.empty();
	}

	@Override
	public Optional<PersonId> getChatBotPersonId() {
		// Only reached when the configured id is not -1, so the sentinel is never turned into a
		// PersonId.
		return isChatBotConfigured()
			? Optional.ofNullable(PersonId.valueOf(_settings.getChatBotPersonId()))
			: Optional.empty();
	}

	@VisibleForTesting
	boolean isChatBotConfigured() {
		// A chatbot person id of -1 counts as unset, so an enabled flag alone is not enough.
		return _settings.isChatBotEnabled()
			&& !(Long.valueOf(-1L).equals(_settings.getChatBotPersonId()));
	}

	@CheckForNull
	private ChatBotTextResponse getResponseInternal(ChatBotTalkPayload payload) {
		try {
			final ResponseEntity<ChatBotTextResponse> response = new RequestBuilder<>(ChatBotTextResponse.class)
				.url(_talkEndpointUrl)
				.headers(ImmutableMap.of(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE))
				.post(payload)
				.execute(_restOperations);

			// Only exactly 200 is accepted; for example a 204 or 201 is logged as an error and
			// yields null.
			if (response.getStatusCode() != HttpStatus.OK) {
				logHttpStatusError(response.getStatusCode(), "response");
				return null;
			}

			return response.getBody();
		} catch (RestClientException e) {
			LOG.error("Error getting response from chatbot at " + _talkEndpointUrl, e);
			return null;
		}
	}

	@CheckForNull
	private ChatBotTextResponse getWelcomeMessageInternal(String user, @Nullable String locale) {
		try {
			final ResponseEntity<ChatBotTextResponse> response = new RequestBuilder<>(ChatBotTextResponse.class)
				.url(_welcomeEndpointUrl)
				.addParameter("user", user)
				.addParameter("locale", locale)
				.execute(_restOperations);

			// The welcome URL is passed explicitly because the two-argument overload always logs
			// the talk URL.
			if (response.getStatusCode() != HttpStatus.OK) {
				logHttpStatusError(response.getStatusCode(), "welcome message", _welcomeEndpointUrl);
				return null;
			}

			return response.getBody();
		} catch (RestClientException e) {
			LOG.error("Error getting welcome message from chatbot at " + _welcomeEndpointUrl, e);
			return null;
		}
	}

	/**
	 * Shortcut for the talk request, which is the only caller that omits the URL.
	 */
	private void logHttpStatusError(HttpStatusCode statusCode, String requestedName) {
		logHttpStatusError(statusCode, requestedName, _talkEndpointUrl);
	}

	private void logHttpStatusError(HttpStatusCode statusCode, String requestedName, String url) {
		// Non-standard status codes are not HttpStatus instances and so are logged with an empty
		// reason phrase.
		LOG.error(
			"Error getting {} from chatbot at {}, http status {} ({})",
				requestedName,
				url,
				statusCode.toString(),
				statusCode instanceof HttpStatus status ? status.getReasonPhrase() : "");
	}

	@VisibleForTesting
	boolean isMessageForChatBot(Conversation conversation, ChatMessage message) {
		// Only plain chat messages in one-on-one conversations can target the bot; group chats and
		// other message types are skipped before any recipient lookup.
		final boolean isOneOnOneTextMessage = conversation.getType() == ConversationType.ONE_ON_ONE
			&& message.getType() == ChatMessageType.CHAT_MESSAGE;
		if (!isOneOnOneTextMessage) {
			return false;
		}

		// The recipient is resolved relative to the sender, so the check asks whether the other
		// side of the conversation is the bot.
		final PersonId recipientId = Conversations.firstRecipientId(conversation, message.getSentFrom().asPersonId());
		return isChatBot(recipientId);
	}

	private boolean isChatBot(@Nullable PersonId personId) {
		// Compares the numeric id with the Long from Settings; a null recipient is never the bot.
		return personId != null
			&& Long.valueOf(personId.getId()).equals(_settings.getChatBotPersonId());
	}
}
