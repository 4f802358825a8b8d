/*
 * Declares the license texts shown to users as an interface whose methods each return one message
 * string, each with its default English wording attached. Four of the methods line up with the
 * four LicenseProblem constants; licenseInvalid is a general text on top of those.
 */
package de.braretix.onx.license.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Gives every key in this interface a shared prefix, and names the dictionary the texts are
 * grouped under.
 */
@Properties.KeyPrefix("Licensep/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("LicenseMessages")
public interface LicenseMessages extends DynamicPropertyMessages {

	@Properties.DefaultValue("Your license for Just Connect is not valid.")
	@Nonnull
	String licenseInvalid();

	@Properties.DefaultValue("Your license could not be found, or has a invalid signature.")
	@Nonnull
	String couldNotLoadOrVerify();

	@Properties.DefaultValue("Your license has expired.")
	@Nonnull
	String expired();

	@Properties.DefaultValue("Your license does not match your domain.")
	@Nonnull
	String noDomainMatch();

	@Properties.DefaultValue("There are more users active than allowed by your license.")
	@Nonnull
	String tooManyUsers();

}
