/*
 * Declares the profile area's fixed UI texts, one accessor per label, covering registration,
 * contact requests, account and password settings, blocking and activation, and the profile menu.
 * Each method carries its English default text in @DefaultValue, and every method is marked
 * @Nonnull. The type-level annotations give the keys the prefix "Profile/Constants/" and name the
 * dictionary "ProfileConstants". No method takes arguments, and texts that need inserted values
 * are in ProfileMessages. The interface has only abstract methods, so the texts come from whatever
 * implementation is bound to it.
 */
package de.braretix.onx.person.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.Description;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

/**
 * Changing this prefix or the dictionary name changes the key of every text below at once, not
 * just one entry.
 */
@KeyPrefix("Profile/Constants/")
@DynamicI18nDictionaryName("ProfileConstants")
public interface ProfileConstants extends DynamicPropertyConstants
{
	@Nonnull
	@DefaultValue("Memberships")
	String memberships();
	
	@Nonnull
	@DefaultValue("Content")
	String content();
	
	@Nonnull
	@DefaultValue("Preview")
	String preview();
	
	@Nonnull
	@DefaultValue("Job status")
	String jobStatus();
	
	@Nonnull
	@DefaultValue("Period")
	String period();
	
	@Nonnull
	@DefaultValue("Work")
	String work();
	
	@Nonnull
	@DefaultValue("Email")
	String email();
	
	@Nonnull
	@DefaultValue("Register")
	String registration();
	
	@Nonnull
	@DefaultValue("I accept the data transfer.")
	String additionalTermsAccepted();
	
	/**
	 * The default is HTML markup, not plain text: two anchors point to the in-page fragments
	 * #info.terms and #info.data_protection. A translation must keep both anchors and their
	 * escaped quotes for the links to remain.
	 */
	@Nonnull
	@DefaultValue("I have read the <A href=\"#info.terms\">Terms of Use</A> and the <A href=\"#info.data_protection\">Data Protection Guidelines and accept them.</A>")
	String readedAndAcceptTerms();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Firstname")
	// @formatter:on
	String firstName();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Lastname")
	// @formatter:on
	String lastName();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Title")
	// @formatter:on
	String title();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("New email address")
	// @formatter:on
	String newEmail();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Request contact?")
	// @formatter:on
	String reallyAskForContact();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Request contact")
	// @formatter:on
	String askForContact();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Message")
	// @formatter:on
	String contactMessage();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Add Message")
	// @formatter:on
	String contactMessageAdd();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Remove Message")
	// @formatter:on
	String contactMessageRemove();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Contact request sent.")
	// @formatter:on
	String contactRequestSend();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Contact request accepted.")
	// @formatter:on
	String invitationAccepted();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Contact request declined.")
	// @formatter:on
	String invitationDeclined();
	
	/**
	 * Unlike the single labels, this default is a table with one entry per line, separated by \n,
	 * and the last line has no trailing newline. Each entry is two double-quoted fields joined by
	 * a semicolon: key, then label. For example "personalTabAIM";"AIM" pairs the key
	 * personalTabAIM with the label AIM. The pieces are joined with + because an annotation value
	 * must be a compile-time constant expression, and Java folds the concatenation into one
	 * string.
	 */
	@Nonnull
	@DefaultValue("\"personalTab\";\"Personal information\"\n"
			+ "\"personalTab_basicData\";\"Personal information\"\n" + "\"personalTabInterests\";\"Interests\"\n"
			+ "\"personalTabActivities\";\"Activities\"\n" + "\"personalTabFavoriteMusic\";\"Favorite music\"\n"
			+ "\"personalTabFavoriteMovies\";\"Favorite movies and TV shows\"\n" + "\"personalTabFavoriteBooks\";\"Favorite books\"\n"
			+ "\"personalTabFavoriteQuotes\";\"Favorite quotes\"\n" + "\"personalTabAboutMe\";\"About me\"\n"
			+ "\"personalTab_contactData\";\"Web contact data\"\n" + "\"personalTabAIM\";\"AIM\"\n" + "\"personalTabICQ\";\"ICQ\"\n"
			+ "\"personalTabSkype\";\"Skype\"\n" + "\"personalTabJabber\";\"Jabber\"\n" + "\"personalTabWebsite\";\"Website\"")
	String dynamicAttributes();
	
