/*
 * Checks, records and removes archive notices for entity versions, each method running one
 * statement from the "EntityVersionArchiveNotice" sqlmap namespace with the EntityVersionId as its
 * only parameter.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.integration.persistence.EntityVersionArchiveNoticeDAO;
import de.braretix.onx.container.shared.model.EntityVersionId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Parameters in this class are non-null by default, so callers must not pass a null id.
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityVersionArchiveNoticeDAO implements EntityVersionArchiveNoticeDAO {
    /**
     * Bound to the namespace once in the constructor; every statement name below is resolved
     * against it.
     */
    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityVersionArchiveNoticeDAO(StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("EntityVersionArchiveNotice");
    }

    @Override
    public boolean exists(EntityVersionId id) {
        // Any count above zero means true, so duplicate rows still report existence.
        return _statementBuilder.select("exists").param(id).asCount() > 0;
    }

    @Override
    public void insert(EntityVersionId id) {
        // Inserts without checking exists first; this method does no duplicate handling itself.
        _statementBuilder.insert("insert").param(id);
    }

    /**
     * Runs the delete statement directly, without calling exists first.
     */
    @Override
    public void deleteById(EntityVersionId id) {

        _statementBuilder.delete("delete").param(id);
    }
}
