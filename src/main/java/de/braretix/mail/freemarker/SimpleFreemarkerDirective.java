/*
 * Base for directives that compute one string. execute calls loadString, then either binds the
 * string to the first loop variable or writes it to the output, and finally renders any nested
 * body.
 */
package de.braretix.mail.freemarker;

import freemarker.core.Environment;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class SimpleFreemarkerDirective implements TemplateDirectiveModel {

    @SuppressWarnings("unchecked")
    @Override
    public void execute(final Environment environment, @SuppressWarnings("rawtypes") final Map params,
            final TemplateModel[] loopVars, final TemplateDirectiveBody body) throws TemplateException, IOException {
        final String convertedString = loadString(params, environment);

        // A null from loadString neither writes output nor binds a loop variable.
        if (convertedString != null) {
            // With a loop variable, as in <@escape value=x ; v>${v}</@escape>, the string is bound
            // to it instead of being printed.
            if (loopVars != null && loopVars.length > 0) {
                loopVars[0] = new SimpleScalar(convertedString);
            } else {
                environment.getOut().append(convertedString);
            }
        }

        // The body renders after the binding, so the loop variable is already set while the body
        // runs.
        if (body != null) {
            body.render(environment.getOut());
        }
    }

    @CheckForNull
    protected abstract String loadString(@Nonnull Map<String, ?> params, @Nonnull Environment env)
            throws TemplateException, IOException;

}
