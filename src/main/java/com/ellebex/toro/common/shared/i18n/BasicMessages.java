/*
 * Declares general texts that take values, as String methods whose parameters fill the numbered
 * placeholders of the @DefaultValue text, under the key prefix "Basic/Messages/" and the
 * dictionary name "BasicMessages". Some placeholders carry a number style, as in {0,number,0.0}.
 * oneComment and xComments are a fixed singular text and a counted text for the same idea.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

@KeyPrefix("Basic/Messages/")
@DynamicI18nDictionaryName("BasicMessages")
public interface BasicMessages extends DynamicPropertyMessages{

	@DefaultValue("Delete {0}")
	String delete(String itemName);

	@DefaultValue("Contact requests ({0})")
	String xfreundesEinladungen(int i);

	@DefaultValue("No {0} entered. Do you want to send this message?")
	String sureYouWantToSendMsgWithout(String category);

	@DefaultValue("The text entered is too long. A maximum of {0} characters are allowed.")
	String messageTextTooLong(int i);

	@DefaultValue("{0} is too long.")
	String tooLong(String srDesciption);

	@DefaultValue("Upload {0}")
	String upload(String uploadfile);

	/**
	 * remaining(3, 10) gives "(3/10)"; the parentheses and slash are fixed and only the two
	 * numbers vary.
	 */
	@DefaultValue("({0}/{1})")
	String remaining(int remaining, int countMax);

	/**
	 * The backslash-escaped quotes become literal double quotes, so fillFieldx("Title") gives
	 * Please fill the "Title". followed by the period.
	 */
	@DefaultValue("Please fill the \"{0}\".")
	String fillFieldx(String fieldTitle);

	@DefaultValue("The time and date entered in field \"{0}\" is invalid.")
	String enteredDateAndTimeInvalid(String name);

	@DefaultValue("The date entered in field \"{0}\" is invalid.")
	String enteredDateInvalid(String name);

	@DefaultValue("The time entered in field \"{0}\" is invalid.")
	String enteredTimeInvalid(String start);

	@DefaultValue("The data of field \"{0}\" are invalid.")
	String fieldInvalidData(String title);

	@DefaultValue("Please enter a valid number in field \"{0}\" ")
	String notANumber(String title);

	/**
	 * lowerBound and upperBound are declared as Number, so integer and decimal bounds both fit;
	 * numberRangeNotAllowed("Age", 1, 99) ends with "between 1 and 99".
	 */
	@DefaultValue("The number of field \"{0}\" is not between {1} and {2}")
	String numberRangeNotAllowed(String title, Number lowerBound, Number upperBound);

	@DefaultValue("Field \"{0}\": start time after end time is not allowed")
	String startAfterEndTime(String title);

	@DefaultValue("This action is only allowed for Admins and Co-Admins of \"{0}\".")
	String youAreNotAdminOfX(String organizationName);

	@DefaultValue("The date in \"{0}\" is not between {1} and {2}.")
	String dateNotBetweenXAndY(String title, String start, String end);

	/**
	 * xComments(1) would read "1 comments", so a count of one reads correctly only through this
	 * fixed member.
	 */
	@DefaultValue("1 comment")
	String oneComment();

	@DefaultValue("{0} comments")
	String xComments(int n);

	@DefaultValue("File {0} of {1}")
	String uploadedXOfYFiles(int current, int total);

	@DefaultValue("Photo {0} of {1}")
	String uploadedXOfYPhotos(int current, int total);

	/**
	 * The number style 0.0 prints exactly one decimal digit, so uploadedXOfYKBs(12.34f, 3f) gives
	 * "12.3 of 3.0 KB"; uploadedXOfYMBs uses the same style with MB.
	 */
	@DefaultValue("{0,number,0.0} of {1,number,0.0} KB")
	String uploadedXOfYKBs(float kbUploaded, float kbTotal);

	@DefaultValue("{0,number,0.0} of {1,number,0.0} MB")
	String uploadedXOfYMBs(float kbUploaded, float kbTotal);

	@DefaultValue("Current file: {0}")
	String currentFile(String filenameWithoutPath);

	@DefaultValue("Current photo: {0}")
	String currentPhoto(String filenameWithoutPath);

	@DefaultValue("Could not upload {0}")
	String couldNotUpload(String filenameWithoutPath);

	/**
	 * The limit uses the same one-decimal style, so a limit of 5 shows as "5.0 MB", while the file
	 * name in {0} is inserted as given.
	 */
	@DefaultValue("{0} exceeds the limit of {1,number,0.0} MB")
	String uploadErrorFileExceedsSizeLimit(String filenameWithoutPath, float fileSizeLimitInMB);

	@DefaultValue("{0} is empty")
	String uploadErrorZeroByteFile(String filenameWithoutPath);

	@DefaultValue("{0} is not a JPG, PNG or GIF file")
	String uploadErrorInvalidFiletype(String filenameWithoutPath);

	@DefaultValue("Loading \"{0}\". Please wait...")
	String loadingApplicationXPleaseWait(String applicationTitle);

	@DefaultValue("{0} more")
	String xMore(int f);

	@DefaultValue("Page {0}")
	String page(int pageNumber);

	@DefaultValue("File exceeds image dimension restrictions. Dimensions must not exceed {0}px in width or {1}px in height.")
	String fileExceedsImageDimensionRestrictions(int maxWidth, int maxHeight);

	@DefaultValue("File exceeds the limit of {0} bytes.")
	String imageSizeUnacceptable(int maxBytes);

	@Nonnull
	@DefaultValue("{0} of {1}")
	String positionXOfY(int current, int total);

	@Nonnull
	@DefaultValue("Import \"{0}\" into my calendar (ICS export)")
	String retrieveICS(String objectTitle);

	@Nonnull
	@DefaultValue("Visible for: {0}")
	String visibleForRoles(String roles);

	@Nonnull
	@DefaultValue("All Pages")
	String myRootEntityHierarchy(String name);

}
