package de.braretix.onx.auditing.shared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Audit the action in a way, that the create/modify/delete operation is also
 * logged.
 *
 * This only makes sense if the annotation is not used together with {@link AuditCall}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( {ElementType.METHOD, ElementType.TYPE})
@Inherited
public @interface AuditChanges {
}
