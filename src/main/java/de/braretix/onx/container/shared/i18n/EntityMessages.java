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
 * Messages about entities.
 */
@ParametersAreNonnullByDefault
@KeyPrefix(EntityMessages.ENTITY_MESSAGES_PREFIX)
@DynamicI18nDictionaryName("EntityMessages")
public interface EntityMessages extends DynamicPropertyMessages {

    /** Prefix for all entity messages properties. */
    String ENTITY_MESSAGES_PREFIX = "Entity/Messages/";

    /** Warns user that he will become co-admin if the action is done. */
    @DefaultValue("Warning: If you make {0} admin, you will become Co-Admin. Only {0} can make you Admin again.")
    @Nonnull
    String attentionXWillBecomeAdminAndYouWillBecomeCoAdmin(String userName);

    /** Tells user that the named user will be removed and notified if the action is done. */
    @DefaultValue("{0} will be removed and notified. The Admin status will remain unchanged.")
    @Nonnull
    String userXWillBeRemoveAdmin(String userName);

    /** Tells user that the named user will be removed and notified if the action is done. */
    @DefaultValue("{0} will be removed and notified.")
    @Nonnull
    String userXWillBeRemove(String userName);

    /** Tells user that the named user will be removed if the action is done. */
    @DefaultValue("{0} will be removed.")
    @Nonnull
    String userXWillBeRemovedNotNotified(String userName);

    /** Question whether the co-admin should really be removed. */
    @DefaultValue("Remove {0} from Co-Admins?")
    @Nonnull
    String doRealyWantToDeleteCoAdminX(String userName);

    /** Messages that some persons were skipped because already admin or co-admin. */
    @DefaultValue("{0} person is already admin or co-admin and was skipped.")
    @Nonnull
    String xAdminsAndCoAdminsSkippedSingular(int count);

    /** Messages that some persons were skipped because already admin or co-admin. */
    @DefaultValue("{0} persons are already admin or co-admins and were skipped.")
    @Nonnull
    String xAdminsAndCoAdminsSkippedPlural(int count);

    /** Message inform the user that x persons were appointed co-admin. */
    @DefaultValue("{0} person was appointed co-admin.")
    @Nonnull
    String xPersonsWereAppointedCoAdminSingular(int count);

    /** Message inform the user that x persons were appointed co-admins. */
    @DefaultValue("{0} persons were appointed co-admins.")
    @Nonnull
    String xPersonsWereAppointedCoAdminPlural(int count);

    /** Tells user that he needs to define at least the given number of entities. */
    @DefaultValue("You have to define {0} {1}(s) as minimum.")
    @Nonnull
    String needToDefineMinEntity(int count, String entityName);

    /** Tells user that he can define at most the given number of entities. */
    @DefaultValue("Do not define more than {0} {1}(s).")
    @Nonnull
    String defineNotMoreThanEntity(int count, String entityName);

    /** Dialog header for inviting people to an entity. 0 = entity name. */
    @DefaultValue("Invite to {1} {0}")
    @Nonnull
    String inviteToEntityX(String entityName, EntityType entityType);

    /**
     * {0} is the number of invitations that went to people who already have an account.
     */
    @DefaultValue("{0} invitation was sent to people with an account.")
    @Nonnull
    String xInternalInviationWasSent(int count);

    /**
     * {0} is the number of people for whom no invitation was sent.
     */
    @DefaultValue("{0} people were skipped.")
    @Nonnull
    String xInvitationSkiped(int count);

    /**
     * {0} is the number of people made members directly rather than invited.
     */
    @DefaultValue("{0} people was grant to member directly.")
    @Nonnull
    String xPeopleWasGrantToMember(int count);

    /** The given user has not the right to invite already some other users. */
    @DefaultValue("You are not allowed to invite {0} users.")
    @Nonnull
    String notAllowedToInviteUsers(int count);

    /** Label for the entity invitations. 0 = count of invitations. */
    @DefaultValue("{1} invitations ({0})")
    @Nonnull
    String entityInvitationsCount(int count, EntityType entityType);

