/*
 * Declares the shared set of basic interface texts as an interface whose abstract methods each
 * return one String marked @Nonnull, with the English default for each entry given in its
 * DefaultValue annotation. The type-level annotations attach the key prefix "/Basic/Constants/"
 * and the dictionary name held in DICTIONARY_NAME, and these apply to every entry declared here.
 * No method has a body and there is no state, so entries can be read in any order. Some defaults
 * are not plain labels but date and time patterns, a JSON rule list or HTML markup, and callers
 * must treat those as such.
 */
package de.braretix.onx.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

/**
 * Interface methods are implicitly public and abstract, so entries written with or without public,
 * and with their annotations in either order, are equivalent.
 */
@KeyPrefix("/Basic/Constants/")
@DynamicI18nDictionaryName(BasicConstants.DICTIONARY_NAME)
public interface BasicConstants extends DynamicPropertyConstants {

	/**
	 * Interface fields are implicitly public static final, so this is a compile-time constant and
	 * can be used in the annotation above. The annotation and any code using this name always stay
	 * in sync.
	 */
	String DICTIONARY_NAME = "BasicConstants";

	/**
	 * The default is a JSON array of two pattern and replacement pairs, with the backslash-quotes
	 * being Java escapes for plain double quotes. Applied as regular-expression replacements
	 * anchored at the end of a word, the first gives a word ending in lower-case s only an
	 * apostrophe, so class becomes class', and the second keeps any other final character as $1
	 * and adds 's, so cat becomes cat's. The two patterns cannot both match one string, so their
	 * order does not change the result. An empty string matches neither, and a final capital S
	 * falls to the second rule.
	 */
	@Nonnull
	@DefaultValue("[{\"pattern\":\"(s)$\",\"replacement\":\"$1'\"},{\"pattern\":\"([^s])$\",\"replacement\":\"$1's\"}]")
	public String genitiveRules();

	/**
	 * The minimum of three characters and the allowed characters are only words in this message.
	 * Nothing in this declaration checks them.
	 */
	@Nonnull
	@DefaultValue("A Subdomain may only contain letters (no special characters), points and dashes and must consist of at least 3 characters.")
	public String subdomainMayOnlyContain();

	@Nonnull
	@DefaultValue("Edit")
	public String edit();

	@Nonnull
	@DefaultValue("Delete")
	public String delete();

	@Nonnull
	@DefaultValue("Add")
	public String add();

	@Nonnull
	@DefaultValue("All")
	public String all();

	@Nonnull
	@DefaultValue("Remove")
	public String remove();

	@Nonnull
	@DefaultValue("All Upcoming")
	public String allUpcoming();

	@Nonnull
	@DefaultValue("No entries")
	public String noEntries();

	/**
	 * Date and time entries hold patterns in the usual letter notation: h is the 12-hour hour
	 * without padding, mm the zero-padded minute and a the AM/PM marker. Five past nine in the
	 * morning therefore renders as 9:05 AM.
	 */
	@Nonnull
	@DefaultValue("h:mm a")
	public String timeFormat();

	/**
	 * Single M and d give an unpadded month and day, so the width of the result varies with the
	 * date. dateFormatFixedWidth pads both to two digits instead.
	 */
	@Nonnull
	@DefaultValue("M/d/y")
	public String dateFormat();

	/**
	 * hh pads the hour to two digits, so the same morning time renders as 09:05 AM, with a leading
	 * zero on any hour below ten.
	 */
	@Nonnull
	@DefaultValue("hh:mm a")
	public String timeFormatFixedWidth();

	/**
	 * Adds zero-padded seconds to the fixed-width time, so nine hours, five minutes and seven
	 * seconds in the morning gives 09:05:07 AM.
	 */
	@Nonnull
	@DefaultValue("hh:mm:ss a")
	public String timeFormatFixedWidthWithSeconds();

	/**
	 * MM and dd pad month and day, and yyyy gives a four-digit year. Day 7 of month 3 renders as
	 * 03/07 followed by the year, where dateFormat would give 3/7.
	 */
	@Nonnull
	@DefaultValue("MM/dd/yyyy")
	public String dateFormatFixedWidth();

	/**
	 * Puts the day before the month, and MMMM selects the full month name rather than a number, so
	 * this pattern differs from the others in both order and month form. The month name follows
	 * the locale used for formatting.
	 */
	@Nonnull
	@DefaultValue("dd MMMM yyyy")
	public String dateFormatFullMonth();

