/*
 * Removes a profile's mobile push tokens from two internal services: one for chat, one for
 * notifications. deleteMobilePushTokens starts one asynchronous HTTP DELETE for each service and
 * returns without waiting. Each request runs in its own task, so a failing chat request does not
 * stop the notification request. Errors are logged and not passed back to the caller.
 */
package de.braretix.onx.mobile;

import de.braretix.onx.common.shared.model.ProfileId;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class MobilePushTokenDeletionService {
    private static final Logger LOG = LoggerFactory.getLogger(MobilePushTokenDeletionService.class);

    /**
     * Built once from the injected builder and shared by both delete methods.
     */
    private final RestClient _restClient;
    private final String _chatInternalBaseURL;
    private final String _notificationInternalBaseURL;

    public MobilePushTokenDeletionService(
            final RestClient.Builder restClientBuilder,
            @Value("${just-chat-service.internalApi.url}") final String chatInternalBaseURL,
            @Value("${just-notification.internalApi.url}") final String notificationInternalBaseURL
    ) {
        _restClient = restClientBuilder.build();
        _chatInternalBaseURL = chatInternalBaseURL;
        _notificationInternalBaseURL = notificationInternalBaseURL;
    }

    public void deleteMobilePushTokens(final ProfileId profileId) {
        // runAsync without an executor runs on the common ForkJoinPool. The futures are discarded,
        // so neither the finish order nor completion before return is guaranteed.
        CompletableFuture.runAsync(() -> deleteChatPushTokens(profileId));
        CompletableFuture.runAsync(() -> deleteNotificationPushTokens(profileId));
    }

    private void deleteChatPushTokens(final ProfileId profileId) {
        try {
            // Appends /push to the configured chat base URL and adds profileId as a query
            // parameter. retrieve() throws on 4xx/5xx status, and the catch below logs it.
            _restClient.delete()
                    .uri(UriComponentsBuilder.fromUriString(_chatInternalBaseURL)
                            .path("/push")
                            .queryParam("profileId", profileId)
                            .build()
                            .toUri())
                    .retrieve()
                    .toBodilessEntity();
        } catch (final RuntimeException e) {
            LOG.error("Error deleting chat push tokens", e);
        }
    }

    private void deleteNotificationPushTokens(final ProfileId profileId) {
        try {
            // Same request shape as the chat call, but the path /notification/mobilepush is added
            // to the notification base URL.
            _restClient.delete()
                    .uri(UriComponentsBuilder.fromUriString(_notificationInternalBaseURL)
                            .path("/notification/mobilepush")
                            .queryParam("profileId", profileId)
                            .build()
                            .toUri())
                    .retrieve()
                    .toBodilessEntity();
        } catch (final RuntimeException e) {
            LOG.error("Error deleting notification push tokens", e);
        }
    }
}
