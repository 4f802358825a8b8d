package de.braretix.onx.common.business;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility helper to generate and retrieve common URLs.
 *
 */
public interface ServerUrlUtil {

    /**
     * Prefix for resources which can be cached for a longer time. This includes js/css and images.
     * Example: {@code https://static.example/version-123}.
     */
    String getStaticResourcePrefix();

    /**
     * Prefix for dynamic resources could vary dependent on the current request context. This includes API endpoints as well as
     * {@code getAssetUrl} related calls, so that they will send the correct CORS headers.
     * Example: {@code https://cdn.example/version-123}
     */
    String getDynamicResourcePrefix();

    /**
     * Prefix for those common resources which are used for all requests so they are in the main domain without request
     * specific context parameters. This includes i.e. download of files.
     * Example: {@code https://www.example}
     */
    String getCommonResourcePrefix();

    
    String getSystemDomain();

    /**
     * The host name of the tenant with the given subdomain: the subdomain in front of the system domain. A blank
     * subdomain gives the plain system domain.
     */
    String getSystemDomain(@Nullable String subdomain);

    /**
     * @return the configured port. Returns -1 in case of the default port for the protocol.
     */
    int getSystemPort();

    /**
     * @return An empty string or ":PORT" for a given port. The empty string is either returned if no port is set (port equals
     * -1) or the the default port was configured for the scheme.
     */
    @Nonnull
    String getSystemPortOrEmpty();

    @Nonnull
    String getDynamicResourcePrefixWithSystemDomain();

    @Nonnull
    String getSystemDomainPrefix();

    /**
     * Like getSystemDomainPrefix, but for the host of a tenant: protocol, the subdomain in front of
     * the system domain, and port. A blank subdomain gives the plain system domain prefix.
     */
    @Nonnull
    String getSystemDomainPrefix(@Nullable String subdomain);

    /**
     * Both the path argument and the result are declared non-null.
     */
    @Nonnull
    String getSystemDomainWithPath(@Nonnull final String path);

    
    String getSystemProtocol();

   
    /**
     * Returns the base URL of the HTML client; declared non-null.
     */
    @Nonnull
    String getHtmlClientBaseUrl();
}