	/**
	 * Text inside single quotes is a literal, so 'at' prints as the word at. H is the 24-hour hour
	 * without padding and there is no AM/PM marker, so five past two in the afternoon shows as
	 * 14:05 after the date.
	 */
	@Nonnull
	@DefaultValue("M/d/yyyy 'at' H:mm")
	String dateTimeFormat();

	@Nonnull
	@DefaultValue("OK")
	public String ok();

	@Nonnull
	@DefaultValue("Cancel")
	public String cancel();

	@Nonnull
	@DefaultValue("Finalize")
	public String doFinalize();

	@Nonnull
	@DefaultValue("Save")
	public String save();

	@Nonnull
	@DefaultValue("Saved")
	public String saved();

	@Nonnull
	@DefaultValue("Your account has not been activated yet. If you did not receive the activation email, make it sent to you again.")
	public String accountNotActivated();

	@Nonnull
	@DefaultValue("Title")
	public String linkTitle();

	@Nonnull
	@DefaultValue("URL")
	public String linkHref();

	@Nonnull
	@DefaultValue("Tags")
	public String tags();

	@Nonnull
	@DefaultValue("Assignment")
	public String assignment();

	@Nonnull
	@DefaultValue("Read more")
	public String readMore();

	@Nonnull
	@DefaultValue("Seperate tags with commas")
	public String seperateTagsWithComma();

	@Nonnull
	@DefaultValue("Description")
	public String description();

	@Nonnull
	@DefaultValue("Profile")
	public String profile();

	@Nonnull
	@DefaultValue("Login")
	public String login();

	@Nonnull
	@DefaultValue("My startpage")
	public String myStartpage();

	@Nonnull
	@DefaultValue("My drafts")
	public String myDrafts();

	@Nonnull
	@DefaultValue("My profile")
	public String myProfil();

	@Nonnull
	@DefaultValue("My contacts")
	public String myContacts();

	@Nonnull
	@DefaultValue("My videos")
	public String myVideos();

	@Nonnull
	@DefaultValue("My Pages")
	public String mySubscribedPages();

	@Nonnull
	@DefaultValue("Element does not exists")
	public String elementDoesNotExists();

	@Nonnull
	@DefaultValue("Hide")
	public String hide();

	@Nonnull
	@DefaultValue("Show")
	public String show();

	@Nonnull
	@DefaultValue("Please select")
	public String pleaseSelect();

	@Nonnull
	@DefaultValue("Today")
	public String today();

	@Nonnull
	@DefaultValue("till")
	public String till();

	@Nonnull
	@DefaultValue("Your data will not be saved. Do you want to continue?")
	String cancelQuestion();

	@Nonnull
	@DefaultValue("Your data will be removed. Do you want to continue?")
	String removeQuestion();

	@Nonnull
	@DefaultValue("Close")
	public String close();

	@Nonnull
	@DefaultValue("Please enter a valid number")
	public String notAValidNumber();

	@Nonnull
	@DefaultValue("till today")
	public String tillToday();

	@Nonnull
	@DefaultValue("Date visibile for others")
	public String shouldBirthdayDateBeVisibleForOthers();

	@Nonnull
	@DefaultValue("Year visible for others")
	public String shouldBirthdayYearBeVisibleForOthers();

	@Nonnull
	@DefaultValue("Year of birth")
	public String yearOfBirth();

	/**
	 * Month and day only, both unpadded, so day 7 of month 3 gives 3/7 with no year.
	 */
	@Nonnull
	@DefaultValue("M/d")
	public String dateFormatNoYear();

	@Nonnull
	@DefaultValue("Earlier")
	public String pagerEarlier();

	@Nonnull
	@DefaultValue("Later")
	public String pagerLater();

	/**
	 * Same default as back() but a separate entry, so translations can differ by context. Merging
	 * the two would remove that choice.
	 */
	@Nonnull
	@DefaultValue("Back")
	public String pagerBack();

	@Nonnull
	@DefaultValue("Forward")
	public String pagerForward();

	@Nonnull
	@DefaultValue("Location")
	public String location();

	@Nonnull
	@DefaultValue("Larger view")
	public String openMapPopup();

	@Nonnull
	@DefaultValue("Assigned Content")
	public String assignedEntites();

	@Nonnull
	@DefaultValue("The address you entered was not found.")
	public String addressNotLocatable();

	@Nonnull
	@DefaultValue("You don't have permission for this action.")
	public String noPermission();

	@Nonnull
	@DefaultValue("You are no longer allowed to view the last page. You got redirected to the start page.")
	public String redirectedToStartpageByMissingPermissions();

	@Nonnull
	@DefaultValue("You need to select a file to upload.")
	public String noFileSelectedToUpload();

