package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.EmailModel;
import de.braretix.onx.mail.business.MailTemplateContext;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.person.model.DBPerson;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * There is no class-wide nullability default here, so each parameter carries its own annotation or
 * none.
 */
public interface EntityMemberNotificationService {

    /**
     * It supplies the subject and any extra context attributes per mail template, keeping them out
     * of the sending code.
     */
    public interface MailI18nResolver {

        String getSubject(String emailTemplateName);

        /**
         * It adds attributes to the given context rather than returning them.
         */
        void addI18nDependedContextAttribute(String qualifier, MailTemplateContext context);
    }

    /**
     * Send notification mails to all managers of the entity.
     *
     * @param context
     *            Context already filled with properties.
     * @param person
     *            Person who changed membership
     * @param entity
     *            Entity to operate on
     * @param managerIds
     *            Ids of managers to notify
     * @param mailType
     *            mail type to templateID lookup
     * @param mailResolver
     *            to resolve the subject line and experimental context attr by mail type
     */
    void sendMembersNotifyMail(MailTemplateContext context, DBPerson person, DBEntity entity, Set<PersonId> managerIds,
            MailType mailType, MailI18nResolver mailResolver);

    /**
     * Sends a message per email to all entity members with a privilege covered by the given set privilege.
     *
     *
     *
     * @param memberId
     *            ID of the contacting person.
     * @param entityId
     *            ID of the affected entity.
     * @param requiredPrivileges
     *            Set of privilege required for receipt.
     * @param subject
     *            Subject of the sent mail.
     * @param message
     *            Message content.
     * @param originalLocation
     *            Location from where the message is sent.
     */
    void sendMessageToEntityMembers(@Nonnull PersonId memberId, @Nonnull EntityId entityId,
            @Nonnull ImmutableSet<EntityMemberRole> requiredPrivileges, @Nonnull String subject,
            @Nonnull String message, @Nullable String originalLocation);

    /**
     *
     * @param authCtx
     * @param entityId
     * @return null, if there are no admin mail addresses set up for the given entity
     */
    @CheckForNull
    EmailModel getEmailModelForFeedbackEmailToAdmins(@Nonnull AuthorizationCheckContextWithUserId authCtx,
            @Nonnull EntityId entityId);
}
