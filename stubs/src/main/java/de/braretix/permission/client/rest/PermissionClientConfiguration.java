// Stand-in for the maker's permission client library (not served by any registry): the
// configuration that EnablePermissionRequestConnector imports.
package de.braretix.permission.client.rest;

import de.braretix.permission.client.PermissionOffsetChecker;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The application defines the {@link PermissionRequestConnector} itself; the offset checker asks
 * the permission service through it how far it has consumed the permission topics.
 */
@Configuration(proxyBeanMethods = false)
public class PermissionClientConfiguration {

    @Bean
    public PermissionOffsetChecker permissionOffsetChecker(final PermissionRequestConnector permissionRequestConnector) {
        return new PermissionOffsetChecker(permissionRequestConnector);
    }
}
