package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * One reason why a value was rejected, as sent to API clients: the key of the validation message (e.g.
 * "passwordTooShort") and the message's arguments.
 */
public class Reason implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String _code;

	private final ImmutableList<String> _arguments;

	public Reason(@Nonnull final String code, @Nonnull final List<String> arguments) {
		_code = code;
		_arguments = ImmutableList.copyOf(arguments);
	}

	/**
	 * @return the key of the validation message
	 */
	@Nonnull
	public String getCode() {
		return _code;
	}

	/**
	 * @return the arguments of the validation message, in order
	 */
	@Nonnull
	public ImmutableList<String> getArguments() {
		return _arguments;
	}

	@Override
	public boolean equals(final Object obj) {
		return this == obj || obj instanceof Reason && _code.equals(((Reason) obj)._code)
				&& _arguments.equals(((Reason) obj)._arguments);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_code, _arguments);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("code", _code).add("arguments", _arguments).toString();
	}
}
