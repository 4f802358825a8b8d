/*
 * Reads languages through named iBATIS statements using the IbatisDAOUtil helpers: the available
 * list, all languages, or one language by id. Debug logging is guarded, so the string joining and
 * concatenation are skipped when debug is off.
 */
package com.ellebex.toro.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.ellebex.toro.common.shared.model.Language;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IbatisLanguageDAO implements LanguageDAO {
    private static final Logger LOG = LoggerFactory.getLogger(IbatisLanguageDAO.class);

    private final SqlMapClient _sqlMapClient;

    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisLanguageDAO(@Qualifier("sqlMapClient") final SqlMapClient client) {
        _sqlMapClient = client;
    }

    @Override
    public List<Language> getAvailableLanguages() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Getting all languages");
        }
        // The statement id must match one defined in the Language sql map.
        final List<Language> list = IbatisDAOUtil.wrappedQueryForList(Language.class, _sqlMapClient, "Language.getAvailableLanguages");
        if (LOG.isDebugEnabled()) {
            // StringUtils.join uses each Language's toString, separated by commas.
            LOG.debug("Languages: " + StringUtils.join(list, ", "));
        }
        return list;
    }

    @Override
    public Language getById(final String id) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Getting language " + id);
        }
        // The cast assumes the Language.getById statement maps its result to Language.
        return (Language) IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient, "Language.getById", id);
    }

    @Override
    public List<Language> getAllLanguages() {
        // Unlike getAvailableLanguages, this query logs nothing.
        return IbatisDAOUtil.wrappedQueryForList(Language.class, _sqlMapClient, "Language.getAllLanguages");
    }
}
