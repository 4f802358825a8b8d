/*
 * Declares general texts for dialogs, passwords, paging, uploads and messages as String methods
 * without arguments. Each method is annotated with its English text through @DefaultValue, under
 * the key prefix "Basic/Constants/" and the dictionary name "BasicConstantsOld". Besides display
 * wording, a few members hold formatting data rather than sentences: a time pattern, a date
 * pattern and a decimal separator character.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

@KeyPrefix("Basic/Constants/")
@DynamicI18nDictionaryName("BasicConstantsOld")
public interface BasicConstants extends DynamicPropertyConstants{
	// general keywords / phrases

	@DefaultValue("It does not contain letters.")
	String passwdNoLetter();

	@DefaultValue("Information")
	String infoDialogTitle();

	@DefaultValue("Submission of report failed!")
	String meldenFehlgeschlagen();

	@DefaultValue("to")
	String bis();

	/**
	 * days, hours and minutes default to the bare abbreviations "d", "h" and "min"; no number is
	 * part of these texts.
	 */
	@DefaultValue("d")
	String days();

	@DefaultValue("start at")
	String startAt();

	@DefaultValue("Resend activation email")
	String resendActivationMail();

	@DefaultValue("whole day")
	String wholeDay();

	@DefaultValue("Logout")
	String ausloggen();

	@DefaultValue("change")
	String change();

	@DefaultValue("Close")
	String close();

	@DefaultValue("Upload photo")
	String uploadPictures();

	@DefaultValue("Code")
	String code();

	@DefaultValue("<<")
	String pagerZurueck();

	@DefaultValue("Message")
	String message();

	@DefaultValue("on")
	String am(); // e.g. on Monday, 1st January

	/**
	 * This is a single separator character, "." by default, rather than a phrase.
	 */
	@DefaultValue(".")
	String decimalCharacter();

	@DefaultValue("OK")
	String ok();

	@DefaultValue("Delete photo")
	String removePicture();

	@DefaultValue("Your account has not been activated yet. If you did not receive the activation email, request another one.")
	String accountNotActivated();

	@DefaultValue("Pick color")
	String pickColor();

	@DefaultValue("Accept the Terms of Use first.")
	String haveAcceptPictureTermOfUse();

	@DefaultValue("mandatory")
	String erforderlich();

	@DefaultValue("If you remove your current photo, the standard photo will be displayed instead.")
	String removeProfilePicture();

	/**
	 * zeitFormat is a time pattern, not display text: h is the 12-hour clock hour, mm the
	 * two-digit minute and a the AM/PM marker, so 14:05 renders as "2:05 PM". A translation has to
	 * stay a valid pattern.
	 */
	@DefaultValue("h:mm a")
	String zeitFormat();

	@DefaultValue(">>")
	String pagerVor();

	@DefaultValue("Enter a message body.")
	String sendingEmptyMessagesNotPossible();

	@DefaultValue("Your password is unsafe.")
	String passwdInsecure();

	@DefaultValue("Your account was blocked by the administrator.")
	String yourAccountIsBlocked();

	@DefaultValue("No")
	String nein();

	@DefaultValue("Discard changes")
	String looseChanges();

	@DefaultValue("Cancel")
	String abbrechen();

	@DefaultValue("Confirmation of your new email address")
	String kaiooNewMailSubject();

	@DefaultValue("Online!")
	String online();

	@DefaultValue("Error giving smile.")
	String fehlerGruss();

	@DefaultValue("Yes")
	String ja();

	@DefaultValue("You did not save your changes yet.")
	String looseChangesOnClose();

	@DefaultValue("Error")
	String errorDialogTitle();

	/**
	 * The minimum of 8 characters is written into the text rather than passed as a parameter, so
	 * it changes only by editing this default.
	 */
	@DefaultValue("It is shorter than 8 characters.")
	String passwdTooShort();

	@DefaultValue("Continue writing")
	String weiterschreiben();

	@DefaultValue("Photo uploaded.")
	String pictureUploadedSuccess();

	@DefaultValue("Current photo")
	String currentPicture();

	@DefaultValue("login / register")
	String loginRegister();

	@DefaultValue("pick")
	String pick();

	@DefaultValue("To start page")
	String toStartPage();

	@DefaultValue("end at")
	String endAt();

	@DefaultValue("Please use mixed upper and lower case or add a digit or a special character.")
	String passwdOnlyLetters();

	@DefaultValue("Recipient")
	String empfaenger();

	@DefaultValue("Warning")
	String warningDialogTitle();

	@DefaultValue("Settings")
	String einstellungen();

	/**
	 * info and infoDialogTitle both default to "Information", as frage and questionDialogTitle
	 * share "Question" and uploadPicture and uploadPictures share "Upload photo"; each member
	 * still has its own text.
	 */
	@DefaultValue("Information")
	String info();

	@DefaultValue("Report")
	String melden();

	@DefaultValue("no entries")
	String noEntries();

	@DefaultValue("loading ...")
	String wirdGeladen();

	@DefaultValue("h")
	String hours();

	@DefaultValue("Smile sent.")
	String gegruesst();

	@DefaultValue("Upload photo")
	String uploadPicture();

	@DefaultValue("Language")
	String language();

	@DefaultValue("The file format of your photo is not supported.")
	String uploadFileTypeNotSupported();

	@DefaultValue("Question")
	String questionDialogTitle();

	@DefaultValue("send")
	String absenden();

	@DefaultValue("Sucess")
	String successDialogTitle();

	@DefaultValue("Question")
	String frage();

	@DefaultValue("Reported.")
	String gemeldet();

	@DefaultValue("Subject")
	String betreff();

	@DefaultValue("Delete")
	String loeschen();

	/**
	 * This default holds two paragraph elements, so the text is markup and shows raw tags if put
	 * into a plain-text field.
	 */
	@DefaultValue("<p>Page not found</p><p>This Link is not valid (any more).</p>")
	String invalidLink();

	@DefaultValue("Password")
	String passwort();

	@DefaultValue("Message sent.")
	String nachrichtGesendet();

	/**
	 * datumsFormat is a date pattern in month/day/year order: M and d give the month and day
	 * numbers without leading zeros, and y gives the year.
	 */
	@DefaultValue("M/d/y")
	String datumsFormat();

	@DefaultValue("min")
	String minutes();

	@DefaultValue("Options")
	String optionen();

	@DefaultValue("Show help")
	@Nonnull
	String help();

	@DefaultValue("Hide help")
	@Nonnull
	String hideHelp();
}
