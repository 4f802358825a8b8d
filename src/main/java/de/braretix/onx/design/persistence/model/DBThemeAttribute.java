/*
 * Mutable row object for one theme attribute, holding the theme it belongs to, its type and its
 * string value, and exposed through IThemeAttribute. The FROM_ITHEME_ELEMENT function converts any
 * attribute view into such a row, which DBTheme.copyOf relies on when preparing a theme for
 * writing.
 */
package de.braretix.onx.design.persistence.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.design.shared.model.IThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBThemeAttribute implements IThemeAttribute {

	/**
	 * Maps null to null so callers can filter nulls afterwards; otherwise it copies the theme id,
	 * the value and the type field by field.
	 */
	public static final Function<IThemeAttribute, DBThemeAttribute> FROM_ITHEME_ELEMENT = input -> {
		if (input == null) {
			return null;
		}
		final DBThemeAttribute dbElement = new DBThemeAttribute();
		dbElement.setThemeId(input.getThemeId());
		dbElement.setValue(input.getValue());
		dbElement.setAttributeType(input.getAttributeType());

		return dbElement;
	};

	private ThemeId _themeId;
	private String _value;
	private ThemeAttributeType _attributeType;

	public DBThemeAttribute() {
	}

	/**
	 * Leaves the theme id unset; IbatisThemeDao supplies the theme id separately when inserting.
	 */
	public DBThemeAttribute(final @Nonnull ThemeAttributeType attributeType, final @Nullable String value) {
		_value = value;
		setAttributeType(attributeType);
	}

	@Override
	public ThemeId getThemeId() {
		return _themeId;
	}

	public void setThemeId(final @Nullable ThemeId themeId) {
		_themeId = themeId;
	}

	@Override
	public String getValue() {
		return _value;
	}

	public void setValue(final @Nullable String value) {
		_value = value;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("themeId", _themeId).add("value", _value).add("attributeType", _attributeType).toString();
	}

	@Override
	public ThemeAttributeType getAttributeType() {
		return _attributeType;
	}

	public void setAttributeType(final @Nonnull ThemeAttributeType attributeType) {
		_attributeType = attributeType;
	}
}
