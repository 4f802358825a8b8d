package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.container.shared.model.db.DBEntity;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The data an entity is created or edited with: the entity itself, its privacy settings (the roles chosen for each
 * privacy type) and its dynamic attribute values.
 */
@ParametersAreNonnullByDefault
public class EntityBaseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private DBEntity _entity;

	private ImmutableSet<String> _visibility = ImmutableSet.of();

	private ImmutableSet<String> _joinOption = ImmutableSet.of();

	private ImmutableSet<String> _joinRequestOption = ImmutableSet.of();

	private ImmutableSet<String> _modifyTitleRoles = ImmutableSet.of();

	private ImmutableSet<String> _entityEditRoles = ImmutableSet.of();

	private ImmutableList<DynamicAttributeEditModel> _dynamicAttributes = ImmutableList.of();

	private String _tenantName;

	/**
	 * For serialization only.
	 */
	@Deprecated
	public EntityBaseData() {
	}

	public EntityBaseData(final DBEntity entity, final ImmutableSet<String> visibility,
			final ImmutableSet<String> joinOption, final ImmutableSet<String> joinRequestOption,
			final ImmutableSet<String> modifyTitleRoles, final ImmutableSet<String> entityEditRoles,
			final ImmutableList<DynamicAttributeEditModel> dynamicAttributes, @Nullable final String tenantName) {
		_entity = entity;
		_visibility = visibility;
		_joinOption = joinOption;
		_joinRequestOption = joinRequestOption;
		_modifyTitleRoles = modifyTitleRoles;
		_entityEditRoles = entityEditRoles;
		_dynamicAttributes = dynamicAttributes;
		_tenantName = tenantName;
	}

	@Nonnull
	public DBEntity getEntity() {
		return _entity;
	}

	/**
	 * @return the roles that may see the entity
	 */
	@Nonnull
	public ImmutableSet<String> getVisibility() {
		return _visibility;
	}

	/**
	 * @return the roles that may join the entity
	 */
	@Nonnull
	public ImmutableSet<String> getJoinOption() {
		return _joinOption;
	}

	/**
	 * @return the roles that may ask to join the entity
	 */
	@Nonnull
	public ImmutableSet<String> getJoinRequestOption() {
		return _joinRequestOption;
	}

	/**
	 * @return the roles that may change the entity's title
	 */
	@Nonnull
	public ImmutableSet<String> getModifyTitleRoles() {
		return _modifyTitleRoles;
	}

	/**
	 * @return the roles that may edit the entity
	 */
	@Nonnull
	public ImmutableSet<String> getEntityEditRoles() {
		return _entityEditRoles;
	}

	@Nonnull
	public ImmutableList<DynamicAttributeEditModel> getDynamicAttributes() {
		return _dynamicAttributes;
	}

	/**
	 * @return the name of the tenant the entity belongs to, null if not known
	 */
	@CheckForNull
	public String getTenantName() {
		return _tenantName;
	}
}
