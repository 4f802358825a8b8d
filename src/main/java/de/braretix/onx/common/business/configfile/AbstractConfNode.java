package de.braretix.onx.common.business.configfile;

import javax.annotation.Nullable;

/**
 * Basic implementation of {@link ConfNode}.
 *
 */
public abstract class AbstractConfNode implements ConfNode {

	private final ConfFilePosition _pos;

	/**
	 * Creates a new empty instance of {@link AbstractConfNode}.
	 *
	 * @param pos
	 *        the position. May be {@code null}.
	 */
	protected AbstractConfNode(final @Nullable ConfFilePosition pos) {
		// May be null; getPos then returns null, which matches the @CheckForNull contract of
		// ConfNode.
		_pos = pos;
	}

	@Override
	public ConfFilePosition getPos() {
		return _pos;
	}

}
