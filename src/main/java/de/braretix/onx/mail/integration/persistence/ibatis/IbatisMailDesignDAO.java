/*
 * Stores tenant mail designs through an iBatis statement builder made for the name MailDesign.
 * Reads and deletes filter by the tenant id. Saving first reads the current row so that it can
 * choose between the update and insert statements.
 */
package de.braretix.onx.mail.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.integration.persistence.MailDesignDAO;
import de.braretix.onx.mail.integration.persistence.model.DBMailDesign;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class IbatisMailDesignDAO implements MailDesignDAO {

    /**
     * Built once in the constructor and shared by every method; each call names the statement it
     * runs.
     */
    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisMailDesignDAO(StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("MailDesign");
    }

    @Override
    public Optional<DBMailDesign> getByTenantId(TenantId tenantId) {
        // The TenantId is unwrapped, and its raw value is bound under the parameter name tenantId.
        return _statementBuilder.select("getMailDesignByTenantId")
            .param("tenantId", tenantId.getId())
            .asOptional();
    }

    @Override
    public void save(DBMailDesign mailDesign) {
        // The entity carries a raw UUID, so it is wrapped in a TenantId to reuse the lookup. A
        // found row leads to the update statement and an absent one to the insert, each given the
        // whole entity.
        Optional<DBMailDesign> existing = getByTenantId(new TenantId(mailDesign.getTenantId()));
        if (existing.isPresent()) {
            _statementBuilder.update("updateMailDesign").param(mailDesign);
        } else {
            _statementBuilder.insert("insertMailDesign").param(mailDesign);
        }
    }

    @Override
    public void deleteByTenantId(TenantId tenantId) {
        _statementBuilder.delete("deleteMailDesignByTenantId")
            .param("tenantId", tenantId.getId());
    }
}
