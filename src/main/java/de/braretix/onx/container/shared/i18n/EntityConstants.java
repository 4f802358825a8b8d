/*
 * Declares the texts of entity pages and dialogs: type names and list labels, empty-list hints,
 * starting texts of new components, field labels, role names, parent choice errors and the
 * recommendation dialog. Each method is one message key under the prefix below. Its annotations
 * give translators a description and the default wording, where {0} stands for the method's first
 * argument. Only the first five methods take an entity type; all others take no arguments.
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
 * Texts about entities. They are translated per entity type (the entity type is appended to the dimensions), so each
 * type can name its entities its own way.
 */
@ParametersAreNonnullByDefault
@KeyPrefix(EntityConstants.ENTITY_CONSTANTS_PREFIX)
@DynamicI18nDictionaryName("EntityConstants")
public interface EntityConstants extends DynamicPropertyMessages {

    /** Prefix for all entity constants properties. */
    String ENTITY_CONSTANTS_PREFIX = "Entity/Constants/";

    /**
     * With the default, {0} is filled from the entityType argument, so a type without its own
     * translation shows that argument's text rather than a chosen noun; childEntities below
     * behaves the same.
     */
    @Description("Name of one entity of the type.")
    @DefaultValue("{0}")
    @Nonnull
    String entity(EntityType entityType);

    /**
     * Again {0} is the entityType argument, so the default puts All in front of it.
     */
    @Description("Label of the list of all entities of the type.")
    @DefaultValue("All {0}")
    @Nonnull
    String allEntities(EntityType entityType);

    @Description("Heading of the list of child entities of the type.")
    @DefaultValue("{0}")
    @Nonnull
    String childEntities(EntityType entityType);

    /**
     * Paired with noChildEntitiesCreateOne: one wording for users who may not create a child
     * entity, the other for users who may. Both take the type for {0}.
     */
    @Description("Shown when an entity has no child entities of the type.")
    @DefaultValue("There are no {0} yet.")
    @Nonnull
    String noChildEntities(EntityType entityType);

    @Description("Shown when an entity has no child entities of the type and the user may create one.")
    @DefaultValue("There are no {0} yet. Create one now.")
    @Nonnull
    String noChildEntitiesCreateOne(EntityType entityType);

    /**
     * This and the starting texts below take no entity type argument, so any per-type wording has
     * to come from the translation dimension, not from the call.
     */
    @Description("Text of the description of a new entity.")
    @DefaultValue("")
    @Nonnull
    String defaultDescriptionText();

    @Description("Text of a new wiki editor component.")
    @DefaultValue("")
    @Nonnull
    String defaultWikiEditorText();

    @Description("Headline of a new multi wiki section.")
    @DefaultValue("Headline")
    @Nonnull
    String defaultMultiWikiSectionHeadline();

    @Description("Text of a new multi wiki section.")
    @DefaultValue("")
    @Nonnull
    String defaultMultiWikiSectionText();

    /**
     * One starting text per raw editor, numbered like the RAW_EDITOR1 to RAW_EDITOR4 anchor
     * components.
     */
    @Description("Text of a new first text component.")
    @DefaultValue("")
    @Nonnull
    String defaultRawEditorText1();

    @Description("Text of a new second text component.")
    @DefaultValue("")
    @Nonnull
    String defaultRawEditorText2();

    @Description("Text of a new third text component.")
    @DefaultValue("")
    @Nonnull
    String defaultRawEditorText3();

    @Description("Text of a new fourth text component.")
    @DefaultValue("")
    @Nonnull
    String defaultRawEditorText4();

    /**
     * Duration, location and time zone label the start and end, the place and the zone of an
     * entity that takes place at a time.
     */
    @Description("Label of the duration (start and end).")
    @DefaultValue("Duration")
    @Nonnull
    String duration();

    @Description("Label of the location.")
    @DefaultValue("Location")
    @Nonnull
    String location();

    @Description("Label of the time zone.")
    @DefaultValue("Time zone")
    @Nonnull
    String timezone();

    @Description("Label of a member's status.")
    @DefaultValue("Member status")
    @Nonnull
    String memberStatus();

    @Description("Label of the members.")
    @DefaultValue("Members")
    @Nonnull
    String members();

    /**
     * Kept apart from members: these are persons who belong to child entities rather than to this
     * entity itself.
     */
    @Description("Label of the members inherited from child entities.")
    @DefaultValue("Members of sub-entities")
    @Nonnull
    String inheritedMembers();

    /**
     * The role names that follow take no arguments. Admin and co-admin match the two constants of
     * the administration workflow, ADMIN and CO_ADMIN.
     */
    @Description("Name of the admin role of an entity.")
    @DefaultValue("Admin")
    @Nonnull
    String roleAdmin();

    @Description("Name of the co-admin role of an entity.")
    @DefaultValue("Co-Admin")
    @Nonnull
    String roleCoAdmin();

