package de.braretix.onx.mail.business.model;

import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.Nonnull;

/**
 * Model to assemble the email with the new chat message.
 *
 */
@MailTemplatePath("newchatmessagemail/newchatmessagemail.ftl")
public interface NewChatMessageMailModel extends DefaultMetroMailModel {

    /**
     * Returns the title.
     *
     * @return Returns the title.
     */
    @Nonnull
    String getTitle();

    /**
     * Returns the number of unread messages.
     *
     * @return Returns the number of unread messages.
     */
    int getNumberOfUnreadMessages();

    /**
     * The conversation the unread messages belong to. It is declared non-null, so the template can
     * always use it.
     */
    @Nonnull
    ConversationId getConversationId();

}
