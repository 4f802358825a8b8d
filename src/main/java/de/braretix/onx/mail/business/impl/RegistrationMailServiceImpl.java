/*
 * Sends the welcome email after a successful registration. sendSuccessfulRegistrationEmail builds
 * a RegistrationSuccessMailModelImpl from the person and a reset-password path and returns the
 * boolean from MailService.sendEmailImmediately. The model derives everything at construction: the
 * header, footer and theme from MailModelService, the receiver from the person and settings, and
 * the subject from ProfileConstants.welcome in the receiver's language. It also takes the person's
 * full name at that point. No state of the person is checked before sending.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.RegistrationMailService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.RegistrationSuccessMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.i18n.ProfileConstants;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class RegistrationMailServiceImpl implements RegistrationMailService {
    @Nonnull
    private final MailService _mailService;
    @Nonnull
    private final MailModelService _mailModelService;
    @Nonnull
    private final I18nService _i18nService;
    @Nonnull
    private final Settings _settings;

    /**
     * View-Model linking model data with the right presentation to create the mail.
     */
    @ParametersAreNonnullByDefault
    private final class RegistrationSuccessMailModelImpl implements RegistrationSuccessMailModel {
        @Nonnull
        private final String _subject;
        @Nonnull
        private final MailReceiver _receiver;
        @Nonnull
        private final String _fullName;

        @Nonnull
        private final String _resetPasswordPath;
        @Nonnull
        private final HeaderMailModel _header;
        @Nonnull
        private final FooterMailModel _footer;
        @Nonnull
        private final ThemeMailModel _theme;

        /**
         * The receiver must be built before the subject, because the subject's language is read
         * from _receiver.getLocale(). Swapping these two lines would read a field that has not
         * been set yet.
         */
        private RegistrationSuccessMailModelImpl(final DBPerson receiver, final String resetPasswordPath) {
            _header = _mailModelService.getHeaderMailModel();
            _footer = _mailModelService.getFooterMailModel();
            _theme = _mailModelService.getThemeMailModel();
            _receiver = MailReceivers.forPerson(receiver, _settings);
            _subject = _i18nService.createProxy(ProfileConstants.class, _receiver.getLocale().getLanguage()).welcome();
            _resetPasswordPath = resetPasswordPath;
            // The full name is read once here. Later changes to the person do not affect an
            // already built model.
            _fullName = receiver.getFullName();
        }

        @Override
        public String getSubject() {
            return _subject;
        }

        @Override
        public MailReceiver getReceiver() {
            return _receiver;
        }

        @Override
        public HeaderMailModel getHeader() {
            return _header;
        }

        @Override
        public FooterMailModel getFooter() {
            return _footer;
        }

        @Override
        public ThemeMailModel getTheme() {
            return _theme;
        }

        @Override
        public String getResetPasswordPath() {
            return _resetPasswordPath;
        }

        @Override
        public String getPlatformName() {
            // Delegates to the header model captured at construction. No separate platform name is
            // stored.
            return getHeader().getPlatformName();
        }

        @Override
        public String getName() {
            return _fullName;
        }

    }

    @Autowired
    public RegistrationMailServiceImpl(final MailService mailService, final MailModelService mailModelService, final I18nService i18nService,
                                       final Settings settings) {
        _mailService = mailService;
        _mailModelService = mailModelService;
        _i18nService = i18nService;
        _settings = settings;
    }

    @Override
    public boolean sendSuccessfulRegistrationEmail(final DBPerson receiver, final String pathToResetPassword) {
        // Unlike the password-reset sender, this method does not check for blocked, deleted or
        // inactive persons. Each call builds and sends a mail and returns the send result
        // directly.
        return _mailService.sendEmailImmediately(new RegistrationSuccessMailModelImpl(receiver, pathToResetPassword));
    }

}
