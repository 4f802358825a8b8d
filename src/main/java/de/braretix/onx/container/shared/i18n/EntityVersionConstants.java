/*
 * Dynamic i18n dictionary for the entity version and release workflow: labels for release and
 * expiration dates, reviewers, change messages, version comparison and archiving, plus validation
 * texts and notification texts. Each method's key is built under ENTITY_VERSION_CONSTANTS_PREFIX
 * and its DefaultValue is the fallback text, with {n} filled from the nth argument. Besides the
 * messages it carries two int limits for decline messages, which several default texts repeat as
 * literal numbers.
 */
package de.braretix.onx.container.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.Description;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

@KeyPrefix(EntityVersionConstants.ENTITY_VERSION_CONSTANTS_PREFIX)
@DynamicI18nDictionaryName("EntityVersionConstants")
public interface EntityVersionConstants extends DynamicPropertyMessages {

    /**
     * Every key of this dictionary begins with this prefix through the KeyPrefix annotation.
     */
    String ENTITY_VERSION_CONSTANTS_PREFIX = "Entity/Versions/";

    /**
     * Upper bound for a decline message, in characters. declineMessageToLongTooltip states 250 as
     * literal text, so changing this value leaves that text out of step.
     */
    int DECLINE_MSG_MAX_LENGTH = 250;

    /**
     * Lower bound for a decline message, in characters; declineMessageMandatoryTooltip states 10
     * literally rather than reading this constant.
     */
    int DECLINE_MSG_MIN_LENGTH = 10;

    @DefaultValue("Release")
    @Nonnull
    String release();

    @DefaultValue("publication date")
    @Nonnull
    String releaseDate();

    /**
     * The doubled apostrophes render as single quotes around when published, the same phrase
     * noReleaseDate returns for the alternative this text points to.
     */
    @DefaultValue("the release date should not be in the past. please choose an upcoming date or select ''when published'' using the right hand button")
    @Nonnull
    String releaseDateInPast();

    @DefaultValue("expires at")
    @Nonnull
    String expirationDate();

    @DefaultValue("please specifiy when this version will expire")
    @Nonnull
    String expirationDateMandatory();

    /**
     * Takes the allowed span as a number of days, e.g. 30 gives within 30 days after the release.
     */
    @DefaultValue("the expiration must be within {0} days after the release")
    @Nonnull
    String expirationDateNotInRange(int days);

    @DefaultValue("version type")
    @Nonnull
    String versionType();

    /**
     * Takes the reviewer's position as a plain number; index 2 yields 2. reviewer, so for the
     * first reviewer to read 1. reviewer the caller passes 1.
     */
    @DefaultValue("{0}. reviewer")
    @Nonnull
    String reviewer(int index);

    @DefaultValue("invalid reviewer")
    @Nonnull
    String reviewerInvalid();

    @DefaultValue("add a reviewer")
    @Nonnull
    String addReviewer();

    @DefaultValue("remove reviewer")
    @Nonnull
    String removeReviewer();

    @DefaultValue("change message")
    @Nonnull
    String changeMessage();

    @DefaultValue("please specify what changed in this version")
    @Nonnull
    String changeMessageMandatory();

    /**
     * Unlike commentForReviewerMaxSize, which hard-codes its limit, this message takes the limit
     * as an argument; a maxLength of 500 reads the maximum size of this message is 500 characters.
     */
    @Description("error message which is shown when the change message is too long 0 = maxMessageLength")
    @DefaultValue("the maximum size of this message is {0} characters")
    @Nonnull
    String changeMessageRange(int maxLength);

    /**
     * Validation text for the rule that a change message configured as invisible is null when a
     * release starts; invisibleCommentForReviewerMustBeNull states the same rule for reviewer
     * comments.
     */
    @DefaultValue("If the change message is configured to be invisible, it must be null when starting a release.")
    @Nonnull
    String invisibleChangeMessageMustBeNull();

    /**
     * The 250 limit here is literal text, not a parameter.
     */
    @DefaultValue("the maximum size of this message is 250 characters")
    @Nonnull
    String commentForReviewerMaxSize();

    @DefaultValue("If the comment for reviewers is configured to be invisible, it must be null when starting a release.")
    @Nonnull
    String invisibleCommentForReviewerMustBeNull();

    @DefaultValue("comment for reviewers")
    @Nonnull
    String commentForReviewer();

    @DefaultValue("please enter a comment for the reviewer")
    @Nonnull
    String commentForReviewerMandatory();

    @DefaultValue("major version")
    @Nonnull
    String majorVersion();

    @DefaultValue("minor version")
    @Nonnull
    String minorVerson();

    @DefaultValue("draft version")
    @Nonnull
    String draftVersion();

    @DefaultValue("archived since")
    @Nonnull
    String archivedSince();

    /**
     * Release without review, per the Description; requestRelease is its counterpart that submits
     * the version for review.
     */
    @Description("Directly release the entity version without review")
    @DefaultValue("Release")
    @Nonnull
    String performRelease();

    @DefaultValue("Submit for Review")
    @Nonnull
    String requestRelease();

    @DefaultValue("version")
    @Nonnull
    String version();

    @DefaultValue("Review requests ({0})")
    @Nonnull
    String reviewRequestsNumber(int count);

    @DefaultValue("Published review")
    @Nonnull
    String pubishedReview();

    @DefaultValue("Declined review")
    @Nonnull
    String declinedReview();

    @DefaultValue("inviter")
    @Nonnull
    String inviter();

    @DefaultValue("to review")
    @Nonnull
    String toReview();

    @DefaultValue("decline message")
    @Nonnull
    String declineMessage();

    @DefaultValue("Accept")
    @Nonnull
    String accept();

    @DefaultValue("Decline")
    @Nonnull
    String decline();

