package de.braretix.onx.auditing.shared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a parameter, field or method whose value is sensitive for auditing.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( {ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface AuditSensitive {
}
