/*
 * Matches attributes that occupy the same slot as the given one, meaning the same theme id and the
 * same type regardless of value; a null input never matches, while null fields compare equal to
 * null fields.
 */
package de.braretix.onx.design.shared;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;

import de.braretix.onx.design.shared.model.IThemeAttribute;

import javax.annotation.Nonnull;

public final class SameAttributePredicate implements Predicate<IThemeAttribute> {

	private final IThemeAttribute _attribute;

	public SameAttributePredicate(final @Nonnull IThemeAttribute attribute) {
		_attribute = attribute;
	}

	@Override
	public boolean apply(final IThemeAttribute input) {
		return input != null && Objects.equal(input.getThemeId(), _attribute.getThemeId())
				&& Objects.equal(input.getAttributeType(), _attribute.getAttributeType());
	}
}
