/*
 * Offers the LogLevelSetting constants as list items, in declaration order, each a two-element
 * array holding the constant's name twice.
 */
package de.braretix.onx.common.shared.model;

import com.ellebex.superoperty.converter.ListProvider;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;

import de.braretix.onx.util.shared.NullPermeableFunction;

/**
 * Provider for configured log levels.
 *
 */
public class LogLevelSettingListProvider implements ListProvider {

	private static final Function<LogLevelSetting, String[]> TO_ARRAY = new NullPermeableFunction<LogLevelSetting, String[]>() {
		@Override
		protected String[] applySafe(final LogLevelSetting input) {
			return new String[] { input.name(), input.name() };
		}
	};
	/**
	 * A lazy view: each getListItems call walks the constants again and returns a new outer array.
	 */
	private static final FluentIterable<String[]> LIST_ITEMS = FluentIterable.from(LogLevelSetting.values())
			.transform(TO_ARRAY)
			.filter(Predicates.notNull());

	public String[][] getListItems() {
		return LIST_ITEMS.toArray(String[].class);
	}
}
