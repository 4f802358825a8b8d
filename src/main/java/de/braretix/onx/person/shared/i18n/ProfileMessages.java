/*
 * Declares profile texts that insert values, one method per text. Each parameter fills the
 * placeholder of the same position in its @DefaultValue: {0} for the first, {1} for the second.
 * The type annotations give the keys the prefix "Profile/Messages/" and the dictionary name
 * "ProfileMessages", and every method is @Nonnull. Texts with fixed wording live in
 * ProfileConstants.
 */
package de.braretix.onx.person.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.Description;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

@KeyPrefix("Profile/Messages/")
@DynamicI18nDictionaryName("ProfileMessages")
public interface ProfileMessages extends DynamicPropertyMessages
{
	// @formatter:off
	@DefaultValue("Really delete {0}?")
	@Nonnull
	String deleteAccountQuestion(String personName);
	// @formatter:on
	
	@DefaultValue("Really block {0}?")
	@Nonnull
	String blockProfileQuestion(String personName);
	
	// @formatter:off
	@DefaultValue("Really unblock {0}?")
	@Nonnull
	String unblockProfileQuestion(String personName);
	// @formatter:on
	
	// @formatter:off
	@DefaultValue("Really activate {0}?")
	@Nonnull
	String activateProfileQuestion(String personName);
	// @formatter:on
	
	@DefaultValue("Really deactivate {0}?")
	@Nonnull
	String deactivateProfileQuestion(String personName);
	
	@Nonnull
	@DefaultValue("{0} sends you a smile.")
	String sendsYouASmile(String personName);
	
	// @formatter:off
	@Nonnull
	@DefaultValue("If you are deleting your account, {0} will take over your admin status of these entities.")
	// @formatter:on
	String adminRightsWillBeTransferredTo(String person);
	
	/**
	 * maxLength is a primitive int, so a nullable Integer such as
	 * StaticRegistrationAttribute.getMaxLength() must be non-null before it is passed, because
	 * unboxing null throws. With ("Title", 40), the default names Title as {0} and 40 as {1}.
	 */
	@Nonnull
	@DefaultValue("Value for {0} must be no belonger than {1} characters")
	String attributeValueTooLong(String attributeName, int maxLength);
	
	@Nonnull
	@DefaultValue("The attribute {0} can not take the value {1}")
	String attributeValueNotInList(String attributeName, String value);
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Switch to {0}")
	@Description("Prefix of label link of a root entity used on the profile menu")
	// @formatter:on
	String switchToEntity(String rootEntityName);
	
	/**
	 * The singular form is kept apart from xUsersSelected, and nothing here picks between them. A
	 * caller uses this text for exactly one user and xUsersSelected otherwise; for example, 3
	 * gives "3 users are selected."
	 */
	@Nonnull
	@DefaultValue("1 user is selected.")
	String oneUserSelected();
	
	@Nonnull
	@DefaultValue("{0} users are selected.")
	String xUsersSelected(int count);
	
	/**
	 * Shares its name with ProfileConstants.welcome() but is a separate key in a separate
	 * dictionary. It takes one argument, while the constant takes none.
	 */
	@Nonnull
    @DefaultValue("We are very happy to welcome you, {0}!")
    @Description("{0} name of registered person")
    // @formatter:on
    String welcome(String name);

	// @formatter:off
    @Nonnull
    @DefaultValue("Thanks a lot for your registration at {0}. To login you need to set your password first.")
    @Description("{0} name of the platform")
    // @formatter:on
    String registrationMessage(String platformName);
}