    @Description("Name of the member role of an entity.")
    @DefaultValue("Member")
    @Nonnull
    String roleMember();

    @Description("Name of the role of a person whose join request was rejected.")
    @DefaultValue("Rejected")
    @Nonnull
    String roleRejected();

    @Description("Name of the role of a person who has sent a join request.")
    @DefaultValue("Join requested")
    @Nonnull
    String roleHasSentJoinRequest();

    @Description("Name of the role of a person who has an invitation.")
    @DefaultValue("Invited")
    @Nonnull
    String roleHasInvitation();

    @Description("Name of the role of a person who has not decided yet.")
    @DefaultValue("Undecided")
    @Nonnull
    String roleIsUndecided();

    /**
     * From here to roleHasRejectedTheEventInvitation the names describe a person's attendance of
     * an event.
     */
    @Description("Name of the role of a person attending the event.")
    @DefaultValue("Attending")
    @Nonnull
    String roleIsAttendingTheEvent();

    @Description("Name of the role of a person not attending the event.")
    @DefaultValue("Not attending")
    @Nonnull
    String roleIsNotAttendingTheEvent();

    @Description("Name of the role of a person maybe attending the event.")
    @DefaultValue("Maybe attending")
    @Nonnull
    String roleIsMaybeAttendingTheEvent();

    @Description("Name of the role of a person on the waiting list of the event.")
    @DefaultValue("On waiting list")
    @Nonnull
    String roleIsOnWaitinglistForEvent();

    @Description("Name of the role of a person invited to the event.")
    @DefaultValue("Invited to event")
    @Nonnull
    String roleIsInvitedToEvent();

    @Description("Name of the role of a person who declined the event invitation.")
    @DefaultValue("Invitation declined")
    @Nonnull
    String roleHasRejectedTheEventInvitation();

    /**
     * Same default as members but a separate key, so the component title can be reworded without
     * changing the field label.
     */
    @Description("Title of the component showing random members.")
    @DefaultValue("Members")
    @Nonnull
    String randomMembersComponent();

    @Description("Link to the month view of the entities with a duration.")
    @DefaultValue("Month view")
    @Nonnull
    String monthViewLink();

    /**
     * Three distinct errors of choosing a parent: none chosen, an invalid choice, and an entity
     * whose type may not be assigned here. Each has its own key, so the three can be worded apart.
     */
    @Description("Error shown when no parent was chosen.")
    @DefaultValue("Please choose a parent.")
    @Nonnull
    String parentEntityRequiredError();

    @Description("Error shown when a chosen parent is not valid.")
    @DefaultValue("The selection is not valid.")
    @Nonnull
    String invalidEntitySelectionOccur();

    @Description("Error shown when the chosen parent's type is not allowed.")
    @DefaultValue("An entity of this type may not be assigned here.")
    @Nonnull
    String assignedTypeNotAllowed();

    @Description("Label of the cancel button.")
    @DefaultValue("Cancel")
    @Nonnull
    String cancel();

    /**
     * The texts from here to the end serve the recommendation dialog: the action, the two kinds of
     * receivers (single persons or the members of an entity), the title and description fields,
     * the two searches and the validation errors.
     */
    @Description("Label of the recommend action.")
    @DefaultValue("Recommend")
    @Nonnull
    String recommend();

    @Description("Option to recommend to single persons.")
    @DefaultValue("Recommend to persons")
    @Nonnull
    String recommendPerson();

    @Description("Option to recommend to the members of an entity.")
    @DefaultValue("Recommend to members of")
    @Nonnull
    String recommendToMembersOfEntity();

    @Description("Label of the recommendation's title.")
    @DefaultValue("Title")
    @Nonnull
    String recommendationTitleLabel();

    @Description("Label of the recommendation's description.")
    @DefaultValue("Description")
    @Nonnull
    String recommendationDescriptionLabel();

    @Description("Label of the person search of the recommendation.")
    @DefaultValue("Search for persons")
    @Nonnull
    String recommendationSearchForUserLabel();

    @Description("Label of the entity search of the recommendation.")
    @DefaultValue("Search for")
    @Nonnull
    String recommendationSearchForEntityLabel();

    /**
     * One validation error per required input: title, description and at least one receiver.
     */
    @Description("Error shown when the recommendation has no title.")
    @DefaultValue("Please enter a title.")
    @Nonnull
    String recommendationTitleMustNotBeEmpty();

    @Description("Error shown when the recommendation has no description.")
    @DefaultValue("Please enter a description.")
    @Nonnull
    String recommendationDescriptionMustNotBeEmpty();

    @Description("Error shown when the recommendation has no receiver.")
    @DefaultValue("Please choose at least one receiver.")
    @Nonnull
    String recommendationReceiverListMustNotBeEmty();
}
