/*
 * Declares the interface through which user-facing error and validation messages are read; each
 * method returns one text, with its annotation giving the English default. The type-level
 * annotations set a common key prefix and the dictionary name that the dynamic i18n and property
 * libraries use to resolve these texts.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Every key in this interface shares this prefix.
 */
@Properties.KeyPrefix("Exception/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("ExceptionConstants")
public interface ExceptionConstants extends DynamicPropertyConstants {
	@Properties.DefaultValue("Username or password wrong.")
	String badPasswordOrUsername();

	@Properties.DefaultValue("The server reported an error.")
	String serviceException();

	@Properties.DefaultValue("The homepage URL is invalid.")
	String invalidHomepageUrl();

	@Properties.DefaultValue("Wrong password. Try again!")
	String wrongPasswordSupplied();

	@Properties.DefaultValue("Loading code not possible.")
	String runAsyncOnUnavailable();

	/**
	 * Its default text asks the user to clear the browser cache with Ctrl and F5.
	 */
	@Properties.DefaultValue("IMPORTANT: To make this site work correctly you need to empty your browser cache. Please press \"Ctrl\" and \"F5\" on your keyboard simultaneously.")
	String incompatibleRemoteService();

	@Properties.DefaultValue("This email address already exists.")
	String duplicateEmail();

	@Properties.DefaultValue("The object you're trying to access doesn't exist (anymore).")
	public String objectDoesntExist();

	/**
	 * Its default text ends with a colon, so it reads as a heading for a list of elements, with
	 * the hint below following it.
	 */
	@Properties.DefaultValue("You are still administrator in the following elements:")
	public String stillAdminInEntites();

	@Properties.DefaultValue("Delete these element first or assign a new administrator to them.")
	public String stillAdminInEntitiesHint();

	@Properties.DefaultValue("The account already exists.")
	public String accountAlreadyExists();

	@Properties.DefaultValue("You need to accept the terms and conditions.")
	public String termsAcceptanceRequired();

	@Properties.DefaultValue("You need to accept the additional terms and conditions.")
	public String additionalTermsAcceptanceRequired();

	/**
	 * Declares that this text is never null.
	 */
	@Properties.DefaultValue("You entered a too large value")
	@Nonnull
	String valueTooLarge();

	@Properties.DefaultValue("You entered an empty value")
	@Nonnull
	String valueEmpty();

}
