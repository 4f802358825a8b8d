/*
 * Builds and sends one summary email per receiver covering unread messages across several chats.
 * sendChatMail skips blocked or inactive persons, resolves the tenant subdomain for links and
 * localizes texts by the receiver's language. It turns each ChatInfo into a ChatMailModelImpl and
 * gathers the tenant header, theme and chat app name into a ChatListMailModelImpl, which is handed
 * to MailService. The footer is filled in by the list model's own constructor through the outer
 * MailModelService.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.app.AppConfigService;
import de.braretix.onx.app.model.DBCoreAppConfig;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.ChatMailService;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.ChatInfo;
import de.braretix.onx.mail.business.model.ChatListMailModel;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailDesign;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.mail.i18n.EmailMessages;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.permission.client.model.CoreApp;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service to send emails summarizing new messages in chats
 *
 */
@Service
public class ChatMailServiceImpl implements ChatMailService {

    private final AppConfigService _appConfigService;
    private final MailService _mailService;
    private final MailModelService _mailModelService;
    private final Settings _settings;
    private final I18nService _i18nService;
    private final InternalLinkService _internalLinkService;
    private final TenantService _tenantService;
    private final MailDesignService _mailDesignService;

    @Autowired
    public ChatMailServiceImpl(final AppConfigService appConfigService,
            final MailService mailService,
            final MailModelService mailModelService,
            final Settings settings,
            final I18nService i18nService,
            final InternalLinkService internalLinkService,
            final TenantService tenantService,
            final MailDesignService mailDesignService) {
        _appConfigService = appConfigService;
        _mailService = mailService;
        _mailModelService = mailModelService;
        _settings = settings;
        _i18nService = i18nService;
        _internalLinkService = internalLinkService;
        _tenantService = tenantService;
        _mailDesignService = mailDesignService;
    }

    @Override
    public void sendChatMail(final List<ChatInfo> chatInfo, final DBPerson receiver) {
        // Blocked or inactive receivers get nothing, and no tenant, design or app lookups are made
        // for them.
        if (receiver.isBlocked() || !receiver.isActive()) {
            return;
        }
        // The same subdomain feeds the receiver and every link, so links and receiver are built
        // for the receiver's tenant.
        final String subdomain = _tenantService.getSubdomain(receiver.getTenantId());
        final MailReceiver mailReceiver = MailReceivers.forPerson(receiver, _settings, subdomain);
        // Only the language part of the receiver locale selects the message texts; a de_AT locale
        // passes just de to the proxy.
        final EmailMessages mailMessages = _i18nService.createProxy(EmailMessages.class,
                mailReceiver.getLocale().getLanguage());
        // The total across chats drives the subject and the count shown in the mail; for chats
        // with 3 and 2 unread messages it is 5. An empty list gives 0 and an empty chat list, yet
        // the mail is still sent.
        final long unreadMessageCount = chatInfo.stream().mapToLong(ChatInfo::getUnreadMessageCount).sum();
        ImmutableList<ChatListMailModel.ChatMailModel> chatMailModels = chatInfo.stream().map(unreadChatInfo -> {
            // Each chat links to /chat/ followed by its id on the tenant subdomain; a chat without
            // a title is shown with the localized unknown-user text.
            String chatUrl = _internalLinkService.makeURL("/chat/" + unreadChatInfo.getChatId(), subdomain);
            String title = unreadChatInfo.getTitle() == null ? mailMessages.unknownUser() : unreadChatInfo.getTitle();
            return new ChatMailModelImpl(title, chatUrl, unreadChatInfo.getUnreadMessageCount());
        }).collect(ImmutableList.toImmutableList());
        String subject = mailMessages.newMessagesInChatsSubject(unreadMessageCount);
        // The button leads to the chat overview rather than to one chat.
        String buttonUrl = _internalLinkService.makeURL("/chat/", subdomain);
        // Header and theme come from the tenant's mail design, with the platform default site
        // title passed for the header.
        HeaderMailModel headerModel = _mailDesignService.getHeaderMailModel(receiver.getTenantId(),
                _settings.getDefaultSiteTitle());
        MailDesign design = _mailDesignService.getMailDesign(receiver.getTenantId());
        // Theme colours for the mail come from the tenant design rather than the platform default
        // theme.
        ThemeMailModel themeModel = design.toThemeMailModel();
        final List<DBCoreAppConfig> coreApps = _appConfigService.getCoreAppConfigs(receiver.getTenantId());
        // The tenant must have a chat core app configured; if none is found, orElseThrow throws
        // NoSuchElementException and no mail is sent. If several match, findAny may return any of
        // them.
        DBCoreAppConfig chatApp = coreApps.stream()
                .filter(a -> (a.getApp().equals(CoreApp.CHAT)))
                .findAny()
                .orElseThrow();
        // The chat app's configured name becomes the app name in the mail. The receiver id is
        // passed so the model can expose it and build the footer.
        this._mailService.sendEmail(new ChatListMailModelImpl(chatApp.getName(), mailReceiver, subject, buttonUrl,
                chatMailModels, unreadMessageCount, receiver.getId(), headerModel, themeModel));
    }

