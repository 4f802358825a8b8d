/*
 * Serializable value holding one theme attribute: the owning theme id, the attribute type and a
 * string value. FROM_ITHEME_ELEMENT converts any IThemeAttribute into a new instance of this class
 * and passes null through. Equality and hash code compare all three fields, so changing the
 * mutable value changes both.
 */
package de.braretix.onx.design.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.braretix.onx.design.shared.model.IThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;

import java.util.Arrays;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FrontendThemeAttribute implements IThemeAttribute, IsSerializable {

	/**
	 * FrontendTheme.attributesToMap relies on the null result for null input to filter such
	 * entries out.
	 */
	public static final Function<IThemeAttribute, FrontendThemeAttribute> FROM_ITHEME_ELEMENT = new Function<IThemeAttribute, FrontendThemeAttribute>() {
		@Override
		@Nullable
		public FrontendThemeAttribute apply(final IThemeAttribute input) {
			if (null == input) {
				return null;
			}
			else {
				// Always a new instance, even when the input already is a FrontendThemeAttribute.
				return new FrontendThemeAttribute(input);
			}
		}
	};

	private ThemeId _themeId;
	private String _value;
	private ThemeAttributeType _attributeType;

	@Deprecated // only use for serialization
	public FrontendThemeAttribute() {
	}

	private FrontendThemeAttribute(@Nonnull final IThemeAttribute origin) {
		this(origin.getThemeId(), origin.getAttributeType(), origin.getValue());
	}

	public FrontendThemeAttribute(@Nullable final ThemeId themeId, @Nonnull final ThemeAttributeType attributeType, @Nullable final String value) {
		_themeId = themeId;
		_value = value;
		_attributeType = attributeType;
	}

	@Override
	public ThemeId getThemeId() {
		return _themeId;
	}

	@Override
	public String getValue() {
		return _value;
	}

	/**
	 * The value takes part in equals and hashCode, so an instance held in a hash-based set or as a
	 * map key should be taken out before changing it and put back after.
	 */
	public void setValue(@Nullable final String value) {
		_value = value;
	}

	@Override
	public ThemeAttributeType getAttributeType() {
		return _attributeType;
	}

	/**
	 * Fixed field order shared by equals and hashCode; null fields are fine because Arrays.equals
	 * and Arrays.hashCode accept null elements.
	 */
	@Nonnull
	private Object[] getHashObjects() {
		return new Object[] { _themeId, _value, _attributeType };
	}

	@Override
	public boolean equals(final Object obj) {
		// instanceof also accepts subclasses, which then compare equal when the three fields
		// match.
		return this == obj || null != obj && obj instanceof FrontendThemeAttribute && Arrays.equals(getHashObjects(),
				((FrontendThemeAttribute) obj).getHashObjects());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getHashObjects());
	}

}
