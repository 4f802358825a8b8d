/*
 * Implements the calendar feed persistence interface on an iBatis statement builder obtained for
 * the "Calendar" namespace. Each operation runs one named statement taken from the constants at
 * the end of the class. Create and invalidate catch DAOException, log it and report 0 instead of
 * throwing. The two lookups and the status update catch nothing, so any exception from the builder
 * reaches the caller. The lookups return the builder's singleObject result, which the interface
 * declares nullable.
 */
package de.braretix.onx.calendar.integration.persistence.ibatis;

import de.braretix.onx.calendar.integration.persistence.CalendarFeedDAO;
import de.braretix.onx.calendar.server.model.DBICalAccessToken;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class IbatisCalendarFeedDAO implements CalendarFeedDAO {

	private static final Logger LOG = LoggerFactory.getLogger(IbatisCalendarFeedDAO.class);

	private final IbatisStatementBuilder _statementBuilder;

	@Autowired
	public IbatisCalendarFeedDAO(StatementBuilderFactory statementBuilderFactory) {
		// The namespace fixes where the statement names below are resolved, so they must exist
		// under "Calendar".
		_statementBuilder = statementBuilderFactory.ibatisStatementBuilder("Calendar");
	}

	@Override
	public int createICalAccessToken(String token, PersonId personId) {
		// Starts at 1 because the insert result is not read, so the method returns only 1 for
		// success or 0 for a caught DAOException.
		int result = 1;
		try {
			_statementBuilder.insert(ICAL_ACCESS_TOKEN_SEQUENCE_NAME).param("token", token, "personId", personId);
		} catch (DAOException e) {
			LOG.error("Error inserting ical access token {} : {}", token, e.getMessage());
			result = 0;
		}
		return result;
	}

	@Override
	public int invalidateICalAccessToken(PersonId personId) {
		int result;
		try {
			// Returns the delete's own count, so 0 can mean either that the person had no token
			// row or that a DAOException was caught and logged.
			result = _statementBuilder.delete(DELETE_ICAL_ACCESS_TOKEN_SEQUENCE_NAME).param(personId);
		} catch (DAOException e) {
			LOG.error("Error deleting ical access token for person {} : {}", personId, e.getMessage());
			result = 0;
		}
		return result;
	}

	@Override
	public DBICalAccessToken getAccessTokenByTokenId(String token) {
		return _statementBuilder.select(GET_BY_TOKEN_SEQUENCE_NAME).param(token).singleObject();
	}

	@Override
	public DBICalAccessToken getAccessTokenByPersonId(PersonId personId) {
		return _statementBuilder.select(GET_BY_PERSON_ID_SEQUENCE_NAME).param(personId).singleObject();
	}

	@Override
	public void updateTokenStatus(PersonId personId, boolean isActive) {
		// Unlike create and invalidate, no exception is caught here, so a failed update reaches
		// the caller.
		_statementBuilder.update(UPDATE_TOKEN_STATUS_NAME).param("personId", personId, "active", isActive);
	}

	/**
	 * Statement names passed to the builder; each must match a mapped statement in the Calendar
	 * namespace.
	 */
	private static final String ICAL_ACCESS_TOKEN_SEQUENCE_NAME = "insertICalAccessToken";
	private static final String DELETE_ICAL_ACCESS_TOKEN_SEQUENCE_NAME = "deleteICalAccessToken";
	private static final String GET_BY_TOKEN_SEQUENCE_NAME = "getPersonIdByToken";
	private static final String GET_BY_PERSON_ID_SEQUENCE_NAME = "getTokenByPersonId";
	private static final String UPDATE_TOKEN_STATUS_NAME = "updateTokenStatus";
}
