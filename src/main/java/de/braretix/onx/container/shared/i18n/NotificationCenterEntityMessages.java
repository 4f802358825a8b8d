/*
 * Declares the title and text of the notification center entries about an entity, one pair per
 * event such as invitations, join requests, version reviews, recommendations, postings, comments,
 * mentions and archiving. Each method is a message key under the prefix, and its arguments fill
 * the {n} placeholders by position. Many texts receive the entity type as an argument that the
 * default wording skips, so the indexes in those defaults jump over it while a per-type
 * translation may still use it. Each title takes fewer arguments than its text.
 */
package de.braretix.onx.container.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.Description;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Titles and texts of the notification center entries that concern an entity. The messages are
 * entity specific: every entity type may word them in its own way, the defaults apply to all.
 */
@ParametersAreNonnullByDefault
@KeyPrefix(NotificationCenterEntityMessages.PREFIX)
@DynamicI18nDictionaryName(NotificationCenterEntityMessages.DICTIONARY_NAME)
public interface NotificationCenterEntityMessages extends DynamicPropertyMessages {

    /**
     * Both constants feed the annotations above, so the dictionary name and key prefix are written
     * once and cannot drift from what the annotations use.
     */
    String DICTIONARY_NAME = "NotificationCenterEntityMessages";
    String PREFIX = "NotificationCenter/Entity/";

    /**
     * No entity type argument here, so {0} and {1} are simply the inviter and entity names in call
     * order.
     */
    @DefaultValue("{0} invites you to {1}.")
    @Nonnull
    @Description("0 = inviter name 1 = entity name")
    String invitationText(String inviterName, String entityName);

    /**
     * The type is the only argument and the default does show it at {0}, even though the
     * description asks translations to leave it out.
     */
    @DefaultValue("{0} Invitation")
    @Nonnull
    @Description("0 = entity type (should be omitted)")
    String invitationTitle(EntityType entityType);

    /**
     * Example: versionReleaseRequestText("Author", type, "Handbook") yields Author asks you to
     * review Handbook. The type at {1} is passed but skipped.
     */
    @DefaultValue("{0} asks you to review {2}.")
    @Nonnull
    @Description("0 = author name 1 = entity type (should be omitted) 2 = entity name")
    String versionReleaseRequestText(String authorName, EntityType entityType, String entityName);

    @DefaultValue("Review requested")
    @Nonnull
    String versionReleaseRequestTitle();

    @DefaultValue("{0} wants to join {2}.")
    @Nonnull
    @Description("0 = requesting user 1 = entity type (should be omitted) 2 = entity name")
    String joinRequestText(String requestingUserName, EntityType entityType, String entityName);

    @DefaultValue("Join request")
    @Nonnull
    String joinRequestTitle();

    /**
     * The type takes index 0 here, so the entity name is {1} and the day count {2}, unlike the
     * texts that start with a person's name.
     */
    @DefaultValue("{1} will be archived in {2} days.")
    @Nonnull
    @Description("0 = entity type (should be omitted) 1 = entity name 2 = number of days")
    String willGetArchivedText(EntityType entityType, String entityName, int numberOfDaysTillArchive);

    @DefaultValue("Archiving announced")
    @Nonnull
    String willGetArchivedTitle();

    @DefaultValue("{0} released your version of {2}.")
    @Nonnull
    @Description("0 = reviewer name 1 = entity type (should be omitted) 2 = entity name")
    String versionReleaseRequestAcceptedText(String reviewerName, EntityType entityType, String entityName);

    @DefaultValue("Version released")
    @Nonnull
    String versionReleaseRequestAcceptedTitle();

    @DefaultValue("{0} declined the release of your version of {2}.")
    @Nonnull
    @Description("0 = decliner name 1 = entity type (should be omitted) 2 = entity name")
    String releaseRequestDeclinedText(String declinerName, EntityType entityType, String entityName);

    @DefaultValue("Release declined")
    @Nonnull
    String releaseRequestDeclinedTitle();

    @DefaultValue("{0} recommends {2} to you.")
    @Nonnull
    @Description("0 = recommender name 1 = entity type (should be omitted) 2 = entity name")
    String recommendationText(String recommenderName, EntityType entityType, String entityName);

    @DefaultValue("Recommendation")
    @Nonnull
    String recommendationTitle();

    /**
     * The posting title sits at {3}. The title variant below renumbers to entity name {0} and
     * posting title {1} because it takes no actor or type.
     */
    @DefaultValue("{0} commented on \"{3}\" in {2}.")
    @Nonnull
    @Description("0 = author name 1 = entity type (should be omitted) 2 = entity name 3 = posting title")
    String newCommentOnSubscribedWorkstreamText(String authorName, EntityType entityType, String entityName,
            String postingTitle);

    @DefaultValue("{0}: new comment on \"{1}\"")
    @Nonnull
    @Description("0 = entity name 1 = posting title")
    String newCommentOnSubscribedWorkstreamTitle(String entityName, String postingTitle);

    @DefaultValue("{0} mentioned you in a comment on \"{3}\" in {2}.")
    @Nonnull
    @Description("0 = actor name 1 = entity type (should be omitted) 2 = entity name 3 = posting title")
    String mentionedInCommentOfWorkstreamText(String actorName, EntityType entityType, String entityName,
            String postingTitle);

    @DefaultValue("{0}: you were mentioned in a comment on \"{1}\"")
    @Nonnull
    @Description("0 = entity name 1 = posting title")
    String mentionedInCommentOfWorkstreamTitle(String entityName, String postingTitle);

    @DefaultValue("{0} mentioned you in the posting \"{3}\" in {2}.")
    @Nonnull
    @Description("0 = actor name 1 = entity type (should be omitted) 2 = entity name 3 = posting title")
    String mentionedInPostingText(String actorName, EntityType entityType, String entityName, String postingTitle);

    @DefaultValue("{0}: you were mentioned in \"{1}\"")
    @Nonnull
    @Description("0 = entity name 1 = posting title")
    String mentionedInPostingTitle(String entityName, String postingTitle);

    @DefaultValue("{0} posted \"{3}\" in {2}.")
    @Nonnull
    @Description("0 = author name 1 = entity type (should be omitted) 2 = entity name 3 = posting title")
    String newPostingOnSubscribedEntityText(String authorName, EntityType entityType, String entityName,
            String postingTitle);

    @DefaultValue("{0}: new posting \"{1}\"")
    @Nonnull
    @Description("0 = entity name 1 = posting title")
    String newPostingOnSubscribedEntityTitle(String entityName, String postingTitle);

    /**
     * The version sits at {1} before the type, so the type is {2} and the entity name {3}.
     * newEntityPublishedOnParentSubscriptionText below uses the same order and default wording
     * under a separate key.
     */
    @DefaultValue("{0} published version {1} of {3}.")
    @Nonnull
    @Description("0 = author name 1 = version 2 = entity type (should be omitted) 3 = entity name")
    String newSubscribedEntityVersionPublishedText(String authorName, String version, EntityType entityType,
            String entityName);

    @DefaultValue("New version published")
    @Nonnull
    String newSubscribedEntityVersionPublishedTitle();

    @DefaultValue("{0} published version {1} of {3}.")
    @Nonnull
    @Description("0 = author name 1 = version 2 = entity type (should be omitted) 3 = entity name")
    String newEntityPublishedOnParentSubscriptionText(String authorName, String version, EntityType entityType,
            String entityName);

    /**
     * Only the entity name, at {0}.
     */
    @DefaultValue("{0} was published")
    @Nonnull
    @Description("0 = entity name")
    String newEntityPublishedOnParentSubscriptionTitle(String entityName);

}
