/*
 * Sends the mail that carries an account activation link, optionally tied to an entity. Both
 * overloads end in the three-argument method. It refuses blocked persons and builds the subject
 * from localized messages and the default site title. It then assembles an
 * ActivationLinkMailModelImpl with header, footer and theme taken at that moment. The mail goes
 * out through MailService.sendEmailImmediately, and that call's boolean result is what the caller
 * receives.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.mail.business.ActivationLinkMailService;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.ActivationLinkMailModel;
import de.braretix.onx.mail.business.model.EntityMailModel;
import de.braretix.onx.mail.business.model.EntityMailModels;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.mail.i18n.EmailMessages;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivationLinkMailServiceImpl implements ActivationLinkMailService {

    /**
     * Fixed snapshot of everything the template needs; header, footer and theme are taken once
     * when the mail is built, not fetched on each getter call.
     */
    private static class ActivationLinkMailModelImpl implements ActivationLinkMailModel {

        @Nonnull
        private final MailReceiver _receiver;

        @Nonnull
        private final HeaderMailModel _header;

        @Nonnull
        private final FooterMailModel _footer;

        @Nonnull
        private final String _subject;

        @Nonnull
        private final String _activationLink;

        @Nonnull
        private final ThemeMailModel _themeMailModel;

        /**
         * Null when the activation is not tied to an entity, so readers of getEntity must allow
         * for null.
         */
        @Nullable
        private final EntityMailModel _entityMailModel;

        public ActivationLinkMailModelImpl(@Nonnull MailReceiver receiver,
                @Nonnull HeaderMailModel header, @Nonnull FooterMailModel footer,
                @Nonnull ThemeMailModel themeMailModel, @Nonnull String subject,
                @Nonnull String activationLink, @Nullable DBEntity entity) {
            _receiver = receiver;
            _header = header;
            _footer = footer;
            _themeMailModel = themeMailModel;
            _subject = subject;
            _activationLink = activationLink;
            // createForDBEntity is only called for a real entity; a null entity just leaves the
            // entity part empty.
            _entityMailModel = entity != null ? EntityMailModels.createForDBEntity(entity) : null;
        }

        @Override
        public MailReceiver getReceiver() {
            return _receiver;
        }

        @Override
        public FooterMailModel getFooter() {
            return _footer;
        }

        @Override
        public HeaderMailModel getHeader() {
            return _header;
        }

        @Override
        public String getSubject() {
            return _subject;
        }

        @Override
        public String getActivationLink() {
            return _activationLink;
        }

        @Override
        public ThemeMailModel getTheme() {
            return _themeMailModel;
        }

        @Override
        public EntityMailModel getEntity() {
            return _entityMailModel;
        }

    }

    @Nonnull
    private final MailModelService _mailModelService;

    @Nonnull
    private final I18nService _i18nService;

    @Nonnull
    private final MailService _mailService;

    @Nonnull
    private final Settings _settings;

    @Autowired
    @ParametersAreNonnullByDefault
    public ActivationLinkMailServiceImpl(final MailModelService mailModelService,
            final I18nService i18nService, final MailService mailService, final Settings settings) {
        _mailModelService = mailModelService;
        _i18nService = i18nService;
        _mailService = mailService;
        _settings = settings;
    }

    @Override
    public boolean sendActivationLinkMail(final DBPerson person, final String activationLink) {
        // Entity-free variant; passes null so the mail has no entity part.
        return this.sendActivationLinkMail(person, null, activationLink);
    }

    @Override
    public boolean sendActivationLinkMail(final DBPerson person, final DBEntity entity,
            final String activationLink) {
        // Blocked persons get no mail and false is returned. Only the blocked flag is checked
        // here, not whether the person is active.
        if (person.isBlocked()) {
            return false;
        }

        // Language comes straight from the person's language id rather than from the
        // MailReceiver's locale.
        final EmailMessages mailMessages =
                _i18nService.createProxy(EmailMessages.class, person.getLanguageId());

        // The subject names the platform by its default site title, worded in the person's
        // language.
        final String subject = mailMessages
                .confirmEmailForPlattform(_settings.getDefaultSiteTitle());

        final ActivationLinkMailModel mailModel = new ActivationLinkMailModelImpl(
                MailReceivers.forPerson(person, _settings),
                _mailModelService.getHeaderMailModel(), _mailModelService.getFooterMailModel(),
                _mailModelService.getThemeMailModel(), subject, activationLink, entity);

        // Sent at once through sendEmailImmediately rather than sendEmail, and its result becomes
        // this method's return value.
        return _mailService.sendEmailImmediately(mailModel);
    }

}
