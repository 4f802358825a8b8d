/*
 * Collects, once at class load, the ids declared by field annotations on the registration model,
 * and splits out the ones marked required.
 */
package de.braretix.onx.person.business.util;

import com.ellebex.toro.common.shared.server.util.ReflectionUtil;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.person.business.model.RegistrationModel;

import java.lang.reflect.Field;
import java.util.List;

public final class RegistrationFieldUtil {

	public static final ImmutableSet<String> REQUIRED_STATIC_FIELDS;

	public static final ImmutableSet<String> ALL_STATIC_FIELDS;

	static {

		final ImmutableSet.Builder<String> allStaticFieldsBuilder = ImmutableSet.builder();

		final ImmutableSet.Builder<String> requiredStaticFieldsBuilder = ImmutableSet.builder();

		final List<Field> allClassFields = ReflectionUtil.getAllFields(RegistrationModel.class);

		for (final Field classField : allClassFields) {

			// This is the project's Field annotation, written fully qualified because
			// java.lang.reflect.Field is imported; fields without it are skipped.
			if (classField.isAnnotationPresent(de.braretix.onx.common.shared.model.Field.class)) {

				final de.braretix.onx.common.shared.model.Field fieldAnnotation =
						classField.getAnnotation(de.braretix.onx.common.shared.model.Field.class);

				final String name = fieldAnnotation.id();

				allStaticFieldsBuilder.add(name);

				// Required ids go into both sets, so REQUIRED_STATIC_FIELDS is always a subset of
				// ALL_STATIC_FIELDS; a duplicate id is kept once.
				if (fieldAnnotation.required()) {

					requiredStaticFieldsBuilder.add(name);
				}
			}
		}

		REQUIRED_STATIC_FIELDS = requiredStaticFieldsBuilder.build();

		ALL_STATIC_FIELDS = allStaticFieldsBuilder.build();
	}

	private RegistrationFieldUtil() {
	}
}
