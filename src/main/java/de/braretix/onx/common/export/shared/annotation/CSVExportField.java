/*
 * Runtime-visible method annotation that attaches export entries to a method, so reflection can
 * read them while the program runs.
 */
package de.braretix.onx.common.export.shared.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CSVExportField {

	/**
	 * Several entries can be given, each with its own export id and order.
	 */
	CSVExportInfo[] value();

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.ANNOTATION_TYPE)
	public static @interface CSVExportInfo {

		CSVExportId csvExportId();

		int order();
		
		String fieldId() default "";

	}
}
