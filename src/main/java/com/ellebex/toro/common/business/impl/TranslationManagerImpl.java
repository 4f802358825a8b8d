/*
 * Translates bean names by copying each bean and setting the copy's name to the translation the
 * DAO finds for the original name and a language code. The input beans stay unchanged, which lets
 * callers pass in shared cached lists. translateList delegates to translateCollection.
 */
package com.ellebex.toro.common.business.impl;

import com.ellebex.toro.common.business.TranslationManager;
import com.ellebex.toro.common.integration.persistence.TranslationDAO;
import com.ellebex.toro.common.shared.model.BeanWithEditableName;
import com.ellebex.toro.common.shared.model.ServiceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TranslationManagerImpl implements TranslationManager {

    private final TranslationDAO _translationDAO;

    @Autowired
    @ParametersAreNonnullByDefault
    public TranslationManagerImpl(final TranslationDAO translationDAO) {
        _translationDAO = translationDAO;
    }

    @Override
    public String getTranslation(final String original, final String languageCode) throws ServiceException {
        return _translationDAO.getTranslation(original, languageCode);
    }

    @Override
    public <B extends BeanWithEditableName> Collection<B> translateCollection(final Collection<B> coll, final String languageCode) throws ServiceException {
        // The list is presized to the input, and its order follows the input's iteration order.
        final List<B> result = new ArrayList<>(coll.size());
        for (final BeanWithEditableName bean : coll) {
            // Cloning before setName leaves the source bean unchanged. The cast assumes cloneX
            // returns the bean's own type.
            final B newBean = (B)bean.cloneX();
            // Each bean costs one DAO lookup, so n beans make n queries. Whatever the DAO returns,
            // including null, becomes the new name.
            newBean.setName(getTranslation(bean.getName(), languageCode));
            result.add(newBean);
        }

        return result;
    }

    @Override
    public <B extends BeanWithEditableName> List<B> translateList(final List<B> list, final String languageCode) throws ServiceException {
        // The cast holds because translateCollection always returns an ArrayList.
        return (List<B>)translateCollection(list, languageCode);
    }
}
