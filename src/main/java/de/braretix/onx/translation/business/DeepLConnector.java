package de.braretix.onx.translation.business;

import de.braretix.onx.translation.model.Translation;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface DeepLConnector {

    /**
     * Target language is a plain String here, while the source is a TranslationLanguage.
     */
    @Nonnull
    List<String> translate(List<Translation> list, TranslationLanguage sourceLanguage, String targetLanguage);
}
