/*
 * Holds the stored record of an entity as a mutable bean: its id, type, tenant, descriptive texts,
 * dates, images, links to other entities, dynamic attributes and several flags, each reached
 * through a plain getter and setter. The static Guava functions and predicates let callers map or
 * filter collections of these records by type, id, name, description, links or the
 * default-navigation flag. Most fields start null. The exceptions are the entity status (an empty
 * set), the participant limit (-1), the draft flag (false) and the default-navigation flag (true).
 * toString prints most fields, but shows the two list fields only by their sizes.
 */
package de.braretix.onx.container.shared.model.db;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatusClientModel;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBEntity
	implements Identifiable<EntityId>, Serializable
{
	/**
	 * Returns null for a null record instead of dereferencing it, so it can map lists that may
	 * hold null entries.
	 */
	public static final Function<DBEntity, EntityType> TO_ENTITY_TYPE = new Function<DBEntity, EntityType>()
	{
		@Override
		public EntityType apply(final DBEntity input)
		{
			return input != null ? input.getType() : null;
		}
	};
	/**
	 * Typed with "? super DBEntity", so the function returned by Identifiables.toId() may be
	 * declared on a supertype of DBEntity and still be stored here.
	 */
	public static final Function<? super DBEntity, EntityId> TO_ENTITY_ID = Identifiables.toId();
	
	/**
	 * Hands back the record's own stored list. The result is null both for a null record and for a
	 * record whose links were never set, so callers must handle null either way.
	 */
	public static final Function<DBEntity, List<DBEntityLink>> GET_LINKED_ENTITIES = new Function<DBEntity, List<DBEntityLink>>()
	{
		@Override
		public List<DBEntityLink> apply(@Nullable DBEntity input)
		{
			return input != null ? input.getLinkedEntities() : null;
		}
	};
	
	public static final Function<DBEntity, String> TO_NAME = new NullPermeableFunction<DBEntity, String>()
	{
		@Override
		protected String applySafe(DBEntity input)
		{
			return input.getName();
		}
	};
	
	/**
	 * Reads the default-navigation flag, which is true for a newly built record until
	 * setDefaultNavigation(false) is called.
	 */
	public static final Predicate<DBEntity> HAS_DEFAULT_NAVIGATION = new NullIsFalsePredicate<DBEntity>()
	{
		@Override
		protected boolean applySafe(DBEntity input)
		{
			return input.isDefaultNavigation();
		}
	};
	
	public static final Function<DBEntity, String> GET_DESCRIPTION = new NullPermeableFunction<DBEntity, String>()
	{
		@Override
		protected String applySafe(DBEntity input)
		{
			return input.getDescription();
		}
	};
	
	private static final long serialVersionUID = 3L;
	private EntityId _id;
	private EntityType _type;
	private TenantId _tenantId;
	private String _name;
	private String _description;
	private String _tags;
	private DateWithoutTimezone _startAt;
	private DateWithoutTimezone _endAt;
	private TimeZone _timeZone;
	private DateWithoutTimezone _closingDate;
	private String _location;
	private String _icon;
	private String _logo;
	private String _slideshowImage;
	private SubscriptionType _tenantSubscriptionType;
	private ImmutableSet<EntityStatusClientModel> _entityStatus = ImmutableSet.of();
	private boolean _initialDraft = false;
	
	private List<DBEntityLink> _linkedEntities;
	private ImmutableList<EntityDynamicAttributeClientModel> _dynamicAttributes;
	
	private Date _createDate;
	private Date _modifyDate;
	/**
	 * Holds -1 until setParticipantLimit is called; neither the setter nor the getter checks the
	 * range.
	 */
	private int _participantLimit = -1;
	
	private PersonId _assignee;
	private EntityTab _defaultTab;
	private boolean _defaultNavigation = true;
	
	private Integer _lastDriveChange;
	
	@Override
	public EntityId getId()
	{
		return _id;
	}
	
	public void setId(final EntityId id)
	{
		_id = id;
	}
	
	public EntityType getType()
	{
		return _type;
	}
	
	public void setType(final EntityType type)
	{
		_type = type;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public void setName(final String name)
	{
		_name = name;
	}
	
	public String getDescription()
	{
		return _description;
	}
	
	public void setDescription(final String description)
	{
		_description = description;
	}
	
	public String getTags()
	{
		return _tags;
	}
	
	public void setTags(final String tags)
	{
		_tags = tags;
	}
	
	
	@CheckForNull
	public DateWithoutTimezone getStartAt()
	{
		return _startAt;
	}
	
	public void setStartAt(@Nullable final DateWithoutTimezone startAt)
	{
		_startAt = startAt;
	}
	
	@CheckForNull
	public DateWithoutTimezone getEndAt()
	{
		return _endAt;
	}
	
	public void setEndAt(@Nullable final DateWithoutTimezone endAt)
	{
		_endAt = endAt;
	}
	
	@CheckForNull
	public TimeZone getTimeZone()
	{
		return _timeZone;
	}
	
	public void setTimeZone(@Nullable final TimeZone timeZone)
	{
		_timeZone = timeZone;
	}
	
	@CheckForNull
	public DateWithoutTimezone getClosingDate()
	{
		return _closingDate;
	}
	
	public void setClosingDate(@Nullable final DateWithoutTimezone closingDate)
	{
		_closingDate = closingDate;
	}
	
	public String getLocation()
	{
		return _location;
	}
	
	public void setLocation(final String location)
	{
		_location = location;
	}
	
	public String getIcon()
	{
		return _icon;
	}
	
	public void setIcon(final String icon)
	{
		_icon = icon;
	}
	
	public String getSlideshowImage()
	{
		return _slideshowImage;
	}
	
	public void setSlideshowImage(final String slideshowImage)
	{
		_slideshowImage = slideshowImage;
	}
	
	public String getLogo()
	{
		return _logo;
	}
	
	public void setLogo(final String logo)
	{
		_logo = logo;
	}
	
	public List<DBEntityLink> getLinkedEntities()
	{
		return _linkedEntities;
	}
	
	/**
	 * Builds a new immutable set from the links on each call: null links are skipped, duplicate
	 * target ids collapse to one, and an unset list gives an empty set. For example, links to A,
	 * B, null and A give {A, B}. Guava's collector rejects null elements, so a link whose linked
	 * id is null makes it throw NullPointerException.
	 */
	public Set<EntityId> getLinkedEntityIds()
	{
		return _linkedEntities != null ? _linkedEntities.stream().filter(Objects::nonNull).map(DBEntityLink::getLinkedEntityId).collect(ImmutableSet.toImmutableSet()) : ImmutableSet.of();
	}
	
	public void setLinkedEntities(final List<DBEntityLink> linkedEntities)
	{
		_linkedEntities = linkedEntities;
	}
	
	/**
	 * Falls back to an empty list when no attributes were set, because the field itself starts
	 * null.
	 */
	@Nonnull
	public ImmutableList<EntityDynamicAttributeClientModel> getDynamicAttributes()
	{
		return _dynamicAttributes != null ? _dynamicAttributes : ImmutableList.of();
	}
	
	public void setDynamicAttributes(@Nonnull final ImmutableList<EntityDynamicAttributeClientModel> dynamicAttributes)
	{
		_dynamicAttributes = dynamicAttributes;
	}
	
	/**
	 * Both the create and modify dates pass through Dates.clone when read and when stored, so the
	 * getters return whatever that helper produces from the field.
	 */
	public Date getCreateDate()
	{
		return Dates.clone(_createDate);
	}
	
	public Date getModifyDate()
	{
		return Dates.clone(_modifyDate);
	}
	
	public void setModifyDate(final Date modifyDate)
	{
		_modifyDate = Dates.clone(modifyDate);
	}

	public void setCreateDate(final Date createDate)
	{
		_createDate = Dates.clone(createDate);
	}

	public void setParticipantLimit(final int participantLimit)
	{
		_participantLimit = participantLimit;
	}
	
	public int getParticipantLimit()
	{
		return _participantLimit;
	}
	
	@Nonnull
	public ImmutableSet<EntityStatusClientModel> getEntityStatus()
	{
		return _entityStatus;
	}
	
	/** {@link #getEntityStatus()} */
	public void setEntityStatus(@Nonnull final ImmutableSet<EntityStatusClientModel> entityStatus)
	{
		_entityStatus = entityStatus;
	}
	
	public boolean isInitialDraft()
	{
		return _initialDraft;
	}
	
	public void setInitialDraft(final boolean initialDraft)
	{
		_initialDraft = initialDraft;
	}
	
	@CheckForNull
	public PersonId getAssignee()
	{
		return _assignee;
	}
	
	public void setAssignee(@Nullable final PersonId assignee)
	{
		_assignee = assignee;
	}
	
	public void setDefaultTab(@Nullable final EntityTab defaultTab)
	{
		_defaultTab = defaultTab;
	}
	
	@CheckForNull
	public EntityTab getDefaultTab()
	{
		return _defaultTab;
	}
	
	public boolean isDefaultNavigation()
	{
		return _defaultNavigation;
	}
	
	public void setDefaultNavigation(final boolean defaultNavigation)
	{
		_defaultNavigation = defaultNavigation;
	}

	@CheckForNull
	public Integer getLastDriveChange()
	{
		return _lastDriveChange;
	}
	
	public void setLastDriveChange(@Nullable final Integer lastDriveChange)
	{
		_lastDriveChange = lastDriveChange;
	}
	
	/**
	 * Returns null until setTenantId has been called, since the field has no initial value.
	 */
	@Nonnull
	public TenantId getTenantId()
	{
		return _tenantId;
	}
	
	public void setTenantId(@Nonnull final TenantId tenantId)
	{
		this._tenantId = tenantId;
	}
	
	@CheckForNull
	public SubscriptionType getTenantSubscriptionType()
	{
		return this._tenantSubscriptionType;
	}

	public void setTenantSubscriptionType(@Nullable final SubscriptionType tenantSubscriptionType)
	{
		this._tenantSubscriptionType = tenantSubscriptionType;
	}

	/**
	 * The link and dynamic-attribute lists appear only as their sizes, or as null when unset, so a
	 * record with many links still prints as one short line.
	 */
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
			.add("id", _id)
			.add("type", _type)
			.add("tenantId", _tenantId)
			.add("name", _name)
			.add("description", _description)
			.add("tags", _tags)
			.add("startAt", _startAt)
			.add("endAt", _endAt)
			.add("timeZone", _timeZone)
			.add("closingDate", _closingDate)
			.add("location", _location)
			.add("icon", _icon)
			.add("logo", _logo)
			.add("linkedEntities", _linkedEntities == null ? null : _linkedEntities.size())
			.add("dynamicAttributes", _dynamicAttributes == null ? null : _dynamicAttributes.size())
			.add("createDate", _createDate)
			.add("modifyDate", _modifyDate)
			.add("participantLimit", _participantLimit)
			.add("entityStatus", _entityStatus)
			.add("initialDraft", _initialDraft)
			.add("assignee", _assignee)
			.add("defaultTab", _defaultTab)
			.add("defaultNavigation", _defaultNavigation)
			.add("lastDriveChange", _lastDriveChange)
			.add("tenantSubscriptionType", _tenantSubscriptionType)
			.toString();
	}
}