    /** Label for the entity join requests. 0 = count of join requests. */
    @DefaultValue("{1} join requests ({0})")
    @Nonnull
    String entityJoinRequestCount(int count, EntityType entityType);

    /**
     * Text of a mail message send to a set of users. 0 = Entity name; 1 =
     * Number of recipients; 2 = The message text itself.
     */
    @DefaultValue("The following message for ''{0}'' was sent to {1} people:\n\n{2}")
    @Nonnull
    String entityMessageText(String entityName, int count, String message);

    /**
     * Subject of a mail message send to users regard an entity. {0} = entity
     * name.
     */
    @DefaultValue("Message from ''{0}''")
    @Nonnull
    String entityMessageSubject(String entityName);

    /**
     * Feed message that is shown for a newly created {@link EntityType entity}.
     *
     * @param entityName The name of the (root) entity.
     * @param entityType The type of the entity.
     */
    @DefaultValue("created the {1} {0}")
    @Nonnull
    String feedMessageEntityCreated(String entityName, EntityType entityType);

    /**
     * Feed message that is shown for a change of members.
     *
     * @param entityName The name of the (root) entity.
     * @param entityType The type of the entity.
     */
    @DefaultValue("joined the {1} {0}")
    @Nonnull
    String feedMessageNewMembership(String entityName, EntityType entityType);

    /** Feed message for a new wiki version of an entity. */
    @DefaultValue("created the version {0} in the {2} {1}")
    @Nonnull
    String feedMessageNewWikiVersion(int version, String entityName, EntityType entityType);

    /**
     * The escaped quotes keep the entity name in double quotes, e.g. Sales gives: Lists of
     * "Sales".
     */
    @DefaultValue("Lists of \"{0}\"")
    @Nonnull
    String listsOfEntity(String entityName);

    /**
     * {0} is the display name of the external invitee whose invitation would be deleted.
     */
    @DefaultValue("Do you realy want to delete the external inviation of {0}")
    @Nonnull
    String realyDeleteExternalInviation(String userName);

    /**
     * The arguments arrive as name, then type, but the text puts the type first: {1} is the type
     * and {0} the name.
     */
    @DefaultValue("has updated the description of the {1} \"{0}\".")
    @Nonnull
    String feedDescriptionUpdated(String entityName, EntityType entityType);

    /**
     * The plural is formed by appending an s to the type's text; a translation can replace the
     * whole pattern where that rule does not fit the language.
     */
    @DefaultValue("{0}s")
    @Nonnull
    String filterTypeLabelPlural(EntityType entityType);

    /**
     * Echoes the type unchanged; it is kept apart from the plural so that each can be translated
     * separately.
     */
    @DefaultValue("{0}")
    @Nonnull
    String filterTypeLabelSingular(EntityType entityType);

    /**
     * Here the parameter order matches the placeholder order: {0} is the type and {1} the name.
     * The doubled apostrophes render as single quotes around the name.
     */
    @DefaultValue("An {0} already exists with the name ''{1}''")
    @Nonnull
    String entityNameAlreadyUsed(EntityType entityType, String entityName);

    /**
     * Takes the same arguments as entityNameAlreadyUsed, but is phrased as a question so the user
     * can keep the name anyway.
     */
    @DefaultValue("An {0} already exists with the name ''{1}''. Do you want to use it anyway?")
    @Nonnull
    String entityNameAlreadyUsedQuestion(EntityType entityType, String entityName);

    /**
     * {0} is the sender and {1} the recipient of the feedback mail.
     */
    @DefaultValue("{0} sends a feedback to {1}")
    @Nonnull
    String feedbackEmailToAdminsSubject(String senderName, String recipientName);

    /**
     * {2} is the numeric entity id and {3} the link to the entity.
     */
    @DefaultValue("{0} sends the following feedback to {1} with ID {2} (Link: {3} ):")
    @Description("If space between {3} and ), Outlook shows Link as href. Don't delete it.")
    @Nonnull
    String feedbackEmailToAdminsBody(String senderName, String recipientName, long entityId, String link);