    @DefaultValue("Open {0}")
    @Nonnull
    String openEntityType(@Nonnull String entityType);

    @DefaultValue("Remove message")
    @Nonnull
    String removeMessage();

    @DefaultValue("Release Process")
    @Nonnull
    String releaseProcess();

    @DefaultValue("author")
    @Nonnull
    String author();

    @DefaultValue("timestamp")
    @Nonnull
    String timestamp();

    @DefaultValue("reviewer")
    @Nonnull
    String reviewerPlural();

    @DefaultValue("compare selected versions")
    @Nonnull
    String compareVersions();

    @DefaultValue("version comparison")
    @Nonnull
    String compareBreadcrumbTitle();

    @DefaultValue("select for comparison")
    @Description("The title for the radio buttons of the entityversion comparison selector")
    @Nonnull
    String selectVersionRadioTitle();

    /**
     * The version arrives as an already formatted String, so it is shown exactly as passed.
     */
    @DefaultValue("Do you want to restore version {0}?")
    @Nonnull
    String restoreVersionMessage(@Nonnull String version);

    @DefaultValue("Do you really want to delete version {0}?")
    @Nonnull
    String deleteVersionMessage(@Nonnull String version);

    @DefaultValue("Your message exceeds the maximum allowed length of 250 chars.")
    @Nonnull
    String declineMessageToLongTooltip();

    @DefaultValue("Close")
    @Nonnull
    String closePopup();

    /**
     * Text that stands in for an absent expiration date; noReleaseDate below is the counterpart
     * for an absent release date.
     */
    @DefaultValue("with the next version")
    @Nonnull
    String noExpirationDate();

    @DefaultValue("when published")
    @Nonnull
    String noReleaseDate();

    @DefaultValue("Please provide a meaningful decline message with at least 10 chars length.")
    @Nonnull
    String declineMessageMandatoryTooltip();

    /**
     * The doubled apostrophe renders as one, giving can't.
     */
    @DefaultValue("You can''t provide a decline message and accept at the same time!")
    @Nonnull
    String declineMessageSetOnAcceptTooltip();

    @DefaultValue("Review data has been updated. No review data to show.")
    @Nonnull
    String noReviewData();

    @DefaultValue("You")
    @Nonnull
    String currentUser();

    @DefaultValue("While you were working a new version was created. Please reload the page to see the new content.")
    @Nonnull
    String contentNotUpToDate();

    @DefaultValue("Please select a reviewer.")
    @Nonnull
    String selectReviewer();

    @DefaultValue("Please remove or select a reviewer")
    @Nonnull
    String removeOrSelectReviewer();

    @DefaultValue("This reviewer is already assigned to another review stage. Please select a different reviewer.")
    @Nonnull
    String reviewerIsAlreadyAssigned();

    @DefaultValue("There is no reviewer selected")
    @Nonnull
    String noReviewerSelected();

    @DefaultValue("creation date")
    @Nonnull
    String creationDate();

    //release entity version

    /** Notification text for a confirmed release. */
    @DefaultValue("{0} confirmed the release of {1} {2}.")
    @Nonnull
    String xConfirmedTheReleaseOfY(@Nonnull String userName, @Nonnull EntityType entityType, @Nonnull String entityName);

    /** Notification text for a requested release review. */
    @DefaultValue("{0} requests you to review a new version of {1} {2}")
    @Nonnull
    String xRequestYouToReviewNewVersionOfY(@Nonnull String userName, @Nonnull EntityType entityType, @Nonnull String entityName);

    /** Notification text for a declined release. */
    @DefaultValue("{0} declined the release of {1} {2}")
    @Nonnull
    String xDeclinedTheReleaseOfY(@Nonnull String userName, @Nonnull EntityType entityType, @Nonnull String entityName);

    /**
     * Both archived messages take the entity type as {0}; thisEntityHasAlreadyBeenArchived below
     * differs only by the word already.
     */
    @DefaultValue("This {0} has been archived.")
    @Nonnull
    String thisEntityHasBeenArchived(@Nonnull EntityType entityType);

    @DefaultValue("The current version is in review. Please finish the review before proceeding.")
    @Nonnull
    String theCurrentVersionIsInReview();

    @DefaultValue("This {0} has already been archived.")
    @Nonnull
    String thisEntityHasAlreadyBeenArchived(@Nonnull EntityType entityType);

    @DefaultValue("Archive")
    @Nonnull
    String archive();

    /**
     * The four ByImport texts pair a reviewer comment with a change message for two import cases:
     * reactivating an archived entity, and its removal from the source system.
     */
    @DefaultValue("Please release the reactivation of the archived entity.")
    @Nonnull
    String commentForReviewerByImport();

    @DefaultValue("This entity has not yet been closed in the source system. Archiving it is not allowed yet.")
    @Nonnull
    String changeMessageByImport();

    @DefaultValue("Please move contained documents and archive this entity afterwards.")
    @Nonnull
    String commentForReviewerByImportRemoval();

    @DefaultValue("This entity has been removed from the import source system.")
    @Nonnull
    String changeMessageByImportRemoval();

    /**
     * Placeholders: {0} the version as text, {1} the entity name, {2} the day count; version 2.0,
     * entity Plan and 5 give 2.0, Plan will get archived in 5 days.
     */
    @DefaultValue("{0}, {1} will get archived in {2} days.")
    @Nonnull
    String entityVersionWillGetArchivedInXDays(@Nonnull String version, @Nonnull String entityName, int days);

    /**
     * Label that precedes the quick select options for the expiration date in a release process,
     * per its Description.
     */
    @DefaultValue("Quick select: ")
    @Nonnull
    @Description("The label for the quick select options for selecting an expiration date in a release process")
    String expirationDateQuickSelectLabel();

}
