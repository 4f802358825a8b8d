/*
 * Declares the mail subjects and bodies for entity events: member messages, participation and join
 * requests, admin roles, data changes, release reviews, recommendations, invitations, removals and
 * task or status changes. Two placeholder schemes are mixed. Methods without parameters return
 * template bodies with $-references such as $ENTITY.Name and #if/#end blocks, which are filled in
 * from values supplied at rendering time. Methods with parameters use numbered {n} slots that the
 * arguments fill by position, and several of them take an EntityType next to the entity name.
 */
package de.braretix.onx.mail.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.propeye.property.Properties;
import de.braretix.propeye.property.Properties.DefaultValue;

import javax.annotation.Nonnull;

@I18nService.ServerOnly
@Properties.KeyPrefix(EntityMails.ENTITY_MAILS_PREFIX)
@DynamicI18n.DynamicI18nDictionaryName("EntityMails")
public interface EntityMails extends DynamicPropertyConstants {
  /**
   * Used by the KeyPrefix annotation above.
   */
  public static final String ENTITY_MAILS_PREFIX = "Entity/Mails/";

  /**
   * Plain-text body with no parameters. $SENDER, $ENTITY, $SUBJECT, $MESSAGE, $STARTPAGE_URI and
   * $DOMAIN_URI must all be provided when the template is rendered.
   */
  @DefaultValue("$SENDER.FullName wrote a message to the members of entity \"$ENTITY.Name\":\n\n" +
      "$SUBJECT\n\n" +
      "$MESSAGE\n\n" +
      "Log in to reply:\n" +
      "$STARTPAGE_URI\n\n\n" +
      "--\n" +
      "You receive this message since you are registered on $DOMAIN_URI. " +
      "To change your notification settings, log in and go to the \"Settings\" menu.")
  @Nonnull
  String messageEntity();

  /**
   * HTML counterpart of messageEntity. It inserts $MESSAGE_HTML instead of $MESSAGE and wraps
   * $DOMAIN_URI in a link, so the message and the plain-text body each need their own variable.
   */
  @DefaultValue("<html><body>" +
      "<b>$SENDER.FullName</b> wrote a message to the members of entity <b>\"$ENTITY.Name\"</b>:<br /><br />" +
      "<b>$SUBJECT</b><br /><br />" +
      "$MESSAGE_HTML<br /><br />" +
      "Log in to reply:<br />" +
      "$STARTPAGE_URI<br /><br /><br />" +
      "--<br />" +
      "You receive this message since you are registered on <a href=\"$DOMAIN_URI\">$DOMAIN_URI</a>. " +
      "To change your notification settings, log in and go to the \"Settings\" menu." +
      "</body></html>")
  @Nonnull
  String messageEntityHtml();

  @DefaultValue("Now you are a participant of entity \"$ENTITY.Name\".\n\n" +
      "Entity:\n$ENTITY_URI\n\n\n" +
      "--\n" +
      "You receive this message since you are registered on $DOMAIN_URI. " +
      "To change your notification settings, log in and go to the \"Settings\" menu.\n")
  @Nonnull
  String entityParticipantList();

  /**
   * The actor fills {0}, the EntityType fills {1} and the entity name fills {2}. The subject below
   * shares the same default pattern and slot order.
   */
  @DefaultValue("{0} accepted your join request for {1} {2}")
  @Properties.Description("0 = actor, 1 = entity type (should be ommited) 2 = entity name")
  @Nonnull
  String joinRequestAcceptedText(@Nonnull final String actorFullName,
      @Nonnull final EntityType type, @Nonnull final String entityName);

  @DefaultValue("{0} accepted your join request for {1} {2}")
  @Properties.Description("0 = actor, 1 = entity type (should be ommited) 2 = entity name")
  @Nonnull
  String joinRequestAcceptedSubject(@Nonnull final String actorFullName,
      @Nonnull final EntityType type, @Nonnull final String entityName);

  @DefaultValue("$SENDER.FullName modified entity \"$ENTITY.Name\":\n\n" +
      "$ENTITY_OLD_DATA\n\n" +
      "changed to:\n\n" +
      "$ENTITY_NEW_DATA\n\n" +
      "Entity:\n" +
      "$ENTITY_URI\n\n\n" +
      "--\n" +
      "You receive this message since you are registered on $DOMAIN_URI. To change your notification settings, log in and go to the \"Settings\" menu.\n")
  @Nonnull
  String entityDataChanged();

