/*
 * Declares the error message texts shown to users as accessor methods with no parameters, each
 * returning a String whose English default is given by its DefaultValue annotation. The type-level
 * annotations bind the interface to the dictionary name "ExceptionConstants" and to the key prefix
 * "Exception/Constants/". It extends the dynamic property constants marker, and callers read a
 * text by calling the matching method on an implementation of this interface.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties;

@DynamicI18n.DynamicI18nDictionaryName("ExceptionConstants")
@Properties.KeyPrefix("Exception/Constants/")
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

	@Properties.DefaultValue("IMPORTANT: To make this site work correctly you need to empty your browser cache. Please press \"Ctrl\" and \"F5\" on your keyboard simultaneously.")
	String incompatibleRemoteService();

	@Properties.DefaultValue("This email address already exists.")
	String duplicateEmail();

	@Properties.DefaultValue("The object you're trying to access doesn't exist (anymore).")
	String objectDoesntExist();

	/**
	 * The default ends with a colon because the text introduces a list of elements;
	 * stillAdminInEntitiesHint is the follow-up sentence telling the user how to resolve it.
	 */
	@Properties.DefaultValue("You are still administrator in the following elements:")
	String stillAdminInEntites();

	@Properties.DefaultValue("Delete these element first or assign a new administrator to them.")
	String stillAdminInEntitiesHint();

	@Properties.DefaultValue("The account already exists.")
	String accountAlreadyExists();

	@Properties.DefaultValue("You need to accept the terms and conditions.")
	String termsAcceptanceRequired();

	@Properties.DefaultValue("You entered a too large value")
	String valueTooLarge();

	@Properties.DefaultValue("You entered an empty value")
	String valueEmpty();

}
