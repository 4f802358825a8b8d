/*
 * Declares a single mail text, the report sent when a person is blocked, whose default body reads
 * the person's name, ID and profile link from $-placeholders rather than from method parameters.
 */
package de.braretix.onx.mail.i18n;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@I18nService.ServerOnly
@Properties.KeyPrefix("Entity/Mails/")
public interface CommonMails extends DynamicPropertyConstants
{
	@Properties.DefaultValue(
		"$PERSON.FullName with ID #$PERSON.Id has been blocked\n"
		+ "Link to the blocked person's profile: $PROFILE_URI\n"
		+ "Please note that some Entities may not have an active administrator anymore.\n")
	@Nonnull
	String reportBlockedPerson();


}
