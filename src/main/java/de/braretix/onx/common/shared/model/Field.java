package de.braretix.onx.common.shared.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean field as a person field of the registration and account forms, under the field id the forms, the
 * validation and the settings use (e.g. "person.firstname").
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Field {

	/**
	 * @return the field id, e.g. "person.email"
	 */
	String id();

	/**
	 * @return whether the field must be filled in
	 */
	boolean required() default false;
}
