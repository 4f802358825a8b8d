/*
 * Sends template-based mails to a list of persons, or a plain text mail to one person, after
 * deciding per recipient whether that person may receive mail of the given type. For templates,
 * each recipient with a non-blank address is checked and gets its own RECIPIENT entry written into
 * the shared template context. It is then rendered in its own language and sent as a plain or
 * multipart mail. Failed addresses are collected and reported together in one SendMailException
 * after the loop.
 */
package de.braretix.onx.mail.business.impl;

import de.braretix.onx.mail.business.EMailTemplate;
import de.braretix.onx.mail.business.GlobalMailTemplateKeys;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.mail.business.MailMessageBean;
import de.braretix.onx.mail.business.MailSender;
import de.braretix.onx.mail.business.MailTemplateManager;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.mail.business.MultipartEMailTemplate;
import de.braretix.onx.mail.business.SendMailException;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("applicationMailManager")
public class MailManagerImpl implements MailManager {

    private static final Logger LOG = LoggerFactory.getLogger(MailManagerImpl.class);

    private final MailTemplateManager _mailTemplateManager;
    private final MailSender _mailSender;
    private final PersonService _personService;

    @Autowired
    public MailManagerImpl(final MailTemplateManager mailTemplateManager,
            @Qualifier("mailSender") final MailSender mailSender,
            final PersonService personService) {
        _mailTemplateManager = mailTemplateManager;
        _mailSender = mailSender;
        _personService = personService;
    }

    /**
     * checks if mail should be sent depending on the types active and status of the recipient.
     * 
     * @param recipient
     *        the person who would receive the mail
     * @param type
     *        the type of mail that should be sent
     * @return true if mail should be sent
     */
    private boolean shouldSendMail(final @Nullable DBPerson recipient, final MailType type) {
        if (recipient == null) {
            // recipient is null, external address will be used
            return true;
        }
        // Blocked or deleted persons are excluded for every mail type, before the type-specific
        // rules apply.
        if (recipient.isBlocked() || recipient.isDeleted()) {
            return false;
        }
        switch (type) {
            case STATIC:
            case REPORT_BLOCKED_PERSON:
                // only inactive users shouldn't get these types
                return recipient.isActive();
            case IMPORTED_USER_GREETING:
                // even unverified users should get these ones
                return true;
            // All other types additionally require the person's email notification setting to be
            // enabled.
            default:
                return recipient.isActive() && _personService.isEmailNotificationEnabled(recipient.getId());
        }
    }

    @Override
    public void sendMail(final EMailTemplate template) throws SendMailException {
        // Decided once before the loop. After the first recipient the context holds RECIPIENT, so
        // re-checking per recipient would stop later ones from overwriting it, and they would get
        // the first person's entry. A context that already had RECIPIENT is never touched.
        final boolean replaceRecipient = !template.getContext().containsKey(GlobalMailTemplateKeys.RECIPIENT);
        final Collection<String> failedRecipients = new LinkedList<>();
        // Recipients with blank addresses are skipped silently and do not count as failures.
        for (final DBPerson recipientPerson : template.getRecipients()) {
            final String email = recipientPerson.getEmail();
            // Blank is not allowed
            if (StringUtils.isNotBlank(email)) {
                sendOneMail(template, recipientPerson, email, replaceRecipient, failedRecipients);
            }
        }
        // Every recipient is attempted before the exception, so one failed send does not stop the
        // rest; skipped recipients are not in the list.
        if (!failedRecipients.isEmpty()) {
            throw new SendMailException(failedRecipients);
        }
    }

    private void sendOneMail(final EMailTemplate template,
            final @Nullable DBPerson recipientPerson,
            final String recipientAddress,
            final boolean replaceRecipientInContext,
            final Collection<String> failedRecipients) throws SendMailException {
        // Recipients refused by shouldSendMail are only logged, not reported as failed.
        if (!shouldSendMail(recipientPerson, template.getType())) {
            LOG.info("Not sending mail [subject=" + template.getSubject() + "]  to blocked user [id="
                    + (recipientPerson != null ? recipientPerson.getId() : "null") + "]");
            return;
        }
        // The context is updated before rendering, so the RECIPIENT entry is set for this
        // recipient when the template is passed to the template manager.
        updateMailContext(template, recipientPerson, recipientAddress, replaceRecipientInContext);
        // The person's language wins; the template's own locale is used only when there is no
        // person, and either may be null.
        final String locale = getLocale(template, recipientPerson);
        final boolean mailSentSuccessfully;
        // Multipart templates are rendered as HTML and sent as mixed mail; all others go through
        // the plain path.
        if (template instanceof MultipartEMailTemplate) {
            mailSentSuccessfully = _mailSender
                    .sendMixedMail(_mailTemplateManager
                            .getHtmlMail((MultipartEMailTemplate) template, recipientAddress, locale));
        } else {
            mailSentSuccessfully = _mailSender
                    .sendMail(_mailTemplateManager.getMail(template, recipientAddress, locale));
        }
        if (!mailSentSuccessfully) {
            LOG.error("Failed to send mail [subject=" + template.getSubject() + "] to " + recipientAddress);
            failedRecipients.add(recipientAddress);
        }
    }

    private @Nullable String getLocale(final EMailTemplate template, final @Nullable DBPerson recipientPerson) {
        return recipientPerson != null ? recipientPerson.getLanguageId() : template.getLocale();
    }

    private void updateMailContext(final EMailTemplate template,
            final @Nullable DBPerson recipientPerson,
            final String recipientAddress,
            final boolean replaceRecipientInContext) {
        // A person is stored when known, otherwise the raw address, so the template's RECIPIENT
        // entry can hold either type.
        if (replaceRecipientInContext) {
            if (recipientPerson == null) {
                template.getContext().put(GlobalMailTemplateKeys.RECIPIENT, recipientAddress);
            } else {
                template.getContext().put(GlobalMailTemplateKeys.RECIPIENT, recipientPerson);
            }
        }
    }

    @Override
    public void sendMail(final DBPerson recipient, final String subject, final String text, final MailType type) {
        if (!shouldSendMail(recipient, type)) {
            LOG.info("Not sending mail [subject=" + subject + "]  to blocked user [id=" + recipient.getId() + "]");
            return;
        }
        // An email is required here, and a missing one throws NullPointerException. Send failures
        // are only logged, unlike in the template variant.
        final String recipientEmail = Objects.requireNonNull(recipient.getEmail());
        // Mail with simple text template
        if (!_mailSender.sendMail(new MailMessageBean(subject, text, recipientEmail, type))) {
            LOG.error("Failed to send mail [subject=" + subject + "] to " + recipientEmail);
        }
    }

}
