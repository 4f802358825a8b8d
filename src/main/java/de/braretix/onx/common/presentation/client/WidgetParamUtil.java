package de.braretix.onx.common.presentation.client;

import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reads the parameters of a widget placeholder ("widget:type:param0:param1..."), which reach the
 * client as an array of strings. Required parameters that are missing or malformed throw
 * {@link IllegalArgumentException}; the nullable variants return null instead.
 */
public final class WidgetParamUtil {

	private WidgetParamUtil() {
	}

	@CheckForNull
	public static String getStringParamNullable(@Nullable final String[] params, final int index) {
		if (params == null || index < 0 || index >= params.length) {
			return null;
		}
		final String param = params[index];
		return param == null || param.isEmpty() ? null : param;
	}

	@Nonnull
	public static String getStringParam(@Nullable final String[] params, final int index) {
		final String param = getStringParamNullable(params, index);
		if (param == null) {
			throw new IllegalArgumentException("Missing widget parameter " + index);
		}
		return param;
	}

	/**
	 * @return the id written as "TYPE,id" at the index, cast to the id class the caller expects
	 */
	@SuppressWarnings("unchecked")
	@Nonnull
	public static <T extends GlobalId> T getGlobalIdParam(@Nullable final String[] params, final int index) {
		final T id = getGlobalIdParamNullable(params, index);
		if (id == null) {
			throw new IllegalArgumentException("Missing id in widget parameter " + index);
		}
		return id;
	}

	@SuppressWarnings("unchecked")
	@CheckForNull
	public static <T extends GlobalId> T getGlobalIdParamNullable(@Nullable final String[] params, final int index) {
		final String param = getStringParamNullable(params, index);
		return param == null ? null : (T) GlobalId.parse(param);
	}

	public static int getIntParam(@Nullable final String[] params, final int index) {
		final String param = getStringParam(params, index);
		try {
			return Integer.parseInt(param.trim());
		} catch (final NumberFormatException e) {
			throw new IllegalArgumentException("Widget parameter " + index + " is no number: " + param, e);
		}
	}

	public static long getLongParam(@Nullable final String[] params, final int index) {
		final String param = getStringParam(params, index);
		try {
			return Long.parseLong(param.trim());
		} catch (final NumberFormatException e) {
			throw new IllegalArgumentException("Widget parameter " + index + " is no number: " + param, e);
		}
	}

	/**
	 * @return true only for the parameter "true" (any case); a missing parameter is false
	 */
	public static boolean getBooleanParam(@Nullable final String[] params, final int index) {
		return Boolean.parseBoolean(getStringParamNullable(params, index));
	}

	/**
	 * @return the constant named by the parameter, or defaultValue if the parameter is missing or
	 *         names no constant of the enum
	 */
	@Nonnull
	public static <E extends Enum<E>> E getEnumParam(@Nullable final String[] params, final int index,
			@Nonnull final Class<E> enumClass, @Nonnull final E defaultValue) {
		final String param = getStringParamNullable(params, index);
		if (param == null) {
			return defaultValue;
		}
		try {
			return Enum.valueOf(enumClass, param.trim().toUpperCase());
		} catch (final IllegalArgumentException e) {
			return defaultValue;
		}
	}
}
