/*
 * Stores pending reset requests per person through the DAO and treats a stored request as valid
 * only until its expiry time, read from the injected clock.
 */
package de.braretix.onx.person.business.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PasswordResetRequestService;
import de.braretix.onx.person.integration.persistence.PasswordResetRequestDAO;
import de.braretix.onx.person.shared.model.PasswordResetRequest;
import de.braretix.onx.person.shared.model.PendingPasswordReset;

import java.time.Clock;
import java.time.LocalDateTime;
import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PasswordResetRequestServiceImpl implements PasswordResetRequestService {

    final PasswordResetRequestDAO _resetRequestDAO;
    final Clock _clock;

    @Autowired
    public PasswordResetRequestServiceImpl(PasswordResetRequestDAO resetRequestDAO,
                                           @Qualifier("javaTimeClock") Clock clock) {
        _resetRequestDAO = resetRequestDAO;
        _clock = clock;
    }

    @Override
    public PendingPasswordReset registerPasswordResetRequest(PasswordResetRequest resetRequest) {
        // Only the person and the expiry are passed on; the reset path in the request is not
        // stored.
        return _resetRequestDAO.upsertRequestForPerson(
                resetRequest.getPersonId(),
                resetRequest.getRequestExpiryTime());
    }

    @Override
    public Optional<PendingPasswordReset> getValidPendingRequest(PersonId personId) {
        LocalDateTime now = LocalDateTime.now(_clock);
        // Expired rows are filtered out here, not deleted, so they stay in storage. A request
        // expiring at 10:30 is still returned at exactly 10:30 and dropped just after.
        return _resetRequestDAO.getPendingRequestForPerson(personId)
                .flatMap(pendingAttempt -> now.isAfter(pendingAttempt.getRequestExpiryTime()) ? Optional.empty() :
                        Optional.of(pendingAttempt));
    }

    @Override
    public void deletePendingRequest(PersonId personId) {
        // Called after a successful password change, so the same key then fails the
        // pending-request test.
        _resetRequestDAO.deletePendingRequestForPerson(personId);
    }
}
