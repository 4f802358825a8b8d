/*
 * Sends a confirmation link to a newly requested email address. The mail goes only to persons for
 * whom canLogin is true. PersonService creates a signed code from the person id, the new address
 * and the current time from the injected Clock. The receiver is the new address itself, not the
 * person's current one. Its language is the person's language id, or the caller's locale when that
 * is null. The model carries the relative path "/newMail/" plus the code, a subject from
 * BasicConstants and the layout models from MailModelService, and it is passed to
 * MailService.sendEmail.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.google.common.base.MoreObjects;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.PersonActivateNewEmailMailService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.PersonActivateNewEmailMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.time.Clock;
import java.time.LocalDateTime;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersonActivateNewEmailMailServiceImpl implements PersonActivateNewEmailMailService {
    private final PersonService _personService;
    private final MailService _mailService;
    private final Settings _settings;
    private final I18nService _i18nService;
    private final MailModelService _mailModelService;
    /**
     * The time stamped into the activation code is read from this clock instead of the system
     * clock directly.
     */
    private final Clock _clock;

    /**
     * An inner class, because its field initializers read _mailModelService of the enclosing
     * service. Its private constructor means that only sendNewmailActivationEmail creates
     * instances.
     */
    public final class PersonActivateNewEmailMailModelImplementation implements PersonActivateNewEmailMailModel {
        private final String _link;
        private final MailReceiver _receiver;
        /**
         * The new address is exposed as given, without normalization, through getNewEmailAddress.
         */
        private final String _newmail;
        private final String _subject;
        private final HeaderMailModel _headerMailModel = _mailModelService.getHeaderMailModel();
        private final FooterMailModel _footerMailModel = _mailModelService.getFooterMailModel();
        private final ThemeMailModel _themeMailModel = _mailModelService.getThemeMailModel();

        @ParametersAreNonnullByDefault
        private PersonActivateNewEmailMailModelImplementation(final String link, final String subject, final MailReceiver receiver,
                final String newmail) {
            _link = link;
            _subject = subject;
            _receiver = receiver;
            _newmail = newmail;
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
        public String getActivationUrl() {
            return _link;
        }

        @Override
        public String getNewEmailAddress() {
            return _newmail;
        }

        @Override
        public HeaderMailModel getHeader() {
            return _headerMailModel;
        }

        @Override
        public FooterMailModel getFooter() {
            return _footerMailModel;
        }

        @Override
        public ThemeMailModel getTheme() {
            return _themeMailModel;
        }

    }

    @ParametersAreNonnullByDefault
    @Autowired
    public PersonActivateNewEmailMailServiceImpl(final PersonService personService, final MailService mailService, final Settings settings,
            final I18nService i18nService, final MailModelService mailModelService, final Clock clock) {
        _personService = personService;
        _mailService = mailService;
        _settings = settings;
        _i18nService = i18nService;
        _mailModelService = mailModelService;
        _clock = clock;
    }

    @Override
    public void sendNewmailActivationEmail(final String newmail, final DBPerson person, final AuthorizationCheckContextWithUserId authCtx) {
        // Persons who cannot log in get nothing. The method is void, so the caller cannot see
        // whether a mail was sent.
        if (person.canLogin()) {
            // The code binds the person id, the new address and the current time, so a code issued
            // for one address is computed from that address alone.
            final String code = _personService.signedNewMailActivationCode(person.getId(), newmail, LocalDateTime.now(_clock));
            final MailReceiver receiver = MailReceivers.forEmail(newmail,
                    MoreObjects.firstNonNull(person.getLanguageId(), authCtx.getLocale()), _settings);
            // The subject proxy uses only the language part of the resolved receiver locale.
            final BasicConstants basic = _i18nService.createProxy(BasicConstants.class, receiver.getLocale().getLanguage());

            // The activation URL is this relative path, for example "/newMail/" followed by the
            // code, and getActivationUrl returns it unchanged.
            final String link = "/newMail/" + code;
            _mailService.sendEmail(new PersonActivateNewEmailMailModelImplementation(link, basic.kaiooNewMailSubject(), receiver, newmail));
        }
    }

}
