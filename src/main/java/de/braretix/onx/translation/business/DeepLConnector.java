package de.braretix.onx.translation.business;

import de.braretix.onx.translation.model.Translation;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface DeepLConnector {

    /**
     * The target language is a TranslationLanguage; deeplKey is the DeepL API key sent with the request.
     */
    @Nonnull
    List<String> translate(List<Translation> texts, TranslationLanguage targetLanguage, String deeplKey);
}
