/*
 * Sends mail either from a template to each of its recipient persons or as one ad-hoc message to
 * one person, and filters recipients first by their blocked, deleted, active and notification
 * state. For templates, sendMail loops over the recipients, and sendOneMail checks shouldSendMail,
 * writes the recipient into the template context, picks the locale, renders through the template
 * manager and hands the result to the sender. The loop records failed addresses and carries on.
 * They are reported together in one SendMailException at the end. The template's context is
 * changed in place, so afterwards it still holds the last recipient unless the caller supplied
 * one.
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

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Registered under this bean name so that the queueing MailManager can wrap it by qualifier.
 */
@Service("applicationMailManager")
public class MailManagerImpl implements MailManager {
    private static final Logger LOG = LoggerFactory.getLogger(MailManagerImpl.class);

    private final MailTemplateManager _mailTemplateManager;
    private final MailSender _mailSender;
    private final PersonService _personService;

    @Autowired
    @ParametersAreNonnullByDefault
    public MailManagerImpl(final MailTemplateManager mailTemplateManager,
            @Qualifier("mailSender") final MailSender mailSender,
            final PersonService personService) {
        _mailTemplateManager = mailTemplateManager;
        _mailSender = mailSender;
        _personService = personService;
    }

    /**
     * Decides whether a person may receive a mail of the given type. A null recipient stands for a
     * bare address and is always allowed, while blocked or deleted persons are refused before the
     * type is looked at. STATIC and REPORT_BLOCKED_PERSON need only an active account, and
     * IMPORTED_USER_GREETING goes even to inactive persons. ENTITY_NEW_MEMBERSHIP_BY_IMPORT checks
     * only the notification setting, and every other type needs both. Example: an inactive,
     * unblocked person gets an IMPORTED_USER_GREETING but not a STATIC mail.
     */
    private boolean shouldSendMail(@Nullable final DBPerson recipient, final @Nonnull MailType type) {
        if (recipient == null) {
            return true;
        }
        if (recipient.isBlocked() || recipient.isDeleted()) {
            return false;
        }
        switch (type) {
        case STATIC:
            return recipient.isActive();
        case IMPORTED_USER_GREETING:
            return true;
        case ENTITY_NEW_MEMBERSHIP_BY_IMPORT:
            return _personService.isEmailNotificationEnabled(recipient.getId());
        case REPORT_BLOCKED_PERSON:
            return recipient.isActive();
        default:
            return recipient.isActive() && _personService.isEmailNotificationEnabled(recipient.getId());
        }
    }

    @Override
    public void sendMail(final EMailTemplate template) throws SendMailException {
        // Decided once, before the loop. Once the first recipient has been put into the context
        // the key exists, so a check per recipient would address every later mail to the first
        // one. A RECIPIENT the caller set stays untouched for all mails.
        final boolean replaceRecipient = !template.getContext().containsKey(GlobalMailTemplateKeys.RECIPIENT);
        final Collection<String> failedRecipients = new LinkedList<>();
        for (final DBPerson recipientPerson : template.getRecipients()) {
            final String email = recipientPerson.getEmail();
            // Persons with no address or a blank one are skipped silently and do not count as
            // failed.
            if (StringUtils.isNotBlank(email)) {
                sendOneMail(template, recipientPerson, email, replaceRecipient, failedRecipients);
            }
        }
        // Thrown only after every recipient was tried, so one failing address does not stop the
        // rest.
        if (!failedRecipients.isEmpty()) {
            throw new SendMailException(failedRecipients);
        }
    }

    @CheckForNull
    private DBPerson lookupRecipient(final @Nonnull String recipientAddress) {
        try {
            return _personService.getPersonByEmail(recipientAddress);
        } catch (final RuntimeException e) {
            return null;
        }
    }

    private void sendOneMail(final @Nonnull EMailTemplate template, @Nullable DBPerson recipientPerson,
            final @Nonnull String recipientAddress,
            final boolean replaceRecipientInContext, final @Nonnull Collection<String> failedRecipients) throws
            SendMailException {
        // The log line reads the id without a null check because shouldSendMail returns false only
        // for a non-null person.
        if (!shouldSendMail(recipientPerson, template.getType())) {
            LOG.info("Not sending mail [subject=" + template.getSubject()
                    + "]  to blocked user [id=" + recipientPerson.getId() + "]");
            return;
        }
        updateMailContext(template, recipientPerson, recipientAddress, replaceRecipientInContext);
        // The person's language wins, and the template locale is used only for an address-only
        // recipient.
        final String locale = getLocale(template, recipientPerson);

        final boolean mailSentSuccessfully;

        // Multipart templates are rendered as HTML and sent as mixed mail, and all others take the
        // plain render and send path. Both report success as a boolean rather than by throwing.
        if (template instanceof MultipartEMailTemplate) {
            mailSentSuccessfully = _mailSender.sendMixedMail(_mailTemplateManager.getHtmlMail((MultipartEMailTemplate) template,
                    recipientAddress, locale));
        } else {
            mailSentSuccessfully = _mailSender.sendMail(_mailTemplateManager.getMail(template, recipientAddress, locale));
        }

        if (!mailSentSuccessfully) {
            LOG.error("Failed to send mail [subject=" + template.getSubject() + "] to " + recipientAddress);
            failedRecipients.add(recipientAddress);
        }
    }

    @CheckForNull
    private String getLocale(final @Nonnull EMailTemplate template, @Nullable final DBPerson recipientPerson) {
        return (recipientPerson != null) ? recipientPerson.getLanguageId() : template.getLocale();
    }

    /**
     * Stores the person object under RECIPIENT when one is known and the plain address string
     * otherwise, so templates see a different value type in the two cases.
     */
    private void updateMailContext(final @Nonnull EMailTemplate template, @Nullable final DBPerson recipientPerson,
            final @Nonnull String recipientAddress, final boolean replaceRecipientInContext) {
        if (replaceRecipientInContext) {
            if (recipientPerson == null) {
                template.getContext().put(GlobalMailTemplateKeys.RECIPIENT, recipientAddress);
            } else {
                template.getContext().put(GlobalMailTemplateKeys.RECIPIENT, recipientPerson);
            }
        }
    }

    /**
     * Ad-hoc mail to one person with no template rendering. Unlike the template variant, a failed
     * send is only logged and never thrown.
     */
    @Override
    public void sendMail(final DBPerson recipient, final String subject, final String text, final MailType type) {
        if (!shouldSendMail(recipient, type)) {
            LOG.info("Not sending mail [subject=" + subject + "]  to blocked user [id=" + recipient.getId() + "]");
            return;
        }

        final String recipientEmail = recipient.getEmail();
        if (!_mailSender.sendMail(new MailMessageBean(subject, text, recipientEmail, type))) {
            LOG.error("Failed to send mail [subject=" + subject + "] to " + recipientEmail);
        }
    }
}
