/*
 * Declares the login screen's texts as an interface of message methods. Each method's annotation
 * supplies a default English text, and the interface's key prefix groups all of them under
 * "Login/Constants/". The error texts come in title and description pairs.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Defines the constants for the strings used in the Login UI.
 */
@Properties.KeyPrefix("Login/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("LoginConstants")
public interface LoginConstants extends DynamicPropertyMessages {

	@Properties.DefaultValue("Login")
	String loginHeader();

	@Properties.DefaultValue("E-Mail-Address or user name")
	String userNamePlaceholder();

	@Properties.DefaultValue("Password")
	String passwordPlaceholder();

	@Properties.DefaultValue("Login failed. Check your input and try again.")
	String genericError();

	@Properties.DefaultValue("Sign up")
	String registerLink();

	@Properties.DefaultValue("login")
	String loginButton();

	@Properties.DefaultValue("Keep me logged in")
	String rememberMe();

	@Nonnull
	@Properties.DefaultValue("Whoops! User not found")
	String unknownUserTitle();

	/**
	 * This is the only method with an argument, and its {0} placeholder stands for the id; for
	 * example, id "u17" yields "Your user by id u17 was not imported…".
	 */
	@Nonnull
	@Properties.DefaultValue("Your user by id {0} was not imported to Tarnhill. Please contact your system administrator.")
	String unknownUserDescription(String id);

	@Nonnull
	@Properties.DefaultValue("Whoops! Login failed")
	String otherLoginErrorTitle();

	@Nonnull
	@Properties.DefaultValue("Login failed. Please contact your system administrator.")
	String otherLoginErrorDescription();

	@Nonnull
	@Properties.DefaultValue("To internal login")
	String toInternalLoginAfterFailedExternalLogin();

	@Nonnull
	@Properties.DefaultValue("Profile is blocked")
	String blockedUserTitle();

	@Nonnull
	@Properties.DefaultValue("Your profile is blocked. Please contact your system administrator.")
	String blockedUserDescription();

	/**
	 * This method and inactivateUserDescription form a title and description pair, like the
	 * unknown, other and blocked pairs above.
	 */
	@Nonnull
	@Properties.DefaultValue("Profile is inactive")
	String inactivateUserTitle();

	@Nonnull
	@Properties.DefaultValue("Your profile is inactive. Please contact your system administrator.")
	String inactivateUserDescription();

}
