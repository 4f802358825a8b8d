package com.ellebex.toro.common.business;

import com.ellebex.toro.common.shared.model.Language;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import javax.annotation.Nonnull;

public interface LanguageService {
    /**
     * To get all available languages.
     * 
     * @param localeId
     *            localized based on localeId language code.
     * @return Language List
     */
    public List<Language> getAvailableLanguages(String localeId);

    public List<Language> getAllLanguages(String localeId);
    
    /**
     * Never null, even when no language is marked available.
     */
    @Nonnull
    ImmutableSet<String> getAvailableLanguageCode();
}
