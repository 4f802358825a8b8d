/*
 * Contract for processing events, updating all visibilities under an authorization check context,
 * reading a queue size and flagging the current thread as an import.
 */
package de.braretix.onx.visibility.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;

import javax.annotation.Nonnull;

public interface VisibilityService {

    void processEvents();

    void updateAll(@Nonnull final AuthorizationCheckContext context);

    long getQueueSize();

    void markCurrentThreadAsImport(final boolean isImport);

}
