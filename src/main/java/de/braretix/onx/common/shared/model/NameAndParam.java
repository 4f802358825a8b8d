package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * contains a command/script and param as strings
 *
 */
public final class NameAndParam implements Serializable {

	/**
	 * placeholder for dispatcher
	 */
	public static final String PLACEHOLDER = "_";
	public static final Function<String, NameAndParam> FROM_STRING_NO_PARAM = new Function<String, NameAndParam>() {
		@Override
		public NameAndParam apply(final String input) {
			// Null in gives null out; otherwise the name gets no parameter.
			return input != null ? new NameAndParam(input, null) : null;
		}
	};
	private static final long serialVersionUID = 1L;

	private String _name;
	private String _param;
	
	/**
	 * Dummy Constructor used as needed by serialization. If you want to use this constructor somewhere else, please
	 * don't! use the other one.
	 */
	@Deprecated
	public NameAndParam() {
	}

	/**
	 * Constructor wrapper with using creator objects
	 *
	 * @param creator the creator object
	 * @param param   the provided parameter as String object (optional: could be <code>null</code>)
	 */
	public NameAndParam(@Nonnull final Creator<?> creator, @Nullable final String param) {
		this(creator.getName(), param);
	}

	/**
	 * Constructor for setting name manually and letting param optional
	 *
	 * @param name  the creator name as String object
	 * @param param the provided parameter as String object (optional: could be <code>null</code>)
	 */
	public NameAndParam(@Nonnull final String name, @Nullable final String param) {
		_name = name;
		_param = param;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getHashObjects());
	}

	@Override
	public boolean equals(final Object obj) {
		// Both name and param are compared, null-aware, so a name with no param is not equal to
		// the same name with any param.
		return this == obj || (obj != null && obj instanceof NameAndParam && Arrays.equals(getHashObjects(),
				((NameAndParam) obj).getHashObjects()));
	}

	/**
	 * Returns the name as string
	 *
	 * @return the name as string
	 */
	@Nonnull
	public String getName() {
		return _name;
	}

	/**
	 * Returns the parameter as string
	 *
	 * @return the parameter as string
	 */
	@CheckForNull
	public String getParam() {
		return _param;
	}

	/**
	 * Turns name and parameter into a single string
	 */
	@Override
	public String toString() {
		// Example: name "run" with param "x" gives "run(x)"; a null param gives just "run".
		return (_param != null) ? (_name + "(" + _param + ")") : _name;
	}

	/**
	 * Returns an array of all objects (name,param) to determine hash
	 *
	 * @return an array of all objects (name,param) to determine hash
	 */
	@Nonnull
	private Object[] getHashObjects() {
		// Shared by equals and hashCode, which keeps them consistent; a new field must be added
		// here to take part in both.
		return new Object[]{_name, _param};
	}
}
