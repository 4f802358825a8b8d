/*
 * Wraps a single icon type string set only through the constructor, with OK as a shared instance
 * for the "ok" type.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JucoIconTypeImpl implements JucoIconType {

	public static final JucoIconTypeImpl OK = new JucoIconTypeImpl("ok");

	private static final long serialVersionUID = 1L;

	private String _iconType;

	/**
	 * Leaves the type null, so getType returns null until deserialization sets it.
	 */
	@Deprecated
	public JucoIconTypeImpl() {
		// for serialization
	}

	public JucoIconTypeImpl(final String iconType) {
		_iconType = iconType;
	}

	@Override
	public String getType() {
		return _iconType;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("iconType", _iconType).toString();
	}

}
