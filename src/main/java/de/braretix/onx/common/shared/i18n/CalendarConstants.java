/*
 * Declares localized calendar texts as an interface whose methods each return one string stored
 * under the key prefix "/Calendar/Constants/", with an annotated default value per key and a
 * dictionary name "CalendarConstants" for dynamic lookup.
 */
package de.braretix.onx.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.Description;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

/**
 * TODO does this need to be an interface?
 */
@KeyPrefix("/Calendar/Constants/")
@DynamicI18nDictionaryName("CalendarConstants")
public interface CalendarConstants extends DynamicPropertyConstants {
	/**
	 * The twelve month abbreviations run from here to decemberShort, each defaulting to its
	 * three-letter English form.
	 */
	@DefaultValue("Jan")
	public String januarShort();

	@DefaultValue("Feb")
	public String februarShort();

	@DefaultValue("Mar")
	public String marchShort();

	@DefaultValue("Apr")
	public String aprilShort();

	@DefaultValue("May")
	public String mayShort();

	@DefaultValue("Jun")
	public String juneShort();

	@DefaultValue("Jul")
	public String julyShort();

	@DefaultValue("Aug")
	public String augustShort();

	@DefaultValue("Sep")
	public String septemberShort();

	@DefaultValue("Oct")
	public String octoberShort();

	@DefaultValue("Nov")
	public String novemberShort();

	@DefaultValue("Dec")
	public String decemberShort();
	
	/**
	 * Returned as text rather than a number, so callers must parse it; the default "1" selects
	 * Monday.
	 */
	@DefaultValue("1")
	@Description("Define the first day of Week, which is depends on the locale.  0 for Sunday, 1 for Monday, and so on.")
	public String firstDayOfWeek();

	/**
	 * Only this member is marked non-null, so callers may use its result without a null check.
	 */
	@DefaultValue("Reset link")
	@Nonnull
	String resetLink();
}
