/*
 * Looks up one translated string by running the Translation.getTranslation statement with the
 * original text and a language code as named parameters.
 */
package com.ellebex.toro.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.TranslationDAO;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Registered under the explicit bean name translationDAO.
 */
@Service("translationDAO")
public class IbatisTranslationDAO implements TranslationDAO {
    private final SqlMapClient _sqlMapClient;

    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisTranslationDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapClient) {
        _sqlMapClient = sqlMapClient;
    }

    @Override
    public String getTranslation(final String original, final String languageCode) {
        // The keys original and languageCode are the parameter names the statement must refer to.
        final Map<String, String> params = Maps.newHashMap();
        params.put("original", original);
        params.put("languageCode", languageCode);
        // The result is cast to String, so the statement must return a single string value.
        return (String) IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient, "Translation.getTranslation", params);
    }
}
