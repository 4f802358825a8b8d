/*
 * Declares the four status texts of the document screens as methods, each backed by a property key
 * that gets the prefix from KeyPrefix and falls back to the English text in its DefaultValue
 * annotation.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties;

/**
 * Fixed texts of the document screens.
 */
@Properties.KeyPrefix("Document/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("DocumentConstants")
public interface DocumentConstants extends DynamicPropertyConstants {

	/**
	 * Each status is its own key, so a new status needs its own method with a description and a
	 * default.
	 */
	@Properties.Description("Status of a document without content")
	@Properties.DefaultValue("Empty")
	String statusEmpty();

	@Properties.Description("Status of a document that is still being worked on")
	@Properties.DefaultValue("Draft")
	String statusDraft();

	@Properties.Description("Status of a finished document")
	@Properties.DefaultValue("Final")
	String statusFinal();

	@Properties.Description("Status of a released document")
	@Properties.DefaultValue("Released")
	String statusReleased();
}
