/*
 * Counts failed logins per person inside an observation window that starts at the first failure
 * counted. countFailedLoginAttempt reads the stored count and either increments it, keeping its
 * start time, or restarts it at 1 from the given timestamp once the window has passed. The result
 * is saved through the DAO before it is converted to the business model. The window length comes
 * from configuration and is 10 minutes by default.
 */
package de.braretix.onx.security.trusteddevice.business.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.security.trusteddevice.business.FailedLoginCountService;
import de.braretix.onx.security.trusteddevice.business.model.FailedLoginCount;
import de.braretix.onx.security.trusteddevice.integration.persistence.FailedLoginCountDAO;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBFailedLoginCount;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class FailedLoginCountServiceImpl implements FailedLoginCountService
{

	private final int _observationDurationMinutes;

	private final FailedLoginCountDAO _dao;

	@Autowired
	public FailedLoginCountServiceImpl(
		final FailedLoginCountDAO dao,
		@Value("${just.security.failedLogin.observationMinutes:10}") final int observationDurationMinutes)
	{

		_dao = dao;
		_observationDurationMinutes = observationDurationMinutes;
	}

	@Nonnull
	public Optional<FailedLoginCount> getFailedLoginAttemptsForUser(final ProfileId profileId)
	{
		// Only reads and never increments or stores anything; a person without a record gives an
		// empty Optional.
		return _dao.getByPerson(profileId.asPersonId()).map(FailedLoginCount::from).or(Optional::empty);
	}

	@Override
	public FailedLoginCount countFailedLoginAttempt(
		@Nonnull final ProfileId profileId,
		final LocalDateTime timestamp)
	{
		final PersonId personId = profileId.asPersonId();

		// The value converted here is what saveOrUpdate returns, not the record read before, so
		// the caller sees the count that includes this failure.
		return FailedLoginCount.from(_dao.getByPerson(personId)
			.map(existing -> updateExistingAttemptCount(existing, timestamp))
			.orElseGet(() -> createNewAttemptCount(personId, timestamp)));
	}

	@Nonnull
	private DBFailedLoginCount updateExistingAttemptCount(
		final DBFailedLoginCount existingAttemptCount,
		final LocalDateTime timestamp)
	{
		// An expired window is replaced through createNewAttemptCount, which means the count
		// restarts at 1 with this failure's timestamp as the new start.
		return hasPreviousObservationPeriodEnded(existingAttemptCount.getCountedSince(), timestamp)? createNewAttemptCount(
			existingAttemptCount.getPersonId(),
			timestamp) : updateAttemptCount(existingAttemptCount);
	}

	@Nonnull
	private DBFailedLoginCount updateAttemptCount(final DBFailedLoginCount existingAttemptCount)
	{

		// The start time is passed through unchanged, so the window is measured from the first
		// failure and not from the latest one.
		return _dao.saveOrUpdate(
			existingAttemptCount.getPersonId(),
			existingAttemptCount.getCountedSince(),
			existingAttemptCount.getFailCount() + 1);
	}

	@Nonnull
	private DBFailedLoginCount createNewAttemptCount(final PersonId personId, final LocalDateTime timestamp)
	{

		return _dao.saveOrUpdate(personId, timestamp, 1);
	}

	private boolean hasPreviousObservationPeriodEnded(
		final LocalDateTime observationStart,
		final LocalDateTime now)
	{

		// until truncates to whole minutes and the comparison is strict, so with the default of 10
		// a count started at 10:00 still increments at 10:10:59 but restarts at 10:11. A timestamp
		// before the start gives a negative value and also increments.
		return observationStart.until(now, ChronoUnit.MINUTES) > _observationDurationMinutes;
	}

}
