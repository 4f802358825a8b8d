/*
 * Spring repository that stores failed login counters per person through FailedLoginCountMapper.
 * Lookups come back as Optional, and each write is read back from the table.
 */
package de.braretix.onx.security.trusteddevice.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.trusteddevice.integration.persistence.mapper.FailedLoginCountMapper;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBFailedLoginCount;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class FailedLoginCountDAOImpl implements FailedLoginCountDAO {
  @Override
  public Optional<DBFailedLoginCount> getByPerson(final PersonId personId) {
    return Optional.ofNullable(this._mapper.getFailedLoginCountByPerson(personId));
  }

  @Override
  public DBFailedLoginCount saveOrUpdate(final PersonId personId, final LocalDateTime observationPeriodStart,
      final int failedCount) {
    // Both counted_since and failed_count are overwritten, not incremented: saveOrUpdate(p, t, 3)
    // leaves the row at t and 3 whatever it held before, so the caller must compute the new count.
    this._mapper.upsertFailedLoginAttemptWithObservationPeriodStart(personId, observationPeriodStart,
        failedCount);
    // Re-reading returns the row as stored; if none is found, requireNonNull throws
    // NullPointerException.
    return Objects.requireNonNull(this._mapper.getFailedLoginCountByPerson(personId));
  }

  @Autowired
  public FailedLoginCountDAOImpl(final FailedLoginCountMapper mapper) {
    this._mapper = mapper;
  }

  private final FailedLoginCountMapper _mapper;
}
