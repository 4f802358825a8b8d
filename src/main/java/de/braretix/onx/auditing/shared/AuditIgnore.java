package de.braretix.onx.auditing.shared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class, parameter, field or method that is left out of the auditing.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( {ElementType.TYPE, ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface AuditIgnore {

	/**
	 * Why the element is not audited.
	 */
	String comment() default "";
}
