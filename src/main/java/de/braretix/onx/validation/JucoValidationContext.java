package de.braretix.onx.validation;

import javax.annotation.Nonnull;

/**
 * Holds the language for the validation running on the current thread.
 */
public class JucoValidationContext {
    /**
     * Throws an exception when the context is accessed without being set before.
     *
     */
    public static final ThreadLocal<JucoValidationContext> CURRENT_USER_CONTEXT =
            new ThreadLocal<JucoValidationContext>() {
                @Override
                protected JucoValidationContext initialValue() {
                    // Fails fast when get is called without a prior set, so validation code cannot
                    // run without a context on this thread.
                    throw new UnsupportedOperationException(
                            "tried to access the validation context without setting it before.");
                }
            };

    private final String _language;

    /**
     * @param language the language used
     */
    public JucoValidationContext(@Nonnull final String language) {
        _language = language;
    }

    @Nonnull
    public String getLanguage() {
        return _language;
    }
}
