/*
 * Serializable client-side copy of a theme: id, name, default flag and its attributes keyed by
 * attribute type. Attributes can arrive as any Iterable of IThemeAttribute and are turned by
 * attributesToMap into FrontendThemeAttribute values, so getAttribute is a single map lookup by
 * type. copyOf builds such a copy from any ITheme, either with its own attributes or with a given
 * replacement list.
 */
package de.braretix.onx.design.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.braretix.onx.design.shared.model.ITheme;
import de.braretix.onx.design.shared.model.IThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class FrontendTheme implements ITheme, IsSerializable {

	private ThemeId _id;
	private String _name;
	private boolean _defaultTheme;
	/**
	 * Empty immutable map by default, so an instance from the no-arg constructor has no attributes
	 * rather than a null map.
	 */
	private Map<ThemeAttributeType, FrontendThemeAttribute> _themeAttributes = Map.of();

	@Deprecated // only use for serialization
	public FrontendTheme() {
	}

	/**
	 * The map is stored without copying, so later changes to it by the caller show through this
	 * theme.
	 */
	public FrontendTheme(@Nullable final ThemeId id, @Nullable final String name, final boolean defaultTheme,
			final Map<ThemeAttributeType, FrontendThemeAttribute> themeAttributes) {
		_id = id;
		_name = name;
		_themeAttributes = themeAttributes;
		_defaultTheme = defaultTheme;
	}

	public FrontendTheme(@Nullable final ThemeId id, @Nullable final String name, final boolean defaultTheme,
			final Iterable<? extends IThemeAttribute> themeAttributes) {
		this(id, name, defaultTheme, attributesToMap(themeAttributes));
	}

	@Nonnull
	public static FrontendTheme copyOf(final ITheme origin) {
		// Copies the theme together with the attributes origin itself reports.
		return copyOf(origin, origin.getThemeAttributes());
	}

	@Nonnull
	public static FrontendTheme copyOf(final ITheme origin, final Iterable<? extends IThemeAttribute> themeAttributes) {
		return new FrontendTheme(origin.getId(), origin.getName(), origin.isDefaultTheme(), attributesToMap(themeAttributes));
	}

	/**
	 * Null elements become null through FROM_ITHEME_ELEMENT and are dropped by the filter; two
	 * attributes with the same type make Collectors.toMap throw IllegalStateException instead of
	 * keeping one.
	 */
	@Nonnull
	public static Map<ThemeAttributeType, FrontendThemeAttribute> attributesToMap(final Iterable<? extends IThemeAttribute> themeAttributes) {
		return StreamSupport.stream(themeAttributes.spliterator(), false)
				.map(FrontendThemeAttribute.FROM_ITHEME_ELEMENT)
				.filter(Objects::nonNull)
				.collect(Collectors.toMap(FrontendThemeAttribute::getAttributeType, Function.identity()));
	}

	/**
	 * Returns null when the theme has no attribute of that type.
	 */
	@CheckForNull
	public FrontendThemeAttribute getAttribute(final ThemeAttributeType type) {
		return _themeAttributes.get(type);
	}

	@Override
	public ThemeId getId() {
		return _id;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public boolean isDefaultTheme() {
		return _defaultTheme;
	}

	@Override
	public Iterable<FrontendThemeAttribute> getThemeAttributes() {
		// Iteration order is the map's order, not the order the attributes were supplied in.
		return _themeAttributes.values();
	}
}
