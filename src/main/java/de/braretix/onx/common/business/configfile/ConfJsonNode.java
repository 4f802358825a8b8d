package de.braretix.onx.common.business.configfile;

import de.braretix.onx.common.business.configfile.nodes.BooleanNode;
import de.braretix.onx.common.business.configfile.nodes.ListNode;
import de.braretix.onx.common.business.configfile.nodes.MapNode;
import de.braretix.onx.common.business.configfile.nodes.NullNode;
import de.braretix.onx.common.business.configfile.nodes.NumberNode;
import de.braretix.onx.common.business.configfile.nodes.StringNode;
import de.braretix.onx.container.business.OptionType;

import javax.annotation.Nonnull;

/**
 * Represents a JSON node of the onx.conf file.
 *
 * @see ConfNode
 */
public interface ConfJsonNode extends ConfNode {

	/**
	 * Assert that the node is a {@code null} node.
	 *
	 * @return this if it is a null node
	 * @throws OptionType.OptionTypeException
	 *         if the node is not a null node
	 */
	@Nonnull
	NullNode assertNull() throws OptionType.OptionTypeException;

	/**
	 * Assert that the node is a boolean node.
	 *
	 * @return this if it is a boolean node
	 * @throws OptionType.OptionTypeException
	 *         if the node is not a boolean node
	 */
	@Nonnull
	BooleanNode assertBoolean() throws OptionType.OptionTypeException;

	/**
	 * Assert that the node is a long number node.
	 *
	 * @return this if it is a number node
	 * @throws OptionType.OptionTypeException
	 *         if the node is not a number node
	 */
	@Nonnull
	NumberNode assertNumber() throws OptionType.OptionTypeException;

	/**
	 * Assert that the node is a string node.
	 *
	 * @return this if it is a string node
	 * @throws OptionType.OptionTypeException
	 *         if the node is not a string node
	 */
	@Nonnull
	StringNode assertString() throws OptionType.OptionTypeException;

	/**
	 * Assert that the node is a list node.
	 *
	 * @return this if it is a list node
	 * @throws OptionType.OptionTypeException
	 *         if the node is not a list node
	 */
	@SuppressWarnings("rawtypes")
	@Nonnull
	ListNode assertList() throws OptionType.OptionTypeException;
	
	/**
	 * Assert that the node is a map node.
	 *
	 * @return this if it is a map node
	 * @throws OptionType.OptionTypeException
	 *         if the node is not a map node
	 */
	@Nonnull
	MapNode assertMap() throws OptionType.OptionTypeException;

}