    /** {0} = Entity name. {1} = EntityType. */
    @DefaultValue("created version of {1} {0}.")
    @Nonnull
    String feedPublishedEntityVersion(String entityName, EntityType entityType);

    /** {0} = Change message. */
    @DefaultValue("Change message: {0}")
    @Nonnull
    String feedPublishedEntityVersionChangeMessage(String message);

    /** {0} = Entity name. {1} = EntityType. */
    @DefaultValue("re-assigned the {1} {0}")
    @Nonnull
    String feedEntityParentsChanged(String entityName, EntityType entityType);

    /**
     * {0} is the entity name, here and in the member and admin labels that follow.
     */
    @Nonnull
    @DefaultValue("Members of {0}")
    String membersOfEntity(String entityName);

    /**
     * The text names the members of the parent entities, not of the entity itself.
     */
    @Nonnull
    @DefaultValue("Members of parents of {0}")
    String membersOfParentsOfEntity(String entityName);

    /**
     * Covers admins only; the next label adds co-admins.
     */
    @Nonnull
    @DefaultValue("Admins of {0}")
    String adminsOfEntity(String entityName);

    /**
     * The text covers admins and co-admins together, not co-admins alone.
     */
    @Nonnull
    @DefaultValue("Admins and co admins of {0}")
    String coAdminsOfEntity(String entityName);

    /**
     * Includes the co-admins of the parent entities as well as their admins.
     */
    @Nonnull
    @DefaultValue("Admins and co admins of parents of {0}")
    String adminsOfParentsOfEntity(String entityName);

    /**
     * The value for opening the entity (e.g. Group).
     *
     * @param entityType the already translated entity type
     */
    @Nonnull
    @DefaultValue("Open {0}")
    @Description("{0} is the already translated entity type")
    String openEntity(String entityType);

    /**
     * Info that {0} recommendations were send.
     *
     * @param count Number of sends recommendations.
     */
    @Nonnull
    @DefaultValue("{0} recommendations were sent")
    String xRecommendationsWereSent(int count);

    /** Info that one recommendation was sent. */
    @Nonnull
    @DefaultValue("One recommendation was sent")
    String oneRecommendationWasSent();

    /**
     * Info that {0} recommendations were skipped.
     *
     * @param count Number of skipped recommendations.
     */
    @Nonnull
    @DefaultValue("The recommendations for {0} people were skipped")
    String xRecommendationsWereSkipped(int count);

    /** Info that one person was skipped. */
    @Nonnull
    @DefaultValue("The recommendation for one person was skipped")
    String oneRecommendationWasSkipped();

    /** The given user has not the right to send {0} recommendations. */
    @Nonnull
    @DefaultValue("You are not allowed send recommendations to {0} users.")
    String notAllowedToSendRecommendationToUsers(int count);

    /** Tooltip for a button to recommend an entity. {0} = entity name. */
    @Nonnull
    @DefaultValue("Recommend entity {0}")
    String recommendEntityX(String entityName);

    /** Title for a hyperlink list containing all child entities. */
    @Nonnull
    @DefaultValue("child {0}s of {1}")
    String childEntitiesOf(EntityType entityType, String entityName);

    /** Text for a notification due to an entity invitation. */
    @Nonnull
    @DefaultValue("{0} invited you to the {1} {2}.")
    String notificationEntityInvitation(String senderName, EntityType entityType, String entityName);

    /** Text for a notification due to an entity join request. */
    @Nonnull
    @DefaultValue("{0} wants to join the {1} {2}.")
    String notificationEntityJoinRequest(String senderName, EntityType entityType, String entityName);

    /** Text for a notification due to an entity recommendation. */
    @Nonnull
    @DefaultValue("{0} recommended the {1} {2} to you.")
    String notificationEntityRecommendation(String senderName, EntityType entityType, String entityName);

    /** Warns user that he will become admin if the action is done. */
    @DefaultValue("Warning: You will become admin of the {0}.")
    @Nonnull
    String attentionYouWillBecomeAdmin(EntityType entityType);

    /** Dialog header for adding a member directly to an entity. 0 = entity name. */
    @DefaultValue("Add member to {1} {0}")
    @Nonnull
    String addMemberToEntityX(String entityName, EntityType entityType);

