/*
 * Synchronous mail service that renders a Freemarker template chosen by the model's class and
 * hands the result to MailSender. The template path comes from the MailTemplatePath annotation on
 * the model class, and the recipient supplies the locale, time zone and address. Rendering errors
 * are logged and turn into a false result rather than an exception; profile-data mails
 * additionally render their subject from a template of their own.
 */
package de.braretix.onx.mail.business.freemarker;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;

import de.braretix.mail.EmailRenderService;
import de.braretix.mail.RenderedEmail;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.mail.business.MailSender;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.DefaultMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailTemplatePath;
import de.braretix.onx.mail.business.model.ProfileDataMailModel;

import java.nio.charset.Charset;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotationUtils;

@ParametersAreNonnullByDefault
public class MailServiceImpl implements MailService
{

	private static final Logger LOG = LoggerFactory
		.getLogger(MailServiceImpl.class);
	private static final Charset DEFAULT_CHARSET = Charsets.UTF_8;

	/**
	 * Resolves a model class's MailTemplatePath through Spring's annotation search, which also
	 * covers superclasses and interfaces. A class without the annotation fails with a
	 * NullPointerException whose message names the class.
	 */
	private static final ValueOfMap<Class<?>, MailTemplatePath> ANNOTATION_CACHE = new ValueOfMap<Class<?>, MailTemplatePath>()
	{
		@Override
		protected MailTemplatePath create(final Class<?> key)
		{
			return Preconditions.checkNotNull(AnnotationUtils.findAnnotation(key,
					MailTemplatePath.class), key
					+ " doesn't have MailTemplatePath annotation present");
		}
	};

	private final EmailRenderService _emailRenderService;
	private final MailSender _mailSender;

	@Autowired
	@ParametersAreNonnullByDefault
	public MailServiceImpl(final EmailRenderService emailRenderService, final MailSender mailSender)
	{
		_emailRenderService = emailRenderService;
		_mailSender = mailSender;
	}

	@Override
	public void sendEmail(final DefaultMailModel mailDataModel)
	{
		// Does the same work as sendEmailImmediately but drops the success flag.
		sendEmailImmediately(mailDataModel);
	}

	@Override
	public boolean sendEmailImmediately(final DefaultMailModel mailDataModel)
	{
		// The model supplies the subject as plain text; only the body is rendered.
		return sendEmail(mailDataModel.getReceiver(), mailDataModel, mailDataModel.getSubject());
	}

	private boolean sendEmail(final MailReceiver recipient, final Object mailDataModel,
			final String subject)
	{
		final RenderedEmail renderedEmail = renderEmail(recipient, mailDataModel);
		// The render failure was already logged, so nothing is sent.
		if (renderedEmail == null)
		{
			return false;
		}

		// The mail sender's result becomes the return value.
		return _mailSender.sendMail(recipient.getRecipientEmailAddress(), subject, renderedEmail);
	}

	@CheckForNull
	private RenderedEmail renderEmail(final MailReceiver recipient, final Object mailDataModel)
	{
		// The template is the annotation's value; an unannotated model throws here instead of
		// producing null.
		final String template = ANNOTATION_CACHE.get(mailDataModel.getClass()).value();
		return renderEmail(template, recipient, mailDataModel);
	}

	@CheckForNull
	private RenderedEmail renderEmail(final String template, final MailReceiver recipient,
			final Object mailDataModel)
	{
		try
		{
			// Always rendered with UTF-8.
			return _emailRenderService.renderEmail(template, mailDataModel, recipient.getLocale(),
					recipient.getTimeZone(), DEFAULT_CHARSET, null);
		}
		catch (final EmailRenderService.EmailRenderException e)
		{
			// SLF4J takes the trailing exception as the throwable, so its stack trace is logged
			// next to the three filled placeholders.
			LOG
				.error("Failed to render email with template {} for recipient {}: {}", template,
						recipient, e.getMessage(), e);
			return null;
		}
	}

	@Override
	public void sendProfileData(final ProfileDataMailModel model)
	{
		final MailReceiver recipient = model.getReceiver();
		// The subject line is rendered first, from a fixed template with the same model, and its
		// text part becomes the mail's subject.
		final RenderedEmail renderedSubjectLine = renderEmail(
				"profile/profiledata_subject.ftl", recipient, model);
		// If the subject fails to render, no mail is sent and the caller is not told; otherwise
		// the body renders from the model class's own template.
		if (renderedSubjectLine != null)
		{
			sendEmail(recipient, model, renderedSubjectLine.getTextPart());
		}
	}

}
