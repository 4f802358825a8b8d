/*
 * Supplies translatable texts for CSV exports: an override list for member column titles, titles
 * for person, page, event, role and survey columns, and yes/no words for survey answers and the
 * active flag. Each accessor yields one string and is declared non-null, and the comment markers
 * group them by the kind of column they label.
 */
package de.braretix.onx.export.csv.server.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Message keys get the prefix "Export/Csv/", and the default values below apply when no override
 * is set. The member header override lists one field key per line with its column title, as two
 * quoted values split by a semicolon. For example, "BUSINESS_CONTACT_DATA.city" gets the column
 * title "City (business)".
 */
@Properties.KeyPrefix("Export/Csv/")
@DynamicI18n.DynamicI18nDictionaryName("CsvExportConstants")
@I18nService.ServerOnly
@ParametersAreNonnullByDefault
public interface CsvExportConstants extends DynamicPropertyMessages
{
   // membership //

   @Nonnull
   @Properties.DefaultValue(
      "\"BUSINESS_CONTACT_DATA.city\";\"City (business)\"\n"
         + "\"BUSINESS_CONTACT_DATA.co\";\"c/o (business)\"\n"
         + "\"BUSINESS_CONTACT_DATA.country\";\"Country (business)\"\n"
         + "\"BUSINESS_CONTACT_DATA.email\";\"Email (business)\"\n"
         + "\"BUSINESS_CONTACT_DATA.landLine\";\"Land line (business)\"\n"
         + "\"BUSINESS_CONTACT_DATA.mobilePhone\";\"Mobile phone (business)\"\n"
         + "\"BUSINESS_CONTACT_DATA.name\";\"Name (business)\"\n"
         + "\"BUSINESS_CONTACT_DATA.street\";\"Street & house no. (business)\"\n"
         + "\"BUSINESS_CONTACT_DATA.telefax\";\"Fax (business)\"\n"
         + "\"BUSINESS_CONTACT_DATA.website\";\"Website (business)\"\n"
         + "\"BUSINESS_CONTACT_DATA.zipcodeAndCity\";\"Zipcode/city (business)\"\n"
         + "\"BUSINESS_CONTACT_DATA.zipcode\";\"Zipcode (business)\"\n"
         + "\"PRIVATE_CONTACT_DATA.city\";\"City (private)\"\n"
         + "\"PRIVATE_CONTACT_DATA.co\";\"c/o (private)\"\n"
         + "\"PRIVATE_CONTACT_DATA.country\";\"Country (private)\"\n"
         + "\"PRIVATE_CONTACT_DATA.email\";\"Email (private)\"\n"
         + "\"PRIVATE_CONTACT_DATA.landLine\";\"Land line (private)\"\n"
         + "\"PRIVATE_CONTACT_DATA.mobilePhone\";\"Mobile phone (private)\"\n"
         + "\"PRIVATE_CONTACT_DATA.name\";\"Name (private)\"\n"
         + "\"PRIVATE_CONTACT_DATA.street\";\"Street & house no. (private)\"\n"
         + "\"PRIVATE_CONTACT_DATA.telefax\";\"Fax (private)\"\n"
         + "\"PRIVATE_CONTACT_DATA.website\";\"Website (private)\"\n"
         + "\"PRIVATE_CONTACT_DATA.zipcodeAndCity\";\"Zipcode/city (private)\"\n"
         + "\"PRIVATE_CONTACT_DATA.zipcode\";\"Zipcode (private)\"")
   String overriddenMemberExportHeader();

   // survey data //

   @Nonnull
   @Properties.DefaultValue("")
   String overriddenSurveyExportHeader();

   /**
    * Kept apart from profileActiveYes even though the default text is the same, so survey answers
    * and the active flag can be translated separately.
    */
   @Nonnull
   @Properties.DefaultValue("yes")
   String surveyAnswerYes();

   /**
    * Counterpart of surveyAnswerYes; its default matches profileActiveNo, but the two keys are set
    * independently.
    */
   @Nonnull
   @Properties.DefaultValue("no")
   String surveyAnswerNo();

   /**
    * Same default text as surveyAnswerYes, yet a separate key, so changing one leaves the other as
    * it is.
    */
   @Nonnull
   @Properties.DefaultValue("yes")
   String profileActiveYes();

   /**
    * Pairs with profileActiveYes; keep the two texts distinct so the two states read differently
    * in the export.
    */
   @Nonnull
   @Properties.DefaultValue("no")
   String profileActiveNo();

   // Common fields //

   @Nonnull
   @Properties.DefaultValue("Full name")
   String personFullname();

   /**
    * Column title defaulting to Active, a key separate from the yes/no words for the active flag
    * above.
    */
   @Nonnull
   @Properties.DefaultValue("Active")
   String personIsActive();

   /**
    * Its default differs from personExternalId, so the two titles stay apart when both columns
    * appear.
    */
   @Nonnull
   @Properties.DefaultValue("User ID")
   String personId();

   @Nonnull
   @Properties.DefaultValue("External User ID")
   String personExternalId();

   @Nonnull
   @Properties.DefaultValue("Email")
   String personEmail();

   @Nonnull
   @Properties.DefaultValue("Title")
   String personTitle();

   /**
    * Distinct from personTitle, whose default is just Title.
    */
   @Nonnull
   @Properties.DefaultValue("Additional title")
   String personAdditionalTitle();

   /**
    * Separate from personFullname, so split-name and full-name columns can carry different titles.
    */
   @Nonnull
   @Properties.DefaultValue("First name")
   String personFirstName();

   @Nonnull
   @Properties.DefaultValue("Last name")
   String personLastName();

   /**
    * The method name says entity while the default text says Page name; only the text appears as
    * the title.
    */
   @Nonnull
   @Properties.DefaultValue("Page name")
   String entityName();

   // event fields //

   @Nonnull
   @Properties.DefaultValue("Start time")
   String entityStartTime();

   /**
    * Paired with entityStartTime; both are grouped as event fields.
    */
   @Nonnull
   @Properties.DefaultValue("End time")
   String entityEndTime();

   // page data //

   @Nonnull
   @Properties.DefaultValue("Roles")
   String memberRoles();

   // survey data //

   @Nonnull
   @Properties.DefaultValue("Participant no.")
   String surveyParticipantNumber();

   /**
    * The method speaks of participation while the default title reads Answer date; only the text
    * shows in the header.
    */
   @Nonnull
   @Properties.DefaultValue("Answer date")
   String surveyParticipationDate();

}
