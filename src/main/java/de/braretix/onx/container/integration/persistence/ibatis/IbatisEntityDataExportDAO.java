/*
 * Loads entity export rows whose creation date lies in a given range, newest first, through one
 * iBATIS statement in the "EntityDataExport" namespace.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForList;

import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.container.integration.persistence.EntityDataExportDAO;
import de.braretix.onx.container.shared.server.model.export.EntityExportData;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IbatisEntityDataExportDAO implements EntityDataExportDAO {

    private static final String NAMESPACE = "EntityDataExport.";

    @Autowired
    @Qualifier("sqlMapClient")
    private SqlMapClient _sqlMapper;

    /**
     * The start and end dates and a fixed ordering string are passed together in one parameter
     * map; how the bounds are applied is decided by the mapped statement.
     */
    @Override
    public List<EntityExportData> getEntityExportData(Date startCreateDate, Date endCreateDate) {
        Map<String, Object> parameterMap = Maps.newHashMap();

        parameterMap.put("startDate", startCreateDate);
        parameterMap.put("endDate", endCreateDate);
        parameterMap.put("orderBy", "create_date DESC");

        return wrappedQueryForList(_sqlMapper, NAMESPACE + "getEntityExportData", parameterMap);
    }
}
