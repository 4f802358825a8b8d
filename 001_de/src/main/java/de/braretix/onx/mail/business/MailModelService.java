package de.braretix.onx.mail.business;

import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Loads values for header, footer and theme email templates
 * 
 */
@ParametersAreNonnullByDefault
public interface MailModelService {

	/**
	 * Implementations must never return null from any of these three getters.
	 */
	@Nonnull
	HeaderMailModel getHeaderMailModel();

	@Nonnull
	FooterMailModel getFooterMailModel();

	@Nonnull
	ThemeMailModel getThemeMailModel();

}
