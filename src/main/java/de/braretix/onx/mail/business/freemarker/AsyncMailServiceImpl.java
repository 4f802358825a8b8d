/*
 * Mail service bean "mailService" that moves rendering and sending off the caller's thread. It
 * builds its own MailServiceImpl and queues sendProfileData and sendEmail onto one worker thread,
 * so queued mails run one at a time in submission order. Only sendEmailImmediately runs on the
 * caller's thread.
 */
package de.braretix.onx.mail.business.freemarker;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.braretix.mail.EmailRenderService;
import de.braretix.onx.mail.business.MailSender;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.DefaultMailModel;
import de.braretix.onx.mail.business.model.ProfileDataMailModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("mailService")
public class AsyncMailServiceImpl implements MailService {

    private final MailService _mailService;

    /**
     * A single worker whose threads are named from MailQueue-0 onward; the task queue has no
     * bound.
     */
    private final ExecutorService _executorService = Executors
            .newSingleThreadExecutor(new ThreadFactoryBuilder()
                    .setNameFormat("MailQueue-%d").build());

    @ParametersAreNonnullByDefault
    @Autowired
    public AsyncMailServiceImpl(
            final EmailRenderService emailRenderService,
            final MailSender mailSender) { 
        _mailService = new MailServiceImpl(emailRenderService, mailSender);
    }

    @Override
    public void sendProfileData(final ProfileDataMailModel model) {
        // Returns at once; the caller sees neither a result nor any exception from the queued
        // send.
        _executorService.execute(() -> _mailService.sendProfileData(model));
    }

    @Override
    public void sendEmail(final DefaultMailModel mailDataModel) {
        _executorService.execute(() -> _mailService.sendEmail(mailDataModel));
    }

    @Override
    public boolean sendEmailImmediately(final DefaultMailModel mailDataModel) {
        // Skips the queue so the boolean reflects this very send; it can therefore overtake mails
        // still waiting in the queue.
        return _mailService.sendEmailImmediately(mailDataModel);
    }

    @PreDestroy
    void shutdownExecutorService() {
        // Runs on context shutdown: stops accepting tasks and waits up to one minute in total for
        // queued mails before giving up on the rest.
        MoreExecutors.shutdownAndAwaitTermination(_executorService, 1,
                TimeUnit.MINUTES);
    }
}