    /**
     * Immutable per-chat row of the mail, exposing the record components through the interface
     * getters.
     */
    private record ChatMailModelImpl(String _title, String _chatUrl, long _unreadMessageCount)
            implements ChatListMailModel.ChatMailModel {

        @Override
        public String getTitle() {
            return this._title;
        }

        @Override
        public String getChatUrl() {
            return this._chatUrl;
        }

        @Override
        public long getUnreadMessageCount() {
            return this._unreadMessageCount;
        }
    }

    /**
     * Non-static inner class, so its constructor can reach the outer MailModelService to build the
     * footer.
     */
    private final class ChatListMailModelImpl implements ChatListMailModel {

        private final String _chatAppName;
        private final MailReceiver _receiver;
        private final String _subject;
        private final String _buttonUrl;
        private final long _unreadMessageCount;
        private final ImmutableList<ChatMailModel> _chatMailModels;
        private final PersonId _receiverId;
        private final HeaderMailModel _headerModel;
        private final FooterMailModel _footerModel;
        private final ThemeMailModel _themeModel;

        public ChatListMailModelImpl(final String chatAppName,
                final MailReceiver mailReceiver,
                final String subject,
                final String buttonUrl,
                final ImmutableList<ChatMailModel> chatMailModels,
                final long unreadMessageCount,
                final PersonId receiverId,
                final HeaderMailModel headerModel,
                final ThemeMailModel themeModel) {
            this._chatAppName = chatAppName;
            this._receiver = mailReceiver;
            this._subject = subject;
            this._buttonUrl = buttonUrl;
            this._unreadMessageCount = unreadMessageCount;
            this._chatMailModels = chatMailModels;
            this._receiverId = receiverId;
            this._headerModel = headerModel;
            // The footer is derived from the receiver id at construction time rather than passed
            // in, unlike header and theme.
            this._footerModel = _mailModelService.getFooterMailModel(receiverId);
            this._themeModel = themeModel;
        }

        @Override
        public MailReceiver getReceiver() {
            return this._receiver;
        }

        @Override
        public String getSubject() {
            return this._subject;
        }

        @Override
        public String getButtonUrl() {
            return this._buttonUrl;
        }

        @Override
        public String getChatAppName() {
            return this._chatAppName;
        }

        @Override
        public long getUnreadMessageCount() {
            return this._unreadMessageCount;
        }

        @Override
        public ImmutableList<ChatMailModel> getChatMailModels() {
            return this._chatMailModels;
        }

        @Override
        public HeaderMailModel getHeader() {
            return this._headerModel;
        }

        @Override
        public FooterMailModel getFooter() {
            return this._footerModel;
        }

        @Override
        public ThemeMailModel getTheme() {
            return this._themeModel;
        }

        @Override
        public PersonId getReceiverId() {
            return this._receiverId;
        }

        /**
         * This fixed type marks the mail as a chat notification for MailService.
         */
        @Override
        public MailService.MailNotificationType getNotificationType() {
            return MailService.MailNotificationType.CHATS;
        }

    }

}
