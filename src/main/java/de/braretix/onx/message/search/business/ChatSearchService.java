package de.braretix.onx.message.search.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.message.search.shared.model.ChatSearchResult;
import de.braretix.onx.message.search.shared.model.ChatSearchSortType;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Searching reads the index directly. Indexing is queued: events and full imports only enqueue
 * ids, and processQueue writes them to the index. Until the queue has been processed, search
 * results can lag behind the stored messages.
 */
@ParametersAreNonnullByDefault
public interface ChatSearchService {

    /**
     * Liefert das Suchergebnis der gesuchten Nachrichten.
     */
    @Nonnull
    ChatSearchResult search(final ConversationId conversationId, final String searchString,
                            @Nullable final ChatSearchSortType sortType, final int offset, final int numberOfResults,
                            AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException;

    /**
     * Fuehrt einen Full Import to Index aller Chat-Nachrichten durch.
     *
     * @param deleteBeforeImport if {@code true} the data will be removed from the search server before the import
     * @throws ServiceException in case of error
     */
    void fullImport(boolean deleteBeforeImport) throws ServiceException;

    /**
     * Prozessiert alle Eintraege in der Queue.
     */
    void processQueue();

    /**
     * Liefert die Laenge der Queue zurueck.
     */
    long getQueueSize();

    /**
     * Loescht alle Dokumente aller Benutzer.
     */
    @VisibleForTesting
    void clearIndex();
}