  @DefaultValue("$SENDER.FullName wants to participate in entity \"$ENTITY.Name\".\n\n" +
      "Confirm or decline:\n" +
      "$STARTPAGE_URI\n\n" +
      "Event:\n" +
      "$ENTITY_URI \n\n" +
      "--\n" +
      "You receive this message since you are registered on $DOMAIN_URI. " +
      "To change your notification settings, log in and go to the \"Settings\" menu. " +
      "If you don't want further notifications, please go to the \"settings\" menu.\n")
  @Nonnull
  String entityGotJoinRequest();

  /**
   * In these patterns a doubled apostrophe prints as one, so the entity name appears in single
   * quotes: "Club" gives "'Club': Du stehst auf der Teilnahmeliste".
   */
  @DefaultValue("''{0}'': Du stehst auf der Teilnahmeliste")
  @Nonnull
  String mailSubjectParticipantList(String entityName);

  @DefaultValue("You was removed from ''{0}''")
  @Nonnull
  String mailSubjectMemberStatusRemoved(String entityName);


  @DefaultValue("''{0}'': Du hast die Teilnahme abgelehnt")
  @Nonnull
  String mailSubjectRejectorList(String entityName);

  @DefaultValue("''{0}'': Du hast die Teilnahme angefragt")
  @Nonnull
  String mailSubjectRequesterList(String entityName);

  /**
   * Two slots: the person's name goes into the first quoted pair and the entity name into the
   * second, in parameter order.
   */
  @DefaultValue("''{0}'' wants to join ''{1}''")
  @Nonnull
  String mailSubjectEntityGotJoinrequest(String personName, String entityName);

  /**
   * The slot order differs from the parameter order: entityName is {0} but is printed after the
   * type in {1}, so a name "Club" gives "You are Co-Admin of <type> 'Club' ". The trailing space
   * is part of the default.
   */
  @DefaultValue("You are Co-Admin of {1} ''{0}'' ")
  @Properties.Description("0 = entity name 1 = entity type (should be ommited)")
  @Nonnull
  String mailSubjectCoAdmin(String entityName, EntityType entityType);

  @DefaultValue("You are Admin of {1} ''{0}'' ")
  @Properties.Description("0 = entity name 1 = entity type (should be ommited)")
  @Nonnull
  String mailSubjectAdmin(String entityName, EntityType entityType);

  @DefaultValue("''{0}'': Some important data changed ")
  @Nonnull
  String mailSubjectEntityDataChanged(String entityName);

  @DefaultValue("''{0}'': Du bist unentschlossen")
  @Nonnull
  String mailSubjectUndecidedList(String entityName);

  @DefaultValue("$REVIEWER.FullName rejected the release of entity \"$ENTITY.Name\"")
  @Nonnull
  String versionReviewDeclinedSubject();

  /**
   * Combines $-references with an #if block. The "Message:" line is emitted only when
   * $DECLINE_MESSAGE renders to non-empty text, so a rejection without a reason leaves no empty
   * label.
   */
  @DefaultValue("$REVIEWER.FullName rejected the release of entity \"$ENTITY.Name\"\n\n" +
      "#if(\"$DECLINE_MESSAGE\" != \"\")\n" +
      "Message: $DECLINE_MESSAGE\n" +
      "#end\n\n" +
      "Link to $ENTITY.Name: $ENTITY_URI\n" +
      "Link to $REVIEWER.FullName: $REVIEWER_PROFILE_URI\n" +
      "---\n" +
      "You have received this mail, because you are a registered member of $DOMAIN_URI.")
  @Nonnull
  String versionReviewDeclinedText();

  @DefaultValue("$REVIEWER.FullName  has released \"$ENTITY.Name\"")
  @Nonnull
  String versionReviewAcceptedSubject();

  @DefaultValue("$REVIEWER.FullName has released \"$ENTITY.Name\"\n\n" +
      " Link to $ENTITY.Name: $ENTITY_URI\n" +
      "Link to $REVIEWER.FullName: $REVIEWER_PROFILE_URI\n" +
      "---\n" +
      "You have received this mail, because you are a registered member of $DOMAIN_URI.")

  String versionReviewAcceptedText();
  @DefaultValue("$AUTHOR.FullName requests you to review entity \"$ENTITY.Name\"")
  @Nonnull
  String versionReviewRequestSubject();

