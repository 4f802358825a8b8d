/*
 * Text for a term that can be looked up per Language.
 */
package de.braretix.onx.person.business.attributes.i18n;

import javax.annotation.Nonnull;

public interface I18NString
{
    String getFor(final Language locale);

    boolean hasTranslation(@Nonnull final Language locale);
}
