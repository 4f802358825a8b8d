/*
 * Holds the privacy settings of one linked entity: its id and type, the names of the authorities
 * selected for it, and the authority models available to choose from. Selected names are stored
 * internally as an ArrayList but read through getSelectedAuthorityNames as an immutable set. The
 * deprecated Ibatis setter converts its list through the set-based setter, which drops duplicate
 * names and throws on null names. The Ibatis getter returns the stored list itself. Available
 * authorities are stored and returned exactly as given, and the two Guava functions expose the
 * type and that list for collection transforms.
 */
package de.braretix.onx.container.shared.model.db;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBEntityLinkedEntityPrivacy
	implements Serializable
{
	public static final Function<DBEntityLinkedEntityPrivacy, EntityType> GET_ENTITY_TYPE = new NullPermeableFunction<DBEntityLinkedEntityPrivacy, EntityType>()
		{
			@Override
			protected EntityType applySafe(final DBEntityLinkedEntityPrivacy input)
			{
				return input.getEntityType();
			}
		};
		
	public static final Function<DBEntityLinkedEntityPrivacy, List<AuthorityModel>> GET_AVAILABLE_AUTHORITIES = new NullPermeableFunction<DBEntityLinkedEntityPrivacy, List<AuthorityModel>>()
		{
			@Override
			protected List<AuthorityModel> applySafe(final DBEntityLinkedEntityPrivacy input)
			{
				return input.getAvailableAuthories();
			}
		};
	
	private static final long serialVersionUID = -630768306488112788L;
	private EntityId _entityId;
	private EntityType _entityType;
	private List<String> _selectedAuthorityNames;
	private List<AuthorityModel> _availableAuthorityNames;
	
	public DBEntityLinkedEntityPrivacy()
	{
	}
	
	/**
	 * Copies the set into a new ArrayList; the available authorities stay null until
	 * setAvailableAuthorities is called.
	 */
	public DBEntityLinkedEntityPrivacy(final EntityId entityId, final EntityType entityType, final ImmutableSet<String> selectedAuthorityNames)
	{
		_entityId = entityId;
		_entityType = entityType;
		_selectedAuthorityNames = Lists.newArrayList(selectedAuthorityNames);
	}
	
	public EntityId getEntityId()
	{
		return _entityId;
	}
	
	public void setEntityId(final EntityId entityId)
	{
		_entityId = entityId;
	}
	
	public EntityType getEntityType()
	{
		return _entityType;
	}
	
	public void setEntityType(final EntityType entityType)
	{
		_entityType = entityType;
	}
	
	/**
	 * Builds a new set on each call, and an unset list gives an empty set rather than null.
	 */
	public ImmutableSet<String> getSelectedAuthorityNames()
	{
		return _selectedAuthorityNames != null ? ImmutableSet.copyOf(_selectedAuthorityNames) : ImmutableSet.of();
	}
	
	@Deprecated
	@Nonnull
	public List<String> getSelectedAuthorityNamesIbatis()
	{
		return _selectedAuthorityNames;
	}
	
	@Deprecated
	public void setSelectedAuthorityNamesIbatis(@Nullable final List<String> selectedAuthorityNames)
	{
		// Turns null into an empty set and copies the rest through ImmutableSet.copyOf, so ["x",
		// "x", "y"] is stored as ["x", "y"]; a null element makes copyOf throw
		// NullPointerException.
		setSelectedAuthorityNames(selectedAuthorityNames != null ? ImmutableSet.copyOf(selectedAuthorityNames) : ImmutableSet.of());
	}
	
	public void setSelectedAuthorityNames(@Nonnull final ImmutableSet<String> selectedAuthorityNames)
	{
		// Stores a new ArrayList built from the set, so the stored list does not share the
		// caller's set.
		_selectedAuthorityNames = Lists.newArrayList(selectedAuthorityNames);
	}
	
	public List<AuthorityModel> getAvailableAuthories()
	{
		return _availableAuthorityNames;
	}
	
	public void setAvailableAuthorities(final List<AuthorityModel> availableAuthorities)
	{
		_availableAuthorityNames = availableAuthorities;
	}
	
	@Override
	public String toString()
	{
		// Both lists are printed only as their sizes, or as null when unset.
		return MoreObjects.toStringHelper(this)
			.add("entityId", _entityId)
			.add("entityType", _entityType)
			.add("selectedAuthorityNames", _selectedAuthorityNames == null ? null : _selectedAuthorityNames.size())
			.add("availableAuthorityNames", _availableAuthorityNames == null ? null : _availableAuthorityNames.size())
			.toString();
	}
}
