/*
 * Mutable key/value pair for one notification attribute in the persistence layer. It can be
 * created empty and filled through its setters, or built directly with both values. TO_KEY and
 * TO_VALUE pull out either half for use in Guava transformations, and both map a null row to null.
 */
package de.braretix.onx.notifications.integration.persistence;

import com.google.common.base.Function;

import de.braretix.onx.notifications.business.NotificationAttribute;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBNotificationAttribute {
	public static final Function<DBNotificationAttribute, NotificationAttribute> TO_KEY = new Function<DBNotificationAttribute, NotificationAttribute>() {
		@Override
		public NotificationAttribute apply(DBNotificationAttribute input) {
			return input != null ? input.getKey() : null;
		}
	};
	public static final Function<DBNotificationAttribute, String> TO_VALUE = new Function<DBNotificationAttribute, String>() {
		@Override
		public String apply(DBNotificationAttribute input) {
			return input != null ? input.getValue() : null;
		}
	};
	private NotificationAttribute _key;
	private String _value;

	/**
	 * Leaves key and value null, so setKey and setValue must be called before the getters are
	 * used, since those getters are declared non-null.
	 */
	public DBNotificationAttribute(){
	}

	public DBNotificationAttribute(NotificationAttribute key, String value) {
		_key = key;
		_value = value;
	}

	@Nonnull
	public NotificationAttribute getKey() {
		return _key;
	}

	public void setKey(NotificationAttribute key) {
		_key = key;
	}

	@Nonnull
	public String getValue() {
		return _value;
	}


	public void setValue(String value) {
		_value = value;
	}

}
