/*
 * Asks two internal HTTP services to delete the push tokens stored for one profile. The public
 * entry point starts one background task per service and returns at once. Each task sends a DELETE
 * request with the profile id as a query parameter, and it logs any runtime failure instead of
 * passing it on. Both tasks share one RestClient built in the constructor, and neither depends on
 * the other's outcome.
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

/**
 * Service responsible for deleting mobile push tokens from different internal APIs.
 */
@Service
public class MobilePushTokenDeletionService {

    private static final Logger LOG = LoggerFactory.getLogger( MobilePushTokenDeletionService.class );
    private final RestClient _restClient;
    private final String _chatInternalBaseURL;
    private final String _notificationInternalBaseURL;

    public MobilePushTokenDeletionService( final RestClient.Builder restClientBuilder,
                                           @Value( "${just-chat-service.internalApi.url}" ) final String chatInternalBaseURL,
                                           @Value( "${just-notification.internalApi.url}" ) final String notificationInternalBaseURL ) {
        // Built once and shared by both background tasks; each base URL comes from an application
        // property and gets its own fixed path per service.
        this._restClient = restClientBuilder.build();
        this._chatInternalBaseURL = chatInternalBaseURL;
        this._notificationInternalBaseURL = notificationInternalBaseURL;
    }

    /**
     * Returns before either request has been sent. The futures from runAsync are discarded, so
     * callers cannot see whether the deletions worked, and without an explicit executor both tasks
     * run on the common ForkJoinPool.
     */
    public void deleteMobilePushTokens( final ProfileId profileId ) {
        //Background this since this is a best-effort task.
        CompletableFuture.runAsync( () -> deleteChatPushTokens( profileId ) );
        CompletableFuture.runAsync( () -> deleteNotificationPushTokens( profileId ) );
    }

    private void deleteChatPushTokens( final ProfileId profileId ) {
        try {
            this._restClient.delete()
                    .uri( UriComponentsBuilder.fromUriString( this._chatInternalBaseURL )
                            .path( "/push" )
                            .queryParam( "profileId", profileId )
                            .build().toUri() )
                    .retrieve().toBodilessEntity();
        } catch ( final RuntimeException e ) {
            LOG.error( "Error deleting chat push tokens", e );
        }
    }

    /**
     * Same request shape as the chat call, but against the notification base URL with path
     * /notification/mobilepush, so a failure here leaves the chat deletion unaffected.
     */
    private void deleteNotificationPushTokens( final ProfileId profileId ) {
        try {
            this._restClient.delete()
                    .uri( UriComponentsBuilder.fromUriString( this._notificationInternalBaseURL )
                            .path( "/notification/mobilepush" )
                            .queryParam( "profileId", profileId )
                            .build().toUri() )
                    .retrieve().toBodilessEntity();
        } catch ( final RuntimeException e ) {
            LOG.error( "Error deleting notification push tokens", e );
        }
    }
}
