/*
 * Marks a type for validation by EntityVersionReleaseValidator. Runtime retention lets the
 * validator read the annotation.
 */
package de.braretix.onx.container.server.model.validation.constraint;

import de.braretix.onx.container.server.model.validation.validator.EntityVersionReleaseValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

@Target({ ElementType.TYPE, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = EntityVersionReleaseValidator.class)
@Documented
public @interface ValidEntityVersionRelease {

	Class<? extends Payload>[] payload() default {};

	// In braces, so the message is looked up as a key when it is built.
	String message() default "{validator.release}";

	Class<?>[] groups() default {};
}