	/**
	 * The default text is "Local time", so only the default shows what the accessor displays.
	 */
	@Nonnull
	@DefaultValue("Local time")
	String localeTime();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Birthday")
	// @formatter:on
	String birthday();
	
	@Nonnull
	@DefaultValue("Contacts")
	String profileFriends();
	
	@Nonnull
	@DefaultValue("Invite as contact")
	String inviteAsContact();
	
	@Nonnull
	@DefaultValue("Remove contact")
	String removeContact();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Remove contact request")
	// @formatter:on
	String removeContactRequest();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Do you really want to delete this contact request?")
	// @formatter:on
	String reallyRemoveContactRequest();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Accept contact request")
	// @formatter:on
	String acceptInvitation();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Decline contact request")
	// @formatter:on
	String declineInvitation();
	
	@Nonnull
	@DefaultValue("Contact")
	String contact();
	
	@Nonnull
	@DefaultValue("Really remove this contact?")
	String reallyRemoveContact();
	
	@Nonnull
	@DefaultValue("Report profile")
	String announceProfile();
	
	@Nonnull
	@DefaultValue("Edit profile")
	String editProfile();
	
	@Nonnull
	@DefaultValue("Edit Account Settings")
	String editAccountSettings();
	
	@Nonnull
	@DefaultValue("Delete")
	String deletePerson();
	
	@Nonnull
	@DefaultValue("Account deleted")
	String personDeleted();
	
	@Nonnull
	@DefaultValue("Timezone")
	String timezone();
	
	@Nonnull
	@DefaultValue("Basic data")
	String basicData();
	
	@Nonnull
	@DefaultValue("Year")
	String graduateYear();
	
	@Nonnull
	@DefaultValue("Birthdays")
	String upcomingBirthdays();
	
	@Nonnull
	@DefaultValue("Phone")
	String phone();
	
	@Nonnull
	@DefaultValue("Smiles")
	String smiles();
	
	@Nonnull
	@DefaultValue("Smile back")
	String smileBack();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Current E-Mail")
	// @formatter:on
	String currentEmail();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("\"SUPERADMIN\";\"System-Administrator\"\n" + "\"ADMIN\";\"Administrator\"\n"
			+ "\"CO_ADMIN\";\"Supporting Administrator and Administrator\"\n" + "\"ALL\";\"Unrestricted\"\n" + "\"LOGGED_IN\";\"Logged in\"\n"
			+ "\"ENTITY_MEMBER\";\"Member\"\n" + "\"ENTITY_ON_WAITLIST\";\"Member on Waitlist\"\n"
			+ "\"ENTITY_MEMBER_OF_PARENT\";\"Member or Member of Parent\"\n" + "\"ENTITY_HAS_REJECTED\";\"Rejected from joining entity\"\n"
			+ "\"ENTITY_HAS_SEND_JOINREQUEST\";\"Requested to join entity\"\n" + "\"ENTITY_UNDECIDED\";\"Member Status undecided\"\n"
			+ "\"ENTITY_HAS_INVITATION\";\"Invited to entity\"\n" + "\"SURVEY_PARTICIPANT\";\"Survey participant\"\n"
			+ "\"PERSON_FRIEND\";\"Friend\"\n" + "\"PERSON_HAS_INVITED\";\"Invitation Sender\"\n"
			+ "\"PERSON_HAS_INVITATION\";\"Invitation Recipient\"")
	// @formatter:on
	String personRoles();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Additional title")
	// @formatter:on
	String additionalTitle();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Name")
	// @formatter:on
	String name();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Old password")
	// @formatter:on
	String oldPassword();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("New password")
	// @formatter:on
	String newPassword();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Confirm new password")
	// @formatter:on
	String repeatPassword();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Saved. You will receive a confirmation email that contains a link to activate your new email address.")
	// @formatter:on
	String savedAndMailSend();
	
	/**
	 * Together with passwordEmpty and passwordsNotEqual, this gives one error text per check of a
	 * password change: old password missing, new password empty, and confirmation differing. They
	 * pair with the oldPassword, newPassword and repeatPassword field labels above.
	 */
	@Nonnull
	@DefaultValue("Please enter the old password.")
	String oldPasswordEmpty();
	
