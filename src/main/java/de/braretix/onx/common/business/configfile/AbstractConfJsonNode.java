/*
 * Gives every JSON config node a default that rejects each type assertion with an
 * OptionTypeException carrying the node's file position. A subclass overrides the assertion for
 * the kind it represents, and every assertion it leaves alone fails. A caller can therefore demand
 * a type and get either a typed node or an error pointing into the file.
 */
package de.braretix.onx.common.business.configfile;

import de.braretix.onx.common.business.configfile.nodes.BooleanNode;
import de.braretix.onx.common.business.configfile.nodes.ListNode;
import de.braretix.onx.common.business.configfile.nodes.MapNode;
import de.braretix.onx.common.business.configfile.nodes.NullNode;
import de.braretix.onx.common.business.configfile.nodes.NumberNode;
import de.braretix.onx.common.business.configfile.nodes.StringNode;
import de.braretix.onx.container.business.OptionType;

/**
 * Basic implementation of {@link ConfJsonNode}.
 */
public abstract class AbstractConfJsonNode extends AbstractConfNode
		implements ConfJsonNode {

	/**
	 * Creates a new empty instance of {@link AbstractConfJsonNode}.
	 *
	 * @param pos
	 *        the position.
	 */
	protected AbstractConfJsonNode(final ConfFilePosition pos) {
		// The position may be null, in which case ConfFilePosition.toString yields an empty
		// location.
		super(pos);
	}

	@Override
	public NullNode assertNull() throws OptionType.OptionTypeException {
		// The message embeds this node's toString, so a wrong-type error shows the value that was
		// actually found.
		throw new OptionType.OptionTypeException(getPos(), "Expected a 'null', but got: " + this);
	}

	@Override
	public BooleanNode assertBoolean() throws OptionType.OptionTypeException {
		throw new OptionType.OptionTypeException(getPos(), "Expected a boolean, but got: " + this);
	}

	@Override
	public NumberNode assertNumber() throws OptionType.OptionTypeException {
		throw new OptionType.OptionTypeException(getPos(), "Expected a long number, but got: " + this);
	}

	@Override
	public StringNode assertString() throws OptionType.OptionTypeException {
		throw new OptionType.OptionTypeException(getPos(), "Expected a string, but got: " + this);
	}

	@Override
	public ListNode assertList() throws OptionType.OptionTypeException {
		throw new OptionType.OptionTypeException(getPos(), "Expected a list, but got: " + this);
	}

	@Override
	public MapNode assertMap() throws OptionType.OptionTypeException {
		throw new OptionType.OptionTypeException(getPos(), "Expected a map, but got: " + this);
	}

}
