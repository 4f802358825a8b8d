/*
 * Mail model with no members of its own: just a required entity and the shared mail fields.
 */
package de.braretix.onx.mail.business.model;

@MailTemplatePath("entitynewparticipantfromwaitlist/entitynewparticipantfromwaitlist.ftl")
public interface EntityNewParticipantFromWaitlistMailModel extends EntityMailModel.HasEntityMailModel, DefaultMetroMailModel {
}
