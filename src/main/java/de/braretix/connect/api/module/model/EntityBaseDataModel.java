package de.braretix.connect.api.module.model;

import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.entity.model.EntityTeaser;
import de.braretix.onx.common.shared.util.Dates;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * API model of the details of an entity.
 *
 */
@ParametersAreNonnullByDefault
public class EntityBaseDataModel
	implements Serializable
{

	private static final long serialVersionUID = 4462027190179273274L;

	private final Date _startAt;

	private final Date _endAt;

	private final String _timeZone;

	private final Date _registrationDeadline;

	private final String _location;

	private final String _versionStatus;

	private final ImmutableList<DynamicEntityAttribute> _dynAttr;

	private final String _description;

	private final String _logoUrl;

	private final String _logoUrlPattern;

	private final String _type;

	private final List<EntityTeaser> _linkedEntities;

	private final EntityPrivacySettings _entityPrivacySettings;

	/**
	 * Only dynAttr, entityType, linkedEntities and entityPrivacySettings are required. Every other
	 * argument may be null, and its getter then returns null.
	 */
	@SuppressWarnings("ConstantConditions")
	public EntityBaseDataModel(
		@Nullable final Date startAt,
		@Nullable final Date endAt,
		@Nullable final String timeZone,
		@Nullable final Date registrationDeadline,
		@Nullable final String location,
		@Nullable final String versionStatus,
		final ImmutableList<DynamicEntityAttribute> dynAttr,
		@Nullable final String description,
		@Nullable final String logoUrl,
		@Nullable final String logoUrlPattern,
		final String entityType,
		final List<EntityTeaser> linkedEntities,
		final EntityPrivacySettings entityPrivacySettings)
	{
		this._dynAttr = dynAttr;
		// The three Date fields go through Dates.clone both here and in their getters. Keep both
		// sides in step if another Date field is added.
		this._startAt = Dates.clone(startAt);
		this._endAt = Dates.clone(endAt);
		this._timeZone = timeZone;
		this._location = location;
		this._versionStatus = versionStatus;
		this._description = description;
		this._logoUrl = logoUrl;
		this._logoUrlPattern = logoUrlPattern;
		this._type = entityType;
		// linkedEntities is a plain List, stored and returned by reference, so later changes made
		// by the caller show through this object.
		this._linkedEntities = linkedEntities;
		this._registrationDeadline = Dates.clone(registrationDeadline);
		this._entityPrivacySettings = entityPrivacySettings;
	}

	/**
	 * Returns the start date and time of the Entity.
	 */
	@CheckForNull
	public Date getStartAt()
	{
		return Dates.clone(this._startAt);
	}

	/**
	 * Returns the location. Needs to be set or null.
	 *
	 */
	@CheckForNull
	public String getLocation()
	{
		return this._location;
	}

	/**
	 * Returns the end date time Entity.
	 */
	@CheckForNull
	public Date getEndAt()
	{
		return Dates.clone(this._endAt);
	}

	/**
	 * Returns the time zone. Needs to be a time zone ID such as "Europe/Berlin"
	 * or null.
	 *
	 */
	@CheckForNull
	public String getTimeZone()
	{
		return this._timeZone;
	}

	/**
	 * Returns the version status of the Entity.
	 *
	 */
	@CheckForNull
	public String getVersionStatus()
	{
		return this._versionStatus;
	}

	/**
	 * Returns all dynamic attributes of a certain EntityType (module). The
	 * values and the valueType from the {@link DynamicEntityAttribute} decide
	 * which list you have to decide (values or personTeasers)
	 *
	 */
	@Nonnull
	public ImmutableList<DynamicEntityAttribute> getDynamicAttributes()
	{
		return this._dynAttr;
	}

	/**
	 * Returns all entities which are linked to this one.
	 *
	 */
	@Nonnull
	public List<EntityTeaser> getLinkedEntities()
	{
		return this._linkedEntities;
	}

	/**
	 * Returns the description. Needs to be set or null.
	 *
	 */
	@CheckForNull
	public String getDescription()
	{
		return this._description;
	}

	/**
	 * Returns the logoUrl of the entity.
	 *
	 */
	@CheckForNull
	public String getLogoUrl()
	{
		return this._logoUrl;
	}

	/**
	 * Returns the logoUrlPattern of the entity.
	 *
	 */
	@CheckForNull
	public String getLogoUrlPattern()
	{
		return this._logoUrlPattern;
	}

	/**
	 * Returns the entity type of the entity.
	 *
	 */
	@Nonnull
	public String getType()
	{
		return this._type;
	}

	/**
	 * Returns the registration deadline of an event.
	 *
	 */
	@CheckForNull
	public Date getRegistrationDeadline()
	{
		return Dates.clone(this._registrationDeadline);
	}

	@Nonnull
	public EntityPrivacySettings getEntityPrivacySettings()
	{
		return this._entityPrivacySettings;
	}

}
