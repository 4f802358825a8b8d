package de.braretix.connect.api.configuration;

/**
 * OAuth2 constants for the Swagger API documentation.
 */
public final class SwaggerConfig {
    /** Scheme type to be used with just social. */
    public static final String OAUTH_SCHEME = "oauth2";

    /** Authorization scope to be used with just social (OAuth2). */
    public static final String OAUTH2_SCOPE = "api";

    /** Authorization scope description for scope {@link #OAUTH2_SCOPE}. */
    public static final String OAUTH2_SCOPE_DESC = "Access to all your data.";
}
