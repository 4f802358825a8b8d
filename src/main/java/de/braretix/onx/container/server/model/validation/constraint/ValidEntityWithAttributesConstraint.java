/*
 * Marks a type, or another annotation that composes it, with a constraint that is kept at runtime,
 * so Bean Validation can find it and run EntityMandatoryAttributesValidator on the whole annotated
 * object.
 */
package de.braretix.onx.container.server.model.validation.constraint;

import de.braretix.onx.container.server.model.validation.validator.EntityMandatoryAttributesValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

/**
 * Class-level constraint checked by EntityMandatoryAttributesValidator.
 */
@Target({ ElementType.TYPE, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = EntityMandatoryAttributesValidator.class)
@Documented
@SuppressWarnings("javadoc")
public @interface ValidEntityWithAttributesConstraint {

	// Bean Validation requires this element; with no payload types, violations carry no extra
	// metadata.
	Class<? extends Payload>[] payload() default {};

	// Shares its message key with EntityDynamicAttributeConstraint, so both failures show the same
	// default text.
	String message() default "{entity.dynamic_attribute.invalid}";

	// An empty array places the check in the Default group.
	Class<?>[] groups() default {};
}
