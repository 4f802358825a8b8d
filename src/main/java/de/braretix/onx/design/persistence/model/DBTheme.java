/*
 * Mutable row object for a theme as read from and written to the database, exposed through the
 * shared ITheme view. Rows filled by the persistence layer get their attribute rows set
 * afterwards; copyOf goes the other way, turning any ITheme into a row for writing.
 */
package de.braretix.onx.design.persistence.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.braretix.onx.design.shared.model.ITheme;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBTheme implements ITheme {

	private ThemeId _id;
	private String _name;
	private boolean _defaultTheme;
	private Iterable<DBThemeAttribute> _themeElements;

	public DBTheme() {
	}

	public DBTheme(@Nullable final String name) {
		_name = name;
	}

	/**
	 * Copies the id, the name and the attributes, converting each attribute and dropping nulls;
	 * the default flag is not copied and stays false. The attribute iterable is a lazy view, so
	 * each iteration converts the origin's attributes again.
	 */
	@Nonnull
	public static DBTheme copyOf(final @Nonnull ITheme origin) {
		final DBTheme copy = new DBTheme();
		copy.setId(origin.getId());
		copy.setName(origin.getName());
		copy.setThemeElements(FluentIterable.from(origin.getThemeAttributes()).transform(DBThemeAttribute.FROM_ITHEME_ELEMENT).filter(Predicates.notNull()));
		return copy;
	}

	@Override
	public ThemeId getId() {
		return _id;
	}

	public void setId(final @Nullable ThemeId id) {
		_id = id;
	}

	@Override
	public String getName() {
		return _name;
	}

	public void setName(final @Nullable String name) {
		_name = name;
	}

	@Override
	public Iterable<DBThemeAttribute> getThemeAttributes() {
		// Never returns null: an unset list reads as empty, so callers can iterate without a
		// check.
		return _themeElements != null ? _themeElements : ImmutableList.<DBThemeAttribute> of();
	}

	public void setThemeElements(final @Nonnull Iterable<DBThemeAttribute> themeElements) {
		_themeElements = themeElements;
	}

	@Override
	public boolean isDefaultTheme() {
		return _defaultTheme;
	}

	public void setDefaultTheme(final boolean defaultTheme) {
		_defaultTheme = defaultTheme;
	}

	@Override
	public String toString() {
		// Logs only the attribute count, or null when the list is unset.
		return MoreObjects.toStringHelper(this).add("id", _id).add("name", _name).add("themeElements", _themeElements == null ? null : Iterables.size(_themeElements))
				.toString();
	}
}
