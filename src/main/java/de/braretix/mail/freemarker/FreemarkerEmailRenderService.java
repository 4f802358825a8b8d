/*
 * Renders an email as a plain-text body and an HTML body from a pair of templates, together with
 * the attachments gathered while rendering. The constructor builds one FreeMarker Configuration
 * from the supplied settings and registers the image, date, escape and link directives, plus any
 * extra directives, as shared variables. renderEmail runs the given template in TEXT mode and then
 * its "_html" sibling in HTML mode. Both passes share one attachment builder through their render
 * contexts, so attachments added during either pass end up in the RenderedEmail. Runtime, IO and
 * template failures are all wrapped in EmailRenderException.
 */
package de.braretix.mail.freemarker;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableSet;

import de.braretix.mail.EmailAttachment;
import de.braretix.mail.EmailRenderService;
import de.braretix.mail.RenderedEmail;
import de.braretix.onx.common.shared.util.StringUtil;

import freemarker.core.ArithmeticEngine;
import freemarker.core.Environment;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTimeZone;
import org.springframework.stereotype.Service;

@Service("emailRenderService")
public class FreemarkerEmailRenderService implements EmailRenderService {

    private final Configuration _freemarkerConfiguration;

    private final FreemarkerEmailRenderServiceConfiguration _configuration;

    public FreemarkerEmailRenderService(@Nonnull final FreemarkerEmailRenderServiceConfiguration configuration)
            throws IOException {
        super();
        _freemarkerConfiguration = new Configuration();
        _configuration = configuration;
        _freemarkerConfiguration.setTemplateLoader(configuration.getTemplateLoader());
        // The delay in seconds controls how often FreeMarker checks the loader for changed
        // templates before it reuses a cached one.
        _freemarkerConfiguration.setTemplateUpdateDelay(configuration.getTemplateUpdateDelaySeconds());
        _freemarkerConfiguration.setSharedVariable(FreemarkerImageDirective.NAME, FreemarkerImageDirective.INSTANCE);
        _freemarkerConfiguration.setSharedVariable("date",
                FreemarkerDateFormatDirective.INSTANCE);
        _freemarkerConfiguration.setSharedVariable(FreemarkerEscapeDirective.NAME,
                FreemarkerEscapeDirective.INSTANCE);
        _freemarkerConfiguration.setSharedVariable(FreemarkerLinkDirective.NAME,
                FreemarkerLinkDirective.INSTANCE);
        // The conservative engine keeps arithmetic results in the narrowest numeric type that
        // holds them, instead of turning every result into BigDecimal.
        _freemarkerConfiguration.setArithmeticEngine(ArithmeticEngine.CONSERVATIVE_ENGINE);
        // These entries are set after the built-in ones, so an entry named "image", "date",
        // "escape" or "a" replaces the built-in directive of that name.
        for (final Map.Entry<String, ? extends TemplateDirectiveModel> directiveEntry : configuration.getDirectives()
                .entrySet()) {
            _freemarkerConfiguration.setSharedVariable(directiveEntry.getKey(), directiveEntry.getValue());
        }
    }

    // EmailRenderService implementation -----------------------------------------------------------------------------

    @Override
    public RenderedEmail renderEmail(final String templatePath, final Object referenceData, final Locale locale,
            final DateTimeZone timeZone, final Charset charset, final Iterable<? extends EmailAttachment> attachments)
            throws EmailRenderException {
        try {

            // A single builder backs both render contexts, and ImmutableSet drops duplicate
            // attachments. A null element in the given attachments makes addAll throw, and that
            // exception is wrapped below as an EmailRenderException.
            final ImmutableSet.Builder<EmailAttachment> att = ImmutableSet.builder();
            if (attachments != null) {
                att.addAll(attachments);
            }

            // Text ----
            final IMailTemplateRenderContext textContext = new MailTemplateRenderContext(FreemarkerRenderMode.TEXT,
                    _configuration.getEmbedImage(), timeZone, charset, att);
            // The text pass runs first; sanitiseText normalises its line endings and trailing
            // whitespace.
            final String textBody = sanitiseText(loadAndRenderTemplate(locale, textContext, templatePath, referenceData));

            // Html ----
            final String htmlFileName = getHtmlTemplatePath(templatePath);
            final IMailTemplateRenderContext htmlContext = new MailTemplateRenderContext(FreemarkerRenderMode.HTML,
                    _configuration.getEmbedImage(), timeZone, charset, att);
            // A script tag in the HTML output makes sanitiseHtml throw IllegalStateException,
            // which the RuntimeException branch wraps.
            final String htmlBody = sanitiseHtml(loadAndRenderTemplate(locale, htmlContext, htmlFileName,
                    referenceData));

            // The attachment set is built only after both passes, so it includes images embedded
            // by either template.
            return new RenderedEmail(textBody, htmlBody, att.build(), charset, templatePath);
        } catch (final RuntimeException e) {
            throw new EmailRenderException(e);
        } catch (final IOException e) {
            throw new EmailRenderException(e);
        } catch (final TemplateException e) {
            throw new EmailRenderException(e);
        }
    }

    @Nonnull
    @VisibleForTesting
    static String getHtmlTemplatePath(@Nonnull final String templatePath) {
        // Inserts "_html" before the last dot, e.g. "welcome.ftl" becomes "welcome_html.ftl"; a
        // path with no dot, such as "welcome", becomes "welcome_html".
        final int lastDot = templatePath.lastIndexOf('.');
        if (lastDot < 0) {
            return templatePath + "_html";
        }
        return templatePath.substring(0, lastDot) + "_html" + templatePath.substring(lastDot);
    }

    @Nonnull
    private String loadAndRenderTemplate(@Nonnull final Locale locale, @Nonnull final IMailTemplateRenderContext context,
            @Nonnull final String templatePath, @Nonnull final Object referenceData) throws IOException, TemplateException {
        // Templates are always read as UTF-8, whatever output charset is requested. Passing the
        // locale lets FreeMarker's localized lookup pick a locale-specific variant of the file
        // when one exists.
        final Template template = _freemarkerConfiguration.getTemplate(templatePath, locale, Charsets.UTF_8.name());
        template.setLocale(locale);
        final StringWriter writer = new StringWriter();
        // The environment is created without running it, so the render context can be attached
        // before process() starts.
        final Environment environment = template.createProcessingEnvironment(referenceData, writer);
        FreemarkerDirectiveUtils.setContext(environment, context);
        environment.process();

        return writer.toString();
    }

    /** Rejects html containing script tags and squeezes the rest */
    @Nonnull
    public static String sanitiseHtml(@Nonnull final String text) {
        // The match ignores case, so "<SCRIPT" is rejected as well, wherever it appears in the
        // output.
        if (StringUtils.containsIgnoreCase(text, "<script")) {
            throw new IllegalStateException("Script tag found in e-mail");
        }
        return StringUtil.squeezeHtml(text);
    }

    @Nonnull
    public static String sanitiseText(@Nonnull final String text) {
        final StringBuilder result = new StringBuilder(text.length());
        // Splits on CRLF, LF or CR, strips trailing whitespace and ends every line with '\n'; "a
        // \r\nb\t" becomes "a\nb\n". split drops trailing empty lines, so "a\n\n" gives "a\n", and
        // "" gives "\n".
        for (final String line : text.split("\r\n|\n|\r")) {
            result.append(StringUtils.stripEnd(line, null)).append('\n');
        }
        return result.toString();
    }
}
