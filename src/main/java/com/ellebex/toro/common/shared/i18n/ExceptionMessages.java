package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

/**
 * Error texts with arguments, the counterpart of ExceptionConstants.
 */
@Properties.KeyPrefix("Exception/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("ExceptionMessages")
public interface ExceptionMessages extends DynamicPropertyMessages {

	/**
	 * {0} is the name of the field.
	 */
	@Properties.DefaultValue("{0} is invalid.")
	String isInvalid(String fieldName);

	/**
	 * {0} is the rejected email address, {1} the pattern allowed addresses must match.
	 */
	@Properties.DefaultValue("The email address {0} is not allowed. Allowed addresses match {1}.")
	String illegalEmail(String email, String pattern);

	/**
	 * {0} is the email address the person was looked up with.
	 */
	@Properties.DefaultValue("The person with the email address {0} could not be loaded.")
	String unableToLoadPerson(String email);
}
