/*
 * Unchecked exception with a fixed message, thrown when DeepL answers without a usable list of
 * translated texts.
 */
package de.braretix.onx.translation.model;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TranslationException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public TranslationException()
  {
    super("Failed to translate text.");
  }

}
