/*
 * Parses an ordered list of lines into a name-indexed set of tree nodes, where the number of
 * leading asterisks on a line gives its depth and the trailing word is the node name. parse walks
 * the lines once, tracking the depth and the node of the previous line, and climbs parent links
 * whenever the depth stays the same or falls. Malformed lines, jumps of more than one level and
 * repeated names abort with a ProfileAttributeTreeValueParseException. Each node keeps only a link
 * to its parent, so its comma-joined path is rebuilt on demand by walking up to the root.
 * getTreeValues applies parse to a tree-select attribute configuration and falls back to EMPTY
 * when no tree can be built.
 */
package de.braretix.onx.profile.model;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.util.CollectionUtil;

import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree which can be parsed from multiple lines.
 * The first line is at level 0 and the depth increases with prefixing
 * asterisks.
 *
 */
@ParametersAreNonnullByDefault
public final class ProfileAttributeTreeValues
{
	/**
	 * Shared instance with no nodes, returned by getTreeValues whenever the configuration yields
	 * no usable tree.
	 */
	public static final ProfileAttributeTreeValues EMPTY = new ProfileAttributeTreeValues(ImmutableMap.<String, ProfileAttributeTreeValue>of());
	private static final Logger LOGGER = LoggerFactory.getLogger(ProfileAttributeTreeValues.class);

	/**
	 * Group 1 is the run of leading asterisks, which gives the depth, and group 2 is the word that
	 * names the node. Because parse uses matches(), the whole line must fit: "** Sub" gives depth
	 * 2 and name "Sub", while "a b" or "*-x" are rejected.
	 */
	private static final Pattern NODE_PATTERN = Pattern.compile("(\\**)[ ]*(\\w+)$");
	
	/**
	 * Keyed by bare node name, not path, so a name may occur only once in the whole tree;
	 * createNode enforces this.
	 */
	private final ImmutableMap<String, ProfileAttributeTreeValue> _nodes;

	private ProfileAttributeTreeValues(ImmutableMap<String, ProfileAttributeTreeValue> nodes)
	{
		_nodes = nodes;
	}
	
	/**
	 * Unchecked exception that carries a validation error code, so callers can report which rule a
	 * line broke.
	 */
	@ParametersAreNonnullByDefault
	public final static class ProfileAttributeTreeValueParseException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
		private final ProfileValidationErrorCode _errorCode;
		
		public ProfileAttributeTreeValueParseException(final ProfileValidationErrorCode errorCode, final String message)
		{
			super(message);
			_errorCode = errorCode;
		}
		