  /**
   * Each optional line (release comment, change message) has its own #if guard, so either, both or
   * neither of them may appear in the body.
   */
  @DefaultValue("$AUTHOR.FullName would like you to review \"$ENTITY.Name\".\n" +
      "Please accept or decline this release request for \"$ENTITY.Name\" and let $AUTHOR.FullName know if you'd like to change something.\n" +
      "If necessary you can adjust the change and release date.\n\n" +
      "#if(\"$COMMENT\" != \"\")\n" +
      "Release-Comment: $COMMENT\n" +
      "#end\n" +
      "#if(\"$CHANGE_MESSAGE\" != \"\")\n" +
      "Change-Message: $CHANGE_MESSAGE\n" +
      "#end\n\n" +
      "Link to $ENTITY.Name: $ENTITY_URI\n" +
      "Link to $AUTHOR.FullName: $AUTHOR_PROFILE_URI\n" +
      "---\n" +
      "You have received this mail, because you are a registered member of $DOMAIN_URI.")
  @Nonnull
  String versionReviewRequestText();

  /**
   * Parameters follow the Description: recommender, type, name. The default pattern prints only
   * the type and name slots.
   */
  @DefaultValue("recommendation of {1} {2}")
  @Nonnull
  @Properties.Description("0 = recommender, 1 = entity type (should be ommited) 2 = entity name")
  String entityRecomendationSubject(@Nonnull String from,
      @Nonnull EntityType entityType, @Nonnull String entityName);

  @DefaultValue("{0} has recommend {1} {2}")
  @Nonnull
  @Properties.Description("0 = recommender, 1 = entity type (should be ommited) 2 = entity name")
  String entityRecomendationText(@Nonnull String from,
      @Nonnull EntityType entityType, @Nonnull String entityName);

  /**
   * The type fills {0} and the name fills {1}. Unlike most methods here, there is no actor
   * argument.
   */
  @DefaultValue("open {0} {1}")
  @Nonnull
  @Properties.Description("0 = entity type (should be ommited) 1 = entity name")
  String openEntity(@Nonnull EntityType type, @Nonnull String entityName);

  /**
   * Only the entity type is passed, and it fills {0}.
   */
  @DefaultValue("{0} Invitation")
  @Nonnull
  @Properties.Description("0 = entity type (should be ommited)")
  String invitation(@Nonnull EntityType type);

  @DefaultValue("{0} invites you to {1} {2}")
  @Nonnull
  @Properties.Description("0 = inviter name 1 = entity type (should be ommited) 2 = entity name")
  String invitesYou(@Nonnull String inviter, @Nonnull EntityType type, @Nonnull String entityName);

  @DefaultValue("Accept invitation for {0} {1}")
  @Nonnull
  @Properties.Description("0 = entity type (should be ommited) 1 = entity name")
  String acceptExternalInvitation(@Nonnull EntityType type, @Nonnull String entityName);

  @DefaultValue("You are now participant of {0}")
  @Nonnull
  String entityNewParticipantFromWaitlistSubject(@Nonnull final String entityName);

  /**
   * The type and name fill {0} and {1} in parameter order, while the matching subject method above
   * takes just the name.
   */
  @DefaultValue("You have been moved from waiting list to participant list of {0} {1}.")
  @Nonnull
  String entityNewParticipantFromWaitlistText(final @Nonnull EntityType entityType,
      final @Nonnull String entityName);

  @DefaultValue("view recommendation")
  @Properties.Description("0 = entity type (should be ommited) 1 = entity name")
  @Nonnull
  String viewRecomendation(@Nonnull EntityType entityType, @Nonnull String entityName);

  @DefaultValue("{0} removed you from {1} {2}")
  @Properties.Description("0 = admin name 1 = entity type (should be ommited) 2 = entity name")
  @Nonnull
  String removeMemberFromEntitySubject(String actorName, EntityType entityType, String entityName);

  @DefaultValue("{0} removed you from {1} {2}")
  @Properties.Description("0 = admin name 1 = entity type (should be ommited) 2 = entity name")
  @Nonnull
  String removeMemberFromEntityText(String actorName, EntityType entityType, String entityName);

  @DefaultValue("{0} assigned you to {1} {2}")
  @Properties.Description("0 = actor name 1 = entity type (should be ommited) 2 = entity name")
  @Nonnull
  String assignedYouToTask(@Nonnull String actorName, @Nonnull EntityType entityType, @Nonnull String entityName);

  /**
   * The last slot, {3}, takes a status name that the caller has already translated. This method
   * inserts it as given and does not translate it itself.
   */
  @DefaultValue("{0} changed the status of {1} {2} to {3}")
  @Properties.Description("0 = actor name 1 = entity type (should be ommited) 2 = entity name, 3 = translated status name")
  @Nonnull
  String changedEntityStatusTo(@Nonnull String actorName, @Nonnull EntityType entityType, @Nonnull String entityName, @Nonnull String translatedStatusName);
}
