package com.ellebex.toro.common.integration.persistence;

import com.ellebex.toro.common.shared.model.Language;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Reads the languages.
 */
public interface LanguageDAO
{
  /**
   * @return the languages users can choose, with their untranslated names
   */
  List<Language> getAvailableLanguages();

  /**
   * @return all known languages, with their untranslated names
   */
  List<Language> getAllLanguages();

  /**
   * @return the language of the given code, null if there is none
   */
  @CheckForNull
  Language getById(String id);
}