	/**
	 * A one-character separator between the integer and fraction parts. A translation may replace
	 * it, for example with a comma, so code that splits or builds numbers from this value cannot
	 * assume a dot.
	 */
	@Nonnull
	@DefaultValue(".")
	public String decimalCharacter();

	@Nonnull
	@DefaultValue("Password")
	public String password();

	@Nonnull
	@DefaultValue("If you hide your birthday, your contacts will not be reminded.")
	public String birthdayWarn();

	@Nonnull
	@DefaultValue("Do you really want to delete this image?")
	public String confirmImageDeletion();

	@Nonnull
	@DefaultValue("Past")
	public String past();

	@Nonnull
	@DefaultValue("Upcoming")
	public String upcoming();

	@Nonnull
	@DefaultValue("Select files")
	public String uploadSelectFiles();

	@Nonnull
	@DefaultValue("Select file")
	public String uploadSelectFile();

	@Nonnull
	@DefaultValue("Select photos")
	public String uploadSelectPhotos();

	@Nonnull
	@DefaultValue("Select photo")
	public String uploadSelectPhoto();

	@Nonnull
	@DefaultValue("No entry")
	public String noEntry();

	@Nonnull
	@DefaultValue("Thanks for propose!")
	public String thanksForYourProposal();

	/**
	 * The default is HTML: a link element whose attribute quotes are Java escapes and become plain
	 * double quotes in the value. Shown as plain text, the markup would appear literally.
	 */
	@Nonnull
	@DefaultValue("If you have any question send a mail to <a href=\"mailto:info@company.example\">info@company.example</a>")
	public String htmlLoadingTextHint();

	@Nonnull
	@DefaultValue("Show additional")
	public String leftMenuShowAdditional();

	@Nonnull
	@DefaultValue("Hide additional")
	public String leftMenuHideAdditional();

	@Nonnull
	@DefaultValue("Done")
	public String done();

	@Nonnull
	@DefaultValue("Select language")
	public String selectLanguage();

	@Nonnull
	@DefaultValue("Role")
	public String roleTitleSingular();

	@Nonnull
	@DefaultValue("Roles")
	public String roleTitlePlural();

	@Nonnull
	@DefaultValue("We found problems with your input, please see above.")
	public String validationFailure();

	@Nonnull
	@DefaultValue("Or")
	public String or();

	@Nonnull
	@DefaultValue("The re-entered password does not match with the first password field")
	public String passwordDoNotMatch();

	@DefaultValue("Add Item")
	@Nonnull
	public String listItemPanelAddItemLinkText();

	@DefaultValue("Remove")
	@Nonnull
	public String listItemPanelRemoveText();

	@DefaultValue("Not allowed to remove")
	@Nonnull
	public String listItemPanelRemoveNotPossibleText();

	@Nonnull
	@DefaultValue("Do not show this message again")
	public String doNotShowThisMessageAgain();

	@Nonnull
	@DefaultValue("I would like to get email notification in the following events")
	public String emailNotificationSettings();

	/**
	 * The thirty-minute interval appears only as words in this message.
	 */
	@Nonnull
	@DefaultValue("Receive an email reminder about unread chat messages every 30 minutes")
	public String emailChatNotifications();

	@Nonnull
	@DefaultValue("Receive a daily summary of my open notifications via email")
	public String emailOtherNotifications();

	@Nonnull
	@DefaultValue("Actions which concern me (e.g. actions on my profile, contact requests, invitations, private messages)")
	public String emailNotificationsConcernMe();

	@Nonnull
	@DefaultValue("Discard changes")
	public String looseChanges();

	@Nonnull
	@DefaultValue("You have unsaved changes!")
	public String unsavedChanges();

	@Nonnull
	@DefaultValue("Back")
	public String back();

	@Nonnull
	@DefaultValue("Mail notifications")
	public String emailNotifications();

	@Nonnull
	@DefaultValue("User data")
	public String userData();

	@Nonnull
	@DefaultValue("Delete account")
	public String deleteAccount();

	@Nonnull
	@DefaultValue("Mobile devices")
	public String logoutFromMobileDevices();

	@Nonnull
	@DefaultValue("Logout from all mobile devices")
	public String logoutFromAllMobileDevicesButtonLabel();

	@Nonnull
	@DefaultValue("Now your are logged out from all mobile devices.")
	public String yourAreLoggedOutFromAllMobileDevices();

	@Nonnull
	@DefaultValue("Currently, you are logged in on at least one mobile device. Here you can block access from all devices, e.g. if you lost your device.")
	public String youStillHaveConnectedMobileDevices();

