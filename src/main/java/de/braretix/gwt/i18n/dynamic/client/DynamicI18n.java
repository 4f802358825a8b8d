package de.braretix.gwt.i18n.dynamic.client;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Common type of the translatable text interfaces. Their texts are not compiled into the client: the server writes a
 * dictionary per interface into the host page (see GWTDynamicI18nUtils) and the client reads the texts from there.
 */
public interface DynamicI18n {

	/**
	 * The name of the dictionary (the JavaScript object in the host page) that holds the texts of the annotated
	 * interface.
	 */
	@Documented
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface DynamicI18nDictionaryName {
		String value();
	}
}