    /** Dialog header for adding a participant directly to an entity. 0 = entity name. */
    @DefaultValue("Add participants to {1} {0}")
    @Nonnull
    String addAttendingToEntityX(String entityName, EntityType entityType);

    /** Dialog header for adding a maybe participant directly to an entity. 0 = entity name. */
    @DefaultValue("Add possible participants to {1} {0}")
    @Nonnull
    String addMaybeAttendingToEntityX(String entityName, EntityType entityType);

    /** Dialog header for adding a non participant directly to an entity. 0 = entity name. */
    @DefaultValue("Add non participants to {1} {0}")
    @Nonnull
    String addNotAttendingToEntityX(String entityName, EntityType entityType);

    /** Dialog header for adding a waiting list member directly to an entity. 0 = entity name. */
    @DefaultValue("Add to waiting list of {1} {0}")
    @Nonnull
    String addWaitingListOfEntityX(String entityName, EntityType entityType);

    /**
     * {0} is the number of people who were not added.
     */
    @Nonnull
    @DefaultValue("{0} person were skipped")
    String memberSkipped(int count);

    /**
     * {0} is the number of people who were added successfully.
     */
    @Nonnull
    @DefaultValue("{0} person succussful added")
    String membersSuccesfulAdded(int count);

    /** The given user has not the right to add a bunch of users directly to the entity. */
    @Nonnull
    @DefaultValue("You are not allowed to add {0} users to {2} {1}.")
    String notAllowedAddUsers(int count, String entityName, EntityType entityType);

    /** Informs user that he was put on the waiting list. */
    @Nonnull
    @DefaultValue("You were put on the waiting list for {0} \"{1}\".")
    String notificationOnWaitingList(EntityType entityType, String entityName);

    /**
     * Puts the suffix in parentheses after the name, e.g. Sales and Files give "Sales (Files)".
     */
    @Nonnull
    @DefaultValue("{0} ({1})")
    String entityPageTitle(String entityName, String suffix);

    /** Defines the title of a button for creating an Entity. {0} is the name of the EntityType. */
    @DefaultValue("Create {0}")
    @Nonnull
    String createEntityOfType(String entityType);

    /** The default tab text if not tab is explicitly defined. */
    @DefaultValue("{0} (Default)")
    @Nonnull
    String defaultEntityTabDefault(String name);

    /** A button talking to the user to configure the entity. */
    @DefaultValue("Configure {0}")
    @Description("{0}: Entity name")
    @Nonnull
    String configureEntity(String entityName);

    /** The information that no future calendar events exist. */
    @DefaultValue("No future events.")
    @Nonnull
    String noFutureEvents();

    /** A button text for the action to show the past calendar events. */
    @DefaultValue("Show past events.")
    @Nonnull
    String showPastEvents();

    /** The information that no past calendar events exist. */
    @DefaultValue("No past events.")
    @Nonnull
    String noPastEvents();

    /** A button text for the action to show the future calendar events. */
    @DefaultValue("Show future events.")
    @Nonnull
    String showFutureEvents();

    /** A translation for showing the entity specific navigator. */
    @Nonnull
    @DefaultValue("Show content")
    String showNavigatorContent();

    /** Default title to be used if a user wants to recommend an entity and enter a title. */
    @Nonnull
    @DefaultValue("Please have a look at \"{0}\"")
    String recommendationPrefilledTitle(String entityName);

    /** Captions for the amount of documents. */
    @DefaultValue("1 Attachment")
    @Nonnull
    String contentButtonsDocumentsSingular();

    /** Captions for the amount of documents. */
    @DefaultValue("{0} Attachments")
    @Nonnull
    String contentButtonsDocumentsPlural(int count);

    /** Captions for the amount of subpages. */
    @DefaultValue("1 Subpage")
    @Nonnull
    String contentButtonsSubpagesSingular();

    /** Captions for the amount of subpages. */
    @DefaultValue("{0} Subpages")
    @Nonnull
    String contentButtonsSubpagesPlural(int count);
}
