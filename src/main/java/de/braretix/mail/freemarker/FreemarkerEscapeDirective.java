/*
 * Directive "escape" outputs its value parameter escaped for the current render mode. It uses text
 * escaping in TEXT mode and HTML escaping in HTML mode, where br=true also turns each newline into
 * <br/>.
 */
package de.braretix.mail.freemarker;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class FreemarkerEscapeDirective extends SimpleFreemarkerDirective {

    public static final FreemarkerEscapeDirective INSTANCE = new FreemarkerEscapeDirective();

    public static final String NAME = "escape";

    @Override
    protected String loadString(final Map<String, ?> params, final Environment env) throws TemplateException,
            IOException {

        // A missing or null br parameter counts as false.
        final boolean linebreak = Boolean.TRUE.equals(FreemarkerDirectiveUtils.getNullableBooleanParameter("br", params));
        // Carriage returns are removed first, so "a\r\nb" yields a single "<br/>" and leaves no
        // stray \r in either mode.
        final String value = StringUtils.remove(FreemarkerDirectiveUtils.getStringParameter("value", params, env), '\r');
        final FreemarkerRenderMode renderMode = FreemarkerDirectiveUtils.getRenderMode(env);
        return renderMode.accept(new FreemarkerRenderMode.FreemarkerRenderTypeVisitor<String>() {

            @Override
            public String visitText() {
                return FreemarkerDirectiveUtils.escapeText(env, value);
            }

            @Override
            public String visitHtml() {
                final String escaped = FreemarkerDirectiveUtils.escapeHtml(value);
                return linebreak ? StringUtils.replace(escaped, "\n", "<br/>") : escaped;
            }
        });
    }
}
