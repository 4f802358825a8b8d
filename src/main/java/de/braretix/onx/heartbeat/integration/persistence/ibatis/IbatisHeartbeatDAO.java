/*
 * Reads the database's current time through iBATIS: the constructor takes the SqlMapClient bean
 * qualified as sqlMapClient, and selectNow runs the mapped statement Heartbeat.selectNow through a
 * shared helper and returns its single result as a Date.
 */
package de.braretix.onx.heartbeat.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.heartbeat.integration.persistence.HeartbeatDAO;

import java.sql.SQLException;
import java.util.Date;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Implements the {@link HeartbeatDAO} via iBATIS
 *
 */
@Service
public class IbatisHeartbeatDAO
        implements HeartbeatDAO
{
    private final SqlMapClient _sqlMapper;

    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisHeartbeatDAO(@Qualifier("sqlMapClient")
    SqlMapClient sqlMapper)
    {
        this._sqlMapper = sqlMapper;
    }

    /**
     * Executes SqlMap query -> "Heartbeat.selectNow"
     */
    @Override
    public Date selectNow()
            throws SQLException, DAOException
    {
        // The cast requires the mapped statement to return a java.util.Date or a subtype of it;
        // any other result type throws ClassCastException here.
        return (Date) IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, "Heartbeat.selectNow");
    }
}
