/*
 * Stores the global mail design through an iBatis statement builder made for the name
 * MailDesignGlobal. Every read and delete targets the fixed GLOBAL_ROW_ID. Saving reads that row
 * first to choose between update and insert.
 */
package de.braretix.onx.mail.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.mail.integration.persistence.MailDesignGlobalDAO;
import de.braretix.onx.mail.integration.persistence.model.DBMailDesignGlobal;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class IbatisMailDesignGlobalDAO implements MailDesignGlobalDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisMailDesignGlobalDAO(StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("MailDesignGlobal");
    }

    @Override
    public Optional<DBMailDesignGlobal> getGlobal() {
        // The id is always the shared constant, so no caller can ask for a different global row.
        return _statementBuilder.select("getGlobalMailDesign")
            .param("id", DBMailDesignGlobal.GLOBAL_ROW_ID)
            .asOptional();
    }

    @Override
    public void save(DBMailDesignGlobal mailDesign) {
        // The existence check looks up GLOBAL_ROW_ID, not the id held by the passed object. That
        // object is handed whole to whichever statement runs.
        Optional<DBMailDesignGlobal> existing = getGlobal();
        if (existing.isPresent()) {
            _statementBuilder.update("updateGlobalMailDesign").param(mailDesign);
        } else {
            _statementBuilder.insert("insertGlobalMailDesign").param(mailDesign);
        }
    }

    @Override
    public void deleteGlobal() {
        _statementBuilder.delete("deleteGlobalMailDesign")
            .param("id", DBMailDesignGlobal.GLOBAL_ROW_ID);
    }
}
