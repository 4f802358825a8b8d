package de.braretix.onx.translation.model;

import javax.annotation.Nonnull;

/**
 * Target languages of the machine translation (DeepL). {@link #toString()} gives the language code
 * the translation API expects, e.g. "EN-GB".
 */
public enum TranslationLanguage
{
  BG("BG"),
  CS("CS"),
  DA("DA"),
  DE("DE"),
  EL("EL"),
  EN_GB("EN-GB"),
  EN_US("EN-US"),
  ES("ES"),
  ET("ET"),
  FI("FI"),
  FR("FR"),
  HU("HU"),
  ID("ID"),
  IT("IT"),
  JA("JA"),
  KO("KO"),
  LT("LT"),
  LV("LV"),
  NB("NB"),
  NL("NL"),
  PL("PL"),
  PT_BR("PT-BR"),
  PT_PT("PT-PT"),
  RO("RO"),
  RU("RU"),
  SK("SK"),
  SL("SL"),
  SV("SV"),
  TR("TR"),
  UK("UK"),
  ZH("ZH");

  private final String _code;

  TranslationLanguage(@Nonnull final String code)
  {
    _code = code;
  }

  /**
   * @return the language code of the translation API
   */
  @Nonnull
  public String getCode()
  {
    return _code;
  }

  @Override
  public String toString()
  {
    return _code;
  }
}
