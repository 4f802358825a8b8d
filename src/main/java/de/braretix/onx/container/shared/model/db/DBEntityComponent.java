/*
 * Describes one component placed on an entity: its component type, the parent entity id, its
 * position and order, whether it is visible, the authority names it is open for, the roles offered
 * for opening, and an optional custom title. The full constructor sets every field. The deprecated
 * no-argument constructor leaves all fields at their defaults, with openFor as an empty linked
 * list. The two property constants match the field names without their underscores. The
 * set-returning getters drop duplicates, and one of them also drops nulls, while the list getters
 * hand back the stored lists themselves.
 */
package de.braretix.onx.container.shared.model.db;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBEntityComponent
{
	/**
	 * Returns null for a null component rather than dereferencing it, so it can be used in
	 * transforms over lists that may contain nulls.
	 */
	public static final Function<DBEntityComponent, ComponentType> TO_COMPONENT_TYPE = new Function<DBEntityComponent, ComponentType>()
	{
		@Override
		public ComponentType apply(@Nullable final DBEntityComponent input)
		{
			return input != null ? input.getComponentType() : null;
		}
	};
	
	public static final String PARENT_ID_PROPERTY = "parentId";
	public static final String COMPONENT_TYPE_PROPERTY = "componentType";
	
	private EntityId _parentId;
	private ComponentType _componentType;
	private ComponentPosition _position;
	private int _order;
	private boolean _visible;
	/**
	 * Starts as an empty linked list so that getOpenForAuthNames can iterate it even on an
	 * instance built with the no-argument constructor.
	 */
	private List<String> _openFor = Lists.newLinkedList();
	private List<AuthorityModel> _availableRolesToOpenFor;
	private String _customizedTitle;
	
	@Deprecated
	public DBEntityComponent()
	{
	}
	
	public DBEntityComponent(final EntityId parentId, final ComponentType componentType, final ComponentPosition position, final int order, final boolean visible,
			@Nonnull final Iterable<String> openFor, final List<AuthorityModel> availableRolesToOpenFor, @Nullable final String customizedTitle)
	{
		_parentId = parentId;
		_componentType = componentType;
		_position = position;
		_order = order;
		_visible = visible;
		// Copies the given names into a new linked list, so later changes to the caller's iterable
		// do not reach this component.
		_openFor = Lists.newLinkedList(openFor);
		_availableRolesToOpenFor = availableRolesToOpenFor;
		_customizedTitle = customizedTitle;
	}
	
	@Deprecated
	@Nonnull
	public List<String> getOpenFor()
	{
		return this._openFor;
	}
	
	@Deprecated
	public void setOpenFor(@Nullable final List<String> openFor)
	{
		// Unlike the constructor, this keeps the caller's list itself; null is replaced by a new
		// empty list so the field stays non-null.
		this._openFor = (openFor != null) ? openFor : Lists.newLinkedList();
	}
	
	public List<AuthorityModel> getAvailableRolesToOpenFor()
	{
		return this._availableRolesToOpenFor;
	}
	
	@Nonnull
	public ImmutableSet<AuthorityModel> getAvailableRolesToOpenForAsSet()
	{
		// Builds a new set on each call. An unset list gives an empty set, and duplicates collapse
		// in first-seen order, so roles R1, R2, R1 give {R1, R2}. Guava's copyOf throws if the
		// list holds a null role.
		return _availableRolesToOpenFor == null ? ImmutableSet.of() : ImmutableSet.copyOf(_availableRolesToOpenFor);
	}
	
	public boolean isVisible()
	{
		return _visible;
	}
	
	public void setVisible(final boolean visible)
	{
		this._visible = visible;
	}
	
	public EntityId getParentId()
	{
		return _parentId;
	}
	
	public void setParentId(final EntityId globalId)
	{
		this._parentId = globalId;
	}
	
	public ComponentPosition getPosition()
	{
		return _position;
	}
	
	public void setPosition(final ComponentPosition position)
	{
		this._position = position;
	}
	
	public int getOrder()
	{
		return _order;
	}
	
	public void setOrder(final int order)
	{
		this._order = order;
	}
	
	public ComponentType getComponentType()
	{
		return _componentType;
	}
	
	public void setComponentType(final ComponentType componentType)
	{
		this._componentType = componentType;
	}
	
	/**
	 * Nulls are filtered out before copying because ImmutableSet.copyOf rejects null elements, and
	 * duplicates collapse, so ["a", null, "a"] yields {"a"}.
	 */
	@Nonnull
	public ImmutableSet<String> getOpenForAuthNames()
	{
		// could contain null
		return ImmutableSet.copyOf(Iterables.filter(_openFor, Predicates.notNull()));
	}
	
	@CheckForNull
	public String getCustomizedTitle()
	{
		return _customizedTitle;
	}
	
	public void setCustomizedTitle(@Nullable final String customizedTitle)
	{
		this._customizedTitle = customizedTitle;
	}
	
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
			.add("parentId", _parentId)
			.add("componentType", _componentType)
			.add("position", _position)
			.add("order", _order)
			.add("visible", _visible)
			.add("openFor", _openFor)
			.toString();
	}
}
