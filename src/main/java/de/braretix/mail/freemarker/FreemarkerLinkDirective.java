/*
 * Directive "a" builds a link from optional text and href parameters and outputs nothing when both
 * are blank. In TEXT mode it outputs the text or, if there is none, the href in angle brackets. In
 * HTML mode it outputs an anchor that opens in a new window.
 */
package de.braretix.mail.freemarker;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;

public final class FreemarkerLinkDirective extends SimpleFreemarkerDirective {

    public static final FreemarkerLinkDirective INSTANCE = new FreemarkerLinkDirective();

    public static final String NAME = "a";

    @Override
    protected String loadString(final Map<String, ?> params, final Environment env) throws TemplateException,
            IOException {
        final String text = FreemarkerDirectiveUtils.getNullableStringParameter("text", params, env);
        final String href = FreemarkerDirectiveUtils.getNullableStringParameter("href", params, env);
        final boolean noText = StringUtils.isBlank(text);
        if (StringUtils.isBlank(href) && noText) {
            return "";
        }

        final FreemarkerRenderMode renderMode = FreemarkerDirectiveUtils.getRenderMode(env);
        return renderMode.accept(new FreemarkerRenderMode.FreemarkerRenderTypeVisitor<String>() {

            @Override
            public String visitText() {
                // When text is present, the href is dropped in text mode; with blank text and href
                // "x" the result is " <x>".
                return noText ? " <" + href + ">" : text;
            }

            @Override
            public String visitHtml() {
                return htmlLink(text, href);
            }
        });
    }

    @Nonnull
    private static String htmlLink(@Nullable final String text, @Nullable final String href) {
        // Text supplied by the caller goes into the anchor as given, while the href used as
        // fallback text is HTML-escaped.
        final String finalText = StringUtils.isBlank(text) ? FreemarkerDirectiveUtils.escapeHtml(href) : text;

        if (StringUtils.isBlank(href)) {
            // With no href, only the text is returned; defaultString turns a null into "".
            return StringUtils.defaultString(finalText);
        }

        return "<a href=\"" + FreemarkerDirectiveUtils.escapeHtml(href) + "\" target=\"_blank\">" + finalText + "</a>";
    }

    @Nonnull
    public static String htmlLinkEscapeText(@Nullable final String text, @Nullable final String href) {
        // Escapes the text first for callers passing plain text. A null text becomes "", which is
        // blank, so the escaped href is shown instead.
        return htmlLink(FreemarkerDirectiveUtils.escapeHtml(StringUtils.defaultString(text)), href);
    }
}
