package de.braretix.onx.common.shared.i18n;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;

import javax.annotation.Nonnull;

/**
 * Use this service exception to communicate with the end user.
 */
public class I18nServiceException extends ServiceException {
	/**
	 * Fixed so that serialized instances stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Not final because the deprecated no-argument constructor leaves it null.
	 */
	private I18nMessage _i18nMessage;

	/**
	 * Avoid using the default constructor whenever possible.
	 */
	@Deprecated
	public I18nServiceException() {
	}

	public I18nServiceException(@Nonnull final I18nMessage i18nMessage) {
		_i18nMessage = i18nMessage;
	}

	@Nonnull
	public I18nMessage getI18nMessage() {
		return _i18nMessage;
	}
}
