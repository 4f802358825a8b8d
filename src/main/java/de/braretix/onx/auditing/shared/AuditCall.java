package de.braretix.onx.auditing.shared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Audit the action call.
 *
 * This only makes sense if the annotation is not used together with
 * {@link AuditChanges}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( {ElementType.METHOD, ElementType.TYPE})
@Inherited
public @interface AuditCall {
}