	@Nonnull
	@DefaultValue("Currently, you are not logged in on any mobile device. Here you could block access from all devices, e.g. if you lost your device.")
	public String youDoNotHaveConnectedMobileDevices();

	@Nonnull
	@DefaultValue("Failed to logged out from all mobile devices.")
	public String failedToLoggedOutFromAllMobileDevices();

	/**
	 * The default is one HTML fragment, a paragraph holding a bulleted list, with the quoted
	 * phrase inside written with escaped quotes. A translation has to keep the markup well formed,
	 * because the whole value is a single block of markup.
	 */
	@Nonnull
	@DefaultValue("<p>If you delete your account:<br /><br /><ul><li>Your profile will be deleted.</li><li>Your profile data will be deleted.</li><li>Your albums and photos (including all comments) will be deleted.</li><li>Your videos (including all comments) will be deleted.</li><li>Your wall posts will be deleted.</li><li>Your contacts will be removed.</li><li>Your group memberships (if you are not the administrator) will be canceled.</li><li>If you are still administrator of a group, first you need to make somebody else the administrator or you need to delete your group before you can delete your account.</li><li>Personal messages and forum posts are not deleted but will be anonymised: Instead of your name only \"deleted user\" will appear.</li></ul></p>")
	public String deleteAccountExplained();

	@Nonnull
	@DefaultValue("To confirm, please enter your password.")
	public String confirmDeleteAccount();

	@Nonnull
	@DefaultValue("You cannot undo this action.")
	public String irreversibleAction();

	@Nonnull
	@DefaultValue("The email address is not permitted.")
	public String invalidEmail();

	@Nonnull
	@DefaultValue("Your password is unsafe.")
	public String passwdInsecure();

	/**
	 * The minimum length of 8 is literal text in this message, not a value read from code.
	 */
	@Nonnull
	@DefaultValue("It is shorter than 8 characters.")
	public String passwdTooShort();

	@Nonnull
	@DefaultValue("It does not contain letters.")
	public String passwdNoLetter();

	/**
	 * This is one of four password messages, alongside passwdInsecure, passwdTooShort and
	 * passwdNoLetter, each stating one reason. Because each is a separate entry, each can be
	 * translated on its own.
	 */
	@Nonnull
	@DefaultValue("Please use mixed upper and lower case or add a digit or a special character.")
	public String passwdOnlyLetters();

	@Nonnull
	@DefaultValue("SUPERADMIN Features")
	public String superadminFeatures();

	@Nonnull
	@DefaultValue("My content")
	public String myContent();

	@Nonnull
	@DefaultValue("Current address")
	public String currentPageAddress();

	@Nonnull
	@DefaultValue("Open print preview")
	public String openPrintPreview();

	@Nonnull
	@DefaultValue("Copy page address")
	public String copyAddressToClipboard();

	@Nonnull
	@DefaultValue("Mark in current page")
	public String markInCurrentPage();

	@Nonnull
	@DefaultValue("Unknown User")
	public String unknownUser();

	@Nonnull
	@DefaultValue("Fullscreen")
	public String fullscreen();

	@Nonnull
	@DefaultValue("Not visible")
	public String secretItem();

	@Nonnull
	@DefaultValue("Show more")
	public String expandTeaserDescription();

	@Nonnull
	@DefaultValue("Show less")
	public String collapseTeaserDescription();

	@Nonnull
	@DefaultValue("Successful actions:")
	public String successfulActions();

	@Nonnull
	@DefaultValue("Failed actions:")
	public String failedActions();

	@Nonnull
	@DefaultValue("Google API was not loaded. Try to reload the Application! (i.e. pressing F5)")
	public String googleApiNotLoaded();

	@Nonnull
	@DefaultValue("Profile Image Legal Terms Header")
	String profileImageLegalTermsHeader();

	@Nonnull
	@DefaultValue("Profile Image Legal Terms Text")
	String profileImageLegalTermsText();

	@Nonnull
	@DefaultValue("I accept the legal terms")
	String iAcceptTheLegalTerms();

	@Nonnull
	@DefaultValue("Legal Agreement")
	String legalAgreementText();

	/**
	 * Shares its default with legalAgreementText but is a separate entry, so each can be replaced
	 * on its own.
	 */
	@Nonnull
	@DefaultValue("Legal Agreement")
	String legalAgreementHeader();

	@Nonnull
	@DefaultValue("Confirm")
	String confirm();

	@Nonnull
	@DefaultValue("Decline")
	String decline();

