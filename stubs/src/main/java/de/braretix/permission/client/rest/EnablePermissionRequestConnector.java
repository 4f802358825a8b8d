// Stand-in for the maker's permission client library (not served by any registry): switches on
// the client beans the application takes from the library rather than defining itself.
package de.braretix.permission.client.rest;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Imports {@link PermissionClientConfiguration}, which provides the
 * {@link de.braretix.permission.client.PermissionOffsetChecker} on top of the application's
 * {@link PermissionRequestConnector} bean.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(PermissionClientConfiguration.class)
public @interface EnablePermissionRequestConnector {
}
