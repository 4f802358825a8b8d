package de.braretix.onx.heartbeat.integration.persistence;

import de.braretix.onx.common.integration.persistence.DAOException;

import java.sql.SQLException;
import java.util.Date;

/**
 * Data access for reading the current time as the database reports it.
 */
public interface HeartbeatDAO
{
    /**
     * Selects the current date from the database
     *
     * @return the date of the database.
     */
    Date selectNow()
            throws SQLException, DAOException;
}