	@Nonnull
	@DefaultValue("Version can not be edited during review-process")
	String editingForbiddenDuringReview();

	@Nonnull
	@DefaultValue("No title")
	String noTitle();

	@Nonnull
	@DefaultValue("From")
	public String from();

	@Nonnull
	@DefaultValue("Name of an entity")
	String name();

	@Nonnull
	@DefaultValue("Please select a suggested item.")
	String pleaseSelectASuggestedItem();

	@Nonnull
	@DefaultValue("Please select at least one person.")
	String pleaseSelectAtLeastOnePerson();

	@Nonnull
	@DefaultValue("The invitation message exceeds the maximum length")
	String invitationMessageLengthExceeded();

	/**
	 * Same default text as invitationMessageLengthExceeded but its own entry, so the two messages
	 * can be translated apart.
	 */
	@Nonnull
	@DefaultValue("The invitation message exceeds the maximum length")
	String recommendationMessageLengthExceeded();

	@Nonnull
	@DefaultValue("Impossible to handle entity-specific component content when recommending multiple entities.")
	String noEntitySpecificComponentsWhenRecommendingMultipleEntities();

	@Nonnull
	@DefaultValue("More...")
	String moreTabTitle();

	@Nonnull
	@DefaultValue("Menu")
	String megaMenuButtonTitle();

	@Nonnull
	@DefaultValue("Too many links in navigation.")
	String megaMenuTooManyLinks();

	@Nonnull
	@DefaultValue("Dashboard")
	String dashboard();

	@Nonnull
	@DefaultValue("Expand")
	String expandNavMenu();

	@Nonnull
	@DefaultValue("Collapse")
	String collapseNavMenu();

	@Nonnull
	@DefaultValue("Create item")
	String createItem();

	@Nonnull
	@DefaultValue("Only alphanumeric charaters are allowed in anchor names. Also spaces are not allowed.")
	String ckEditorBadAnchorName();

	@Nonnull
	@DefaultValue("Add video")
	String addVideo();

	@Nonnull
	@DefaultValue("Transform unsorted list into a fold area")
	String foldList();

	@Nonnull
	@DefaultValue("Page not found")
	String pageTitle404();

	@Nonnull
	@DefaultValue("Show options")
	String showOptions();

	@Nonnull
	@DefaultValue("Click to edit.")
	String clickToEdit();

	@Nonnull
	@DefaultValue("Create")
	String create();

	/**
	 * Both this entry and offCapitalized default to all upper-case words. The capitals are part of
	 * the stored text itself, so a translation decides them.
	 */
	@Nonnull
	@DefaultValue("ON")
	String onCapitalized();

	@Nonnull
	@DefaultValue("OFF")
	String offCapitalized();

	@Nonnull
	@DefaultValue("Copy to clipboard")
	String copyToClipboard();

	@DefaultValue("Stay on page")
	@Nonnull
	public String stayOnPage();

	@DefaultValue("Leave page")
	@Nonnull
	public String leavePage();

	/**
	 * Sits beside stayOnPage and leavePage, whose defaults name the two choices this message
	 * leaves open. unsavedChanges and looseChanges carry related, shorter texts.
	 */
	@Nonnull
	@DefaultValue("You have unsaved changes that will get lost if you leave the page.")
	public String confirmProceedWithUnsavedChanges();
	
	@Nonnull
	@DefaultValue("Mark all entries in this list.")
	String markAllEntries();

	@Nonnull
	@DefaultValue("Unmark all entries in this list.")
	String unmarkAllEntries();

	@Nonnull
	@DefaultValue("Deselect all.")
	String deselectAll();

	@Nonnull
	@DefaultValue("Edit all marked entries.")
	String editAllMarkedEntries();

	@Nonnull
	@DefaultValue("Edit this entry.")
	String editThisEntry();

	@Nonnull
	@DefaultValue("Deleted entity")
	String deletedEntity();

	@Nonnull
	@DefaultValue("Deleted user")
	String deletedUser();

	@Nonnull
	@DefaultValue("Show more options")
	String createEntityShowAdditionalOptions();
	
	@Nonnull
	@DefaultValue("Hide additional options")
	String createEntityHideAdditionalOptions();
	
	@Nonnull
	@DefaultValue("Show navigation")
	String showMenu();
	
	@Nonnull
	@DefaultValue("Hide navigation")
	String hideMenu();
	
	@Nonnull
	@DefaultValue("About Acme")
	String aboutJust();

	@Nonnull
	@DefaultValue("Host Navigation")
	String hostNavigation();

	@Nonnull
	@DefaultValue("Add User")
	String addUser();
}
