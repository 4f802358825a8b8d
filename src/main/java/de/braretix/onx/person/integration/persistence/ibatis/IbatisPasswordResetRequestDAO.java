/*
 * Stores, reads and removes a pending password reset per person through statements of the
 * PersonPendingPasswordReset namespace. Writing is an upsert followed by a read-back, so callers
 * get the stored value as a domain PendingPasswordReset rather than the database row type.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.integration.persistence.PasswordResetRequestDAO;
import de.braretix.onx.person.shared.model.DBPendingPasswordReset;
import de.braretix.onx.person.shared.model.PendingPasswordReset;

import java.time.LocalDateTime;
import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class IbatisPasswordResetRequestDAO implements PasswordResetRequestDAO {
  private final IbatisStatementBuilder _ibatisStatementBuilder;

  @Autowired
  public IbatisPasswordResetRequestDAO(final StatementBuilderFactory statementBuilderFactory) {
    _ibatisStatementBuilder = statementBuilderFactory.ibatisStatementBuilder("PersonPendingPasswordReset");
  }

  @Override
  public PendingPasswordReset upsertRequestForPerson(final PersonId personId, final LocalDateTime expirationDate) {
    // Nothing from the insert call is used; the method relies on the read below to return what was
    // actually stored.
    _ibatisStatementBuilder.insertDbSpecific("upsertPendingReset").param("personId", personId, "expiryTime",
        expirationDate);
    // An empty read right after the upsert is treated as a storage failure and surfaces as a
    // DAOException naming the person.
    return getPendingRequestForPerson(personId).orElseThrow(() -> new DAOException(
        "Could not get previously stored PendingPasswordReset for user " + personId + ". This should never happen"));
  }

  @Override
  public Optional<PendingPasswordReset> getPendingRequestForPerson(final PersonId personId) {
    final Optional<DBPendingPasswordReset> results = _ibatisStatementBuilder.<DBPendingPasswordReset>select("getPendingReset")
        .param("personId", personId).asOptional();
    // Copies only the person id and expiry time from the row into the domain object; an empty
    // Optional passes through unchanged.
    return results.map(it -> new PendingPasswordReset(it.getPersonId(), it.getExpiryTime()));
  }

  @Override
  public void deletePendingRequestForPerson(final PersonId personId) {
    _ibatisStatementBuilder.delete("deletePendingReset").param("personId", personId);
  }
}
