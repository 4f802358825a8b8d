package com.ellebex.toro.common.business;

import com.ellebex.toro.common.shared.model.BeanWithEditableName;
import com.ellebex.toro.common.shared.model.ServiceException;

import java.util.Collection;
import java.util.List;

/**
 * Translates stored texts, such as the names of languages, into the language of the user.
 */
public interface TranslationManager
{
  /**
   * @return the translation of the text into the language of the given code
   */
  String getTranslation(String original, String languageCode) throws ServiceException;

  /**
   * @return copies of the beans, in the same order, with their names translated; the given beans stay unchanged
   */
  <B extends BeanWithEditableName> Collection<B> translateCollection(Collection<B> coll, String languageCode)
      throws ServiceException;

  /**
   * @return copies of the beans, in the same order, with their names translated; the given beans stay unchanged
   */
  <B extends BeanWithEditableName> List<B> translateList(List<B> list, String languageCode) throws ServiceException;
}
