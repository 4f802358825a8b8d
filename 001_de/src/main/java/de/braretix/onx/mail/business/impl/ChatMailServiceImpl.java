/*
 * Builds and sends one digest mail that lists a person's chats with their unread message counts.
 * sendChatMail skips blocked or inactive receivers and resolves the receiver and localized
 * messages. It then turns each ChatInfo into a ChatMailModelImpl with a link and title, and sums
 * the unread counts for the subject. Finally it hands a ChatListMailModelImpl to
 * MailService.sendEmail. The list model is an inner class that reads header, footer and theme from
 * the outer service's MailModelService whenever they are requested.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.mail.business.ChatMailService;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.ChatInfo;
import de.braretix.onx.mail.business.model.ChatListMailModel;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.mail.i18n.EmailMessages;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ChatMailServiceImpl implements ChatMailService {

    @ParametersAreNonnullByDefault
    private final class ChatListMailModelImpl implements ChatListMailModel {
        private final MailReceiver _receiver;
        private final String _subject;
        private final String _buttonUrl;
        /**
         * Total across all chats, the same value used in the subject; it is passed in, not
         * recomputed from _chatMailModels.
         */
        private final long _unreadMessageCount;
        private final ImmutableList<ChatMailModel> _chatMailModels;

        public ChatListMailModelImpl(final MailReceiver mailReceiver, final String subject,
                final String buttonUrl, final ImmutableList<ChatMailModel> chatMailModels,
                final long unreadMessageCount) {
            _receiver = mailReceiver;
            _subject = subject;
            _buttonUrl = buttonUrl;
            _unreadMessageCount = unreadMessageCount;
            _chatMailModels = chatMailModels;
        }

        @Override
        public MailReceiver getReceiver() {
            return _receiver;
        }

        @Override
        public String getSubject() {
            return _subject;
        }

        @Override
        public String getButtonUrl() {
            return _buttonUrl;
        }

        @Override
        public long getUnreadMessageCount() {
            return _unreadMessageCount;
        }

        @Override
        public ImmutableList<ChatMailModel> getChatMailModels() {
            return _chatMailModels;
        }

        @Override
        public HeaderMailModel getHeader() {
            return _mailModelService.getHeaderMailModel();
        }

        @Override
        public FooterMailModel getFooter() {
            return _mailModelService.getFooterMailModel();
        }

        @Override
        public ThemeMailModel getTheme() {
            return _mailModelService.getThemeMailModel();
        }

    }

    /**
     * One row of the digest: the chat's display title, its link and its own unread count. Static
     * because it needs nothing from the enclosing service.
     */
    private static final class ChatMailModelImpl implements ChatListMailModel.ChatMailModel {
        private final String _title;
        private final String _chatUrl;
        private final long _unreadMessageCount;

        public ChatMailModelImpl(final String title, final String chatUrl,
                final long unreadMessageCount) {
            _title = title;
            _chatUrl = chatUrl;
            _unreadMessageCount = unreadMessageCount;
        }

        @Override
        public String getTitle() {
            return _title;
        }

        @Override
        public String getChatUrl() {
            return _chatUrl;
        }

        @Override
        public long getUnreadMessageCount() {
            return _unreadMessageCount;
        }
    }

    private final MailService _mailService;
    private final MailModelService _mailModelService;
    private final Settings _settings;
    private final I18nService _i18nService;
    private final InternalLinkService _internalLinkService;

    @Autowired
    public ChatMailServiceImpl(final MailService mailService, final MailModelService mailModelService,
            final Settings settings, final I18nService i18nService,
            final InternalLinkService internalLinkService) {
        _mailService = mailService;
        _mailModelService = mailModelService;
        _settings = settings;
        _i18nService = i18nService;
        _internalLinkService = internalLinkService;
    }

    @Override
    public void sendChatMail(final List<ChatInfo> chatInfo, final DBPerson receiver) {
        // Blocked or inactive people get no mail; the method returns quietly, so a caller cannot
        // tell a skip from a send.
        if (receiver.isBlocked() || !receiver.isActive()) {
            return;
        }

        final MailReceiver mailReceiver = MailReceivers.forPerson(receiver, _settings);

        // Messages are resolved in the receiver's locale language, so the subject and the fallback
        // title below use the person's language.
        final EmailMessages mailMessages = _i18nService.createProxy(EmailMessages.class,
                mailReceiver.getLocale().getLanguage());

        // Example: chats with 3 and 4 unread messages give 7. An empty list gives 0 and an empty
        // chat list, and the mail is still built and sent.
        final long unreadMessageCount =
                chatInfo.stream().mapToLong(ChatInfo::getUnreadMessageCount).sum();

        final ImmutableList<ChatListMailModel.ChatMailModel> chatMailModels = chatInfo.stream().map(unreadChatInfo -> {
            // Deep link into the chat view: chat id 42, for example, becomes makeURL("#/chat/42").
            final String chatUrl =
                    _internalLinkService.makeURL("#/chat/" + unreadChatInfo.getChatId());
            // Chats without a title fall back to the localized unknown-user text, so every row has
            // a non-null title.
            final String title =
                    unreadChatInfo.getTitle() == null ? mailMessages.unknownUser()
                            : unreadChatInfo.getTitle();
            // The cast widens the stream element to the interface type, so the collected list is
            // an ImmutableList of ChatMailModel.
            return (ChatListMailModel.ChatMailModel)new ChatMailModelImpl(
                    title, chatUrl, unreadChatInfo.getUnreadMessageCount());
        }).collect(ImmutableList.toImmutableList());

        final String subject = mailMessages.newMessagesInChatsSubject(unreadMessageCount);
        // The button links to the chat overview, not to any single chat.
        final String buttonUrl = _internalLinkService.makeURL("#/chat/");

        _mailService.sendEmail(new ChatListMailModelImpl(mailReceiver, subject, buttonUrl,
                chatMailModels, unreadMessageCount));
    }
}
