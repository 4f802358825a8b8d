/*
 * Sends the password reset email. sendPasswordForgottenEmail refuses deleted or blocked persons
 * and returns false for them. For anyone else it builds a MailReceiver, wraps it in
 * PasswordForgottenMailModelImplementation and returns the boolean from
 * MailService.sendEmailImmediately. Inactive persons still get the mail, with the model's
 * showInActiveText flag set. The model takes its theme, footer and header from MailModelService
 * and its subject from EmailConstants in the receiver's language.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.PasswordForgottenMailService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.PasswordForgottenMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.mail.i18n.EmailConstants;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PasswordForgottenMailServiceImpl implements PasswordForgottenMailService {

    /**
     * An inner class, because the field initializers read _mailModelService and the constructor
     * reads _i18nService of the enclosing service. The field initializers run before the
     * constructor body, so the three layout models are fetched once for each model instance.
     */
    final class PasswordForgottenMailModelImplementation implements PasswordForgottenMailModel {

        private final MailReceiver _receiver;
        private final String _resetPasswordPath;
        private final String _subject;
        private final ThemeMailModel _themeMailModel = _mailModelService.getThemeMailModel();
        private final FooterMailModel _footerMailModel = _mailModelService.getFooterMailModel();
        private final HeaderMailModel _headerMailModel = _mailModelService.getHeaderMailModel();
        private final boolean _showInActiveText;

        private PasswordForgottenMailModelImplementation(@Nonnull final MailReceiver receiver, final boolean showInActiveText,
                @Nonnull final String resetPasswordPath) {
            _receiver = receiver;
            _showInActiveText = showInActiveText;
            _resetPasswordPath = resetPasswordPath;
            // The subject is resolved by language only, taken from the receiver's locale, at
            // construction time.
            EmailConstants mailConstants = _i18nService.createProxy(EmailConstants.class, receiver.getLocale().getLanguage());
            _subject = mailConstants.resetPasswordSubject();
        }

        @Override
        public ThemeMailModel getTheme() {
            return _themeMailModel;
        }

        @Override
        public FooterMailModel getFooter() {
            return _footerMailModel;
        }

        @Override
        public HeaderMailModel getHeader() {
            return _headerMailModel;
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
        public String getResetPasswordPath() {
            return _resetPasswordPath;
        }

        /**
         * Delegates to the header model captured at construction. No separate platform name is
         * stored.
         */
        @Override
        public String getPlatformName() {
            return getHeader().getPlatformName();
        }

        @Override
        public boolean isShowInActiveText() {
            return _showInActiveText;
        }

    }

    private final MailService _mailService;
    private final Settings _settings;
    private final I18nService _i18nService;
    private final MailModelService _mailModelService;

    @Autowired
    @ParametersAreNonnullByDefault
    public PasswordForgottenMailServiceImpl(MailService mailService, Settings settings, I18nService i18nService,
            MailModelService mailModelService) {
        _mailService = mailService;
        _settings = settings;
        _i18nService = i18nService;
        _mailModelService = mailModelService;
    }

    @Override
    public boolean sendPasswordForgottenEmail(final DBPerson person, final String resetPasswordPath) {
        // A deleted or blocked person gets no mail and false is returned, so the caller can tell
        // that nothing was sent.
        if (!(person.isDeleted() || person.isBlocked())) {
            final MailReceiver receiver = MailReceivers.forPerson(person, _settings);
            // The inactive flag is the negation of isActive, so an inactive but otherwise allowed
            // person receives the mail with showInActiveText set to true.
            return _mailService.sendEmailImmediately(new PasswordForgottenMailModelImplementation(receiver, !person.isActive(), resetPasswordPath));
        }
        return false;
    }

}