	@Nonnull
	@DefaultValue("An empty new password is not permitted.")
	String passwordEmpty();
	
	@Nonnull
	@DefaultValue("The password confirmation is incorrect.")
	String passwordsNotEqual();
	
	/**
	 * This confirmation has fixed wording; ProfileMessages.deleteAccountQuestion is the variant
	 * that inserts a person's name.
	 */
	@Nonnull
	@DefaultValue("Do you really want to delete your account?")
	String reallyDeleteAccount();
	
	/**
	 * blockedPerson, deactivatedPerson and deactivatedBlockedPerson all end with a colon, so each
	 * reads as a lead-in to further text. A separate text exists for the case where both states
	 * apply.
	 */
	@Nonnull
	@DefaultValue("Blocked:")
	String blockedPerson();
	
	@Nonnull
	@DefaultValue("Deactivated:")
	String deactivatedPerson();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Deactivated and blocked:")
	// @formatter:on
	String deactivatedBlockedPerson();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Block profile")
	// @formatter:on
	String blockPerson();
	
	/**
	 * Counterpart of blockPerson. activatePerson and deactivatePerson form a second such pair,
	 * with profileHasBeenBlocked and profileDeactived as the matching status notices.
	 */
	@Nonnull
	@DefaultValue("Unblock profile")
	String unblockPerson();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Activate profile")
	// @formatter:on
	String activatePerson();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Deactive profile")
	// @formatter:on
	String deactivatePerson();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("This profile has been blocked.")
	// @formatter:on
	String profileHasBeenBlocked();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("This profile has been deactivated.")
	// @formatter:on
	String profileDeactived();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Deleted User")
	@Description("Label for a deleted user")
	// @formatter:on
	String deletedUser();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Status")
	@Description("Label for the entity member roles of the person in the context of entity")
	// @formatter:on
	String entityMemberRoles();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Terms")
	// @formatter:on
	String termsTabAndSectionTitle();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("My Profile")
	// @formatter:on
	String myProfile();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Start chat")
	// @formatter:on
	String startChat();
	
	@Nonnull
	@DefaultValue("Personal Settings")
	@Description("Label for the personal settings tab in the account settings view")
	String accountSettingsPersonalSettings();
	
	/**
	 * This section title, its tooltip below, and the option labels powerBarDisabled ("Open on
	 * usage") and powerBarEnabled ("Permanently open") together describe one two-state setting.
	 */
	@Nonnull
	@DefaultValue("Permanent / Temporary display of notifications and chats.")
	@Description("Label for the PowerBar section in the personal settings tab")
	String accountSettingsPowerBarSection();
	
	@Nonnull
	@DefaultValue("If this option is active notifications and chats will be permanently displayed on the right.")
	@Description("Tooltip text for the PowerBar section in the personal settings tab")
	String accountSettingsPowerBarSectionTooltip();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Open on usage")
	// @formatter:on
	String powerBarDisabled();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Permanently open")
	// @formatter:on
	String powerBarEnabled();
	
	/**
	 * The profile-menu texts that follow this heading are globalDesign, globalMenu and
	 * systemFunctions.
	 */
	@Nonnull
	@DefaultValue("System")
	@Description("Label of system section used on the profile menu")
	String system();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Global design")
	@Description("Label of Global design link used on the profile menu")
	// @formatter:on
	String globalDesign();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Global menu")
	@Description("Label of Global menu link fused on the profile menu")
	// @formatter:on
	String globalMenu();
	
	/**
	 * The two texts after this one, welcome and setPassword, are described as parts of the
	 * registration email. ProfileMessages holds the parameterized welcome and registrationMessage
	 * texts.
	 */
	@Nonnull
	@DefaultValue("System functions")
	@Description("Label of system function link used on the profile menu")
	String systemFunctions();
	
	// @formatter:off
	@Nonnull
	@DefaultValue("Welcome to JUST SOCIAL :)")
	@Description("Subject label of registration email")
	// @formatter:on
	String welcome();

	// @formatter:off
	@Nonnull
	@DefaultValue("Please set your password")
	@Description("Button label of registration email to set the password")
	// @formatter:on
	String setPassword();
}
