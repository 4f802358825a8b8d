package de.braretix.onx.design.client.util;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Helper for converting names into css class names
 */
@ParametersAreNonnullByDefault
public final class CssClassUtil {

	/**
	 * Function form of the single-argument overload, used by the varargs overload to convert each
	 * item.
	 */
	public static final Function<String, String> TO_WELL_FORMED_AND_NAMESPACED = new Function<String, String>() {
		@Override
		public String apply(final String dirtySuffix) {
			return CssClassUtil.asWellFormedAndNamespaced(dirtySuffix);
		}
	};
	public static final String CSS_CLASS_NAMESPACE = "jc";
	private static final String PREFIX = CSS_CLASS_NAMESPACE + "-";
	private static final Joiner SPACE = Joiner.on(' ');

	@Nonnull
	private static String getWellformedCssClass(
			final String prefix,
			final String dirtySuffix
	) {
		return prefix + getWellFormedCssClass(dirtySuffix);
	}

	/**
	 * @param dirtySuffix a string item for a css class.
	 *                    can contain spaces and underscores.
	 * @return a well formed css class, lower case, with spaces and underscores replaced by dashes.
	 * It is namespaced to work well next to other html document content.
	 */
	@Nonnull
	public static String asWellFormedAndNamespaced(final String dirtySuffix) {
		// Checked on the raw input, before trimming and lower-casing: "jc-Foo Bar" gives
		// "jc-foo-bar", while "JC-foo" gives "jc-jc-foo".
		if (dirtySuffix.startsWith(PREFIX)) {
			return getWellFormedCssClass(dirtySuffix);
		}
		return getWellformedCssClass(PREFIX, dirtySuffix);
	}

	/**
	 * @param dirtySuffixes one or more string items for css classes.
	 *                      can contain spaces and underscores.
	 *                      null values are ignored.
	 * @return css classes that are well formed and namespaced, separated by spaces. can be used in html a class attribute.
	 */
	@Nonnull
	public static String asWellFormedAndNamespaced(final String... dirtySuffixes) {
		// Nulls are dropped before the transform, so it never gets null; ("a b", null, "jc-c")
		// gives "jc-a-b jc-c", and no arguments give "".
		return SPACE.join(
				FluentIterable.from(Arrays.asList(dirtySuffixes))
						.filter(Predicates.notNull())
						.transform(TO_WELL_FORMED_AND_NAMESPACED)
						.toList()
		);
	}

	/**
	 * @param dirtyClass something, that can contain spaces and underscores
	 * @return a trimmed, lower case css class with spaces and underscores replaced by dashes.
	 */
	@Nonnull
	public static String getWellFormedCssClass(final String dirtyClass) {
		// Each space or underscore becomes one dash, so "A  b_c" gives "a--b-c"; tabs and other
		// whitespace inside the string stay as they are.
		return dirtyClass.trim().toLowerCase().replaceAll("_", "-").replaceAll(" ", "-");
	}

	@Nonnull
	public static String getAppColorClass(final CoreApp app) {
		// Unlike the methods above, this class name is neither namespaced nor normalized; the
		// app's simple name is used as-is.
		return "app-" + app.getSimpleName() + "-color";
	}

	@Nonnull
	public static String getAppBgColorClass(final CoreApp app) {
		return "app-" + app.getSimpleName() + "-bg-color";
	}


	/**
	 * @return the css class marking elements of the entity type, e.g. "jc-entitytype-group"
	 */
	@Nonnull
	public static String getStyleForEntityType(final EntityType entityType) {
		return asWellFormedAndNamespaced("entitytype " + entityType.getName());
	}

	/**
	 * @return the css class marking elements that lead to the page of the token, e.g. "jc-token-start"
	 */
	@Nonnull
	public static String getCssClassForToken(final HistoryToken token) {
		return asWellFormedAndNamespaced("token " + token.name());
	}
}
