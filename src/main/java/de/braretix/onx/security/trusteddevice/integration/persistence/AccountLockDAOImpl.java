/*
 * Implements AccountLockDAO as a thin Spring repository over AccountLockMapper. Reads come back as
 * Optional, writes upsert the lock row keyed by person_id, and deletes remove it. The injected
 * mapper is the only state it holds.
 */
package de.braretix.onx.security.trusteddevice.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.trusteddevice.integration.persistence.mapper.AccountLockMapper;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBAccountLock;

import java.time.LocalDateTime;
import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class AccountLockDAOImpl implements AccountLockDAO {
  @Override
  public Optional<DBAccountLock> getAccountLockForPerson(final PersonId personId) {
    // The mapper yields null when no account_lock row matches the person, so an absent lock
    // becomes an empty Optional.
    return Optional.ofNullable(this._mapper.getAccountLockByPerson(personId));
  }

  @Override
  public void insertOrUpdateAccountLock(final PersonId personId, final LocalDateTime lockedUntil) {
    this._mapper.upsertAccountLockForPerson(personId, lockedUntil);
  }

  @Override
  public void deleteAccountLockForPerson(final PersonId personId) {
    this._mapper.deleteAccountLockForPerson(personId);
  }

  /**
   * Spring supplies the mapper through this constructor, which keeps the field final.
   */
  @Autowired
  public AccountLockDAOImpl(final AccountLockMapper mapper) {
    this._mapper = mapper;
  }

  private final AccountLockMapper _mapper;
}
