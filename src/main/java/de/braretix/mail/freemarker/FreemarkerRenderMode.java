package de.braretix.mail.freemarker;

import freemarker.template.TemplateException;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Code branches on the mode through accept instead of a switch, so every new constant must
 * implement accept.
 */
public enum FreemarkerRenderMode {

    TEXT {

        @Override
        public <T, E1 extends Exception, E2 extends Exception> T accept(
                final BaseFreemarkerRenderTypeVisitor<T, E1, E2> visitor) throws E1, E2 {
            return visitor.visitText();
        }
    },
    HTML {

        @Override
        public <T, E1 extends Exception, E2 extends Exception> T accept(
                final BaseFreemarkerRenderTypeVisitor<T, E1, E2> visitor) throws E1, E2 {
            return visitor.visitHtml();
        }
    };

    /**
     * The two exception type parameters let a visitor's checked exceptions pass through accept
     * without being wrapped.
     */
    @Nonnull
    public abstract <T, E1 extends Exception, E2 extends Exception> T accept(
            @Nonnull final BaseFreemarkerRenderTypeVisitor<T, E1, E2> visitor) throws E1, E2;

    /** Interface used for visitors of {@link FreemarkerRenderMode} that may throw up to two checked exceptions. */
    private static interface BaseFreemarkerRenderTypeVisitor<T, E1 extends Exception, E2 extends Exception> {

        @Nonnull
        T visitText() throws E1, E2;

        @Nonnull
        T visitHtml() throws E1, E2;
    }

    /** Visitor for both {@link FreemarkerRenderMode} that might throw a {@link TemplateException} or IOException. */
    public static interface FreemarkerRenderTypeVisitor<T> extends
            BaseFreemarkerRenderTypeVisitor<T, TemplateException, IOException> {
    }
}