		@Nonnull
		public ProfileValidationErrorCode getErrorCode()
		{
			return _errorCode;
		}
	}
	
	/**
	 * Node holding only its name and a parent link (null for a root); children are not stored, so
	 * everything below a node is reachable only through the owning map.
	 */
	@ParametersAreNonnullByDefault
	public static class ProfileAttributeTreeValue
	{
		public static final char PATH_DELIMITER = ',';
		private static final Joiner PATH_JOINER = Joiner.on(PATH_DELIMITER).skipNulls();
		private static final Splitter PATH_SPLITTER = Splitter.on(PATH_DELIMITER);
		
		private final String _name;
		private final ProfileAttributeTreeValue _parent;

		public ProfileAttributeTreeValue(final String name, @Nullable final ProfileAttributeTreeValue parent) 
		{
			_name = name;
			_parent = parent;
		}
		
		@Nonnull
		public String getName()
		{
			return _name;
		}
		
		@CheckForNull
		public ProfileAttributeTreeValue getParent()
		{
			return _parent;
		}
		
		@Nonnull
		public Iterable<String> getPathValues()
		{
			// Prepends its own name and then recurses into the parent, so the list ends up root
			// first. For C under B under A this gives [A, B, C]; the recursion depth equals the
			// node's depth.
			return getPathValues(Lists.<String> newLinkedList());
		}
		
		@Nonnull
		private Iterable<String> getPathValues(final LinkedList<String> list)
		{
			list.addFirst(getName());
			return (_parent != null) ? _parent.getPathValues(list) : list;
		}
		
		@Nonnull
		public String getPath()
		{
			// For the example above this joins to "A,B,C".
			return PATH_JOINER.join(getPathValues());
		}
		
		@Nonnull
		public static String getNodeNameOfPath(final String path)
		{
			// Takes the last comma-separated segment, so "A,B,C" gives "C", and a path without a
			// comma gives itself.
			return FluentIterable.from(PATH_SPLITTER.split(path)).last().or(path);
		}
		
		@Override
		public int hashCode()
		{
			// Hashing and equality both use the recomputed path and therefore agree with each
			// other. Two separately built nodes with the same name and ancestry are equal, and
			// each call walks up to the root.
			return Objects.hashCode(getPath());
		}
		
		@Override
		public boolean equals(Object obj)
		{
			return (this == obj) || (
				(obj != null)
				&& (getClass() == obj.getClass())
				&& Objects.equals(getPath(), ProfileAttributeTreeValue.class.cast(obj).getPath())
			);
		}
		
		@Override
		public String toString()
		{
			return MoreObjects.toStringHelper(getClass())
				.add("name", getName())
				.add("path", getPath())
				.toString();
		}
	}
	
	@Nonnull
	public ImmutableSet<String> getNames()
	{
		return _nodes.keySet();
	}
	
	@CheckForNull
	public ProfileAttributeTreeValue getByName(final String name)
	{
		return _nodes.get(name);
	}
	
	@CheckForNull
	public ProfileAttributeTreeValue getByPath(final String path)
	{
		// Only the last segment of the path is used for the lookup, and the ancestors named in the
		// path are not compared, so "X,C" finds node C whatever its parent is.
		return getByName(ProfileAttributeTreeValue.getNodeNameOfPath(path));
	}

	@CheckForNull
	public String getPath(final String name)
	{
		final ProfileAttributeTreeValue value = getByName(name);
		// Yields null when the name is unknown.
		return (value != null) ? value.getPath() : null;
	}
	
	@Nonnull
	public static ProfileAttributeTreeValues getTreeValues(final ProfileAttributeConfiguration config)
	{
		// Any other attribute type returns EMPTY without logging.
		if (!ProfileAttributeType.TREE_SELECT.equals(config.getType()))
		{
			/*
			 * Fail early.
			 */
			return EMPTY;
		}
		
		final ImmutableList<String> values = config.getValues(); 
		// Values that CollectionUtil.isEmpty reports as empty are logged as an error and give
		// EMPTY.
		if (CollectionUtil.isEmpty(values))
		{
			LOGGER.error("tree value attribute " + config.getName() + " has not even one tree value: ");
			return EMPTY;			
		}
		try {
			// Only parse errors are caught. They are logged with their stack trace and turned into
			// EMPTY, and any other runtime exception propagates.
			return parse(values);
		}
		catch (final ProfileAttributeTreeValueParseException e)
		{
			LOGGER.error("tree values of attribute " + config.getName() + " couldn't be parsed: ", e);
		}
		return EMPTY;
	}
	
	@Nonnull
	public static ProfileAttributeTreeValues parse(final Iterable<String> values)
	{
		// Line order is not kept here; the map is copied into an immutable map once every line has
		// parsed.
		final Map<String, ProfileAttributeTreeValue> result = Maps.newHashMap();
		
		// currentLevel is the depth of the most recently created node, and currentParent is that
		// node itself, or null before the first line.
		int currentLevel = 0;
		ProfileAttributeTreeValue currentParent = null;
		
		for (final String value : values)
		{
			final Matcher matcher = NODE_PATTERN.matcher(value);
			if (!matcher.matches()) 
			{
				/*
				 * value has an invalid format
				 */
				throw new ProfileAttributeTreeValueParseException(ProfileValidationErrorCode.INVALID_TREE_NODE, "Invalid tree value: " + value);
			}
			final int targetLevel = matcher.group(1).length();
			final String name = matcher.group(2);
			
			final int levelDiff = targetLevel - currentLevel;
			// A line may go at most one level deeper than the line before it. "A" followed by
			// "**B" gives a difference of 2 and is rejected. A first line "*A" has a difference of
			// 1 with no node yet, so it is rejected too.
			if ((levelDiff > 1) || ((levelDiff == 1) && (currentParent == null)))
			{
				/*
				 * invalid parent level
				 */
				throw new ProfileAttributeTreeValueParseException(ProfileValidationErrorCode.INVALID_TREE_PARENT, "Invalid tree parent for value: " + value);
			}
			
			// walk up to the parent of the target level
			while (currentLevel >= targetLevel)
			{
				if ((currentParent == null) && (currentLevel > 0))
				{
					throw new ProfileAttributeTreeValueParseException(ProfileValidationErrorCode.INVALID_TREE_PARENT, "no tree parent for value: " + value);
				}
				// Each step moves up one level, leaving currentParent at depth targetLevel - 1, or
				// null for a root. Trace for "A", "*B", "**C", "*D": at D the level is 2 with C
				// current, so the steps move to B and then to A, and D is attached under A. For
				// siblings "A", "B" at depth 0, one step moves from A to null and B becomes a
				// root.
				currentParent = (currentParent != null) ? currentParent.getParent() : null;
				currentLevel--;
			}

			currentLevel = targetLevel;
			// The new node becomes the reference for the next line, so a following line that is
			// one level deeper attaches to it.
			currentParent = createNode(name, currentParent, result);
		}
		return new ProfileAttributeTreeValues(ImmutableMap.copyOf(result));
	}

	@Nonnull
	private static ProfileAttributeTreeValue createNode(
			final String name,
			@Nullable final ProfileAttributeTreeValue parent, 
			final Map<String, ProfileAttributeTreeValue> result)
	{
		final ProfileAttributeTreeValue treeValue = new ProfileAttributeTreeValue(name, parent);
		// A repeated name fails even under a different parent, so "A", "*X", "B", "*X" is
		// rejected. The throw aborts parse, which discards the partly filled map.
		final ProfileAttributeTreeValue existing = result.put(name, treeValue);
		if (existing != null)
		{
			throw new ProfileAttributeTreeValueParseException(
				ProfileValidationErrorCode.DUPLICATED_DEFINITON_OF_VALUES, 
				"Duplicate tree value: " + name);
		}
		return treeValue;
	}
}
