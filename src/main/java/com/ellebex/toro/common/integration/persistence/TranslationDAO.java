package com.ellebex.toro.common.integration.persistence;

import javax.annotation.CheckForNull;

/**
 * Reads the stored translations of texts.
 */
public interface TranslationDAO
{
  /**
   * @return the translation of the text into the language of the given code, null if none is stored
   */
  @CheckForNull
  String getTranslation(String original, String languageCode);
}
