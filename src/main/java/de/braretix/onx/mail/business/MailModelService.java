package de.braretix.onx.mail.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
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

	/**
	 * Footer for a mail to the given person, pointing at that person's settings page; without a
	 * person the settings path is empty.
	 */
	@Nonnull
	FooterMailModel getFooterMailModel(@Nullable PersonId personId);

}
