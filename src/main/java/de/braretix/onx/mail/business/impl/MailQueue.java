/*
 * Queues mail sends onto one background thread, so they run one at a time in submission order,
 * each delegated to the MailManager registered as applicationMailManager. Both sendMail methods
 * return as soon as the task is queued, so callers never see send failures. The worker logs
 * SendMailException and runtime exceptions instead.
 */
package de.braretix.onx.mail.business.impl;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.braretix.onx.mail.business.EMailTemplate;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.mail.business.SendMailException;
import de.braretix.onx.person.model.DBPerson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;
import jakarta.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Serializes mail sending.
 */
@Service("mailManager")
public class MailQueue implements MailManager {

    private static final Logger LOG = LoggerFactory.getLogger(MailQueue.class);

    /**
     * Catching here means one bad mail is only logged, and the single worker thread goes on to the
     * next queued task.
     */
    private abstract class MailQueueRunnable implements Runnable {
        @Override
        public final void run() {
            try {
                send();
            } catch (SendMailException | RuntimeException e) {
                LOG.error("Exception while sending email: ", e);
            }
        }

        protected abstract void send() throws SendMailException;
    }

    private final MailManager _mailManager;
    /**
     * A single-thread executor gives the serial order, and its thread is named MailQueue- plus a
     * number in logs.
     */
    private final ExecutorService _executorService = Executors
            .newSingleThreadExecutor(new ThreadFactoryBuilder().setNameFormat("MailQueue-%d").build());

    @Autowired
    public MailQueue(final @Nonnull @Qualifier("applicationMailManager") MailManager mailManager) {
        _mailManager = mailManager;
    }

    @PreDestroy
    public void shutdown() {
        // Stops accepting new mails, while mails already queued still run. Sends submitted
        // afterwards are refused by the executor with RejectedExecutionException.
        _executorService.shutdown();
        LOG.info("MailSender is told to stop");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendMail(final EMailTemplate email) throws SendMailException {
        // Despite its throws clause this call does not throw SendMailException, because sending
        // happens later on the worker. The task captures the template object itself, so changes a
        // caller makes before the worker runs reach the mail.
        _executorService.execute(new MailQueueRunnable() {
            @Override
            protected void send() throws SendMailException {
                _mailManager.sendMail(email);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendMail(final DBPerson recipient, final String subject, final String text, final MailType type) {
        _executorService.execute(new MailQueueRunnable() {
            @Override
            protected void send() throws SendMailException {
                _mailManager.sendMail(recipient, subject, text, type);
            }
        });
    }
}
