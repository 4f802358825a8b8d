/*
 * Holds a user group's id, name, tenant, all-users flag and last modification time as mutable
 * fields. Jackson builds it through the annotated constructor, which requires the first four
 * properties. The protected no-argument constructor serves reflective creation, after which the
 * setters fill the fields.
 */
package de.braretix.onx.usergroup.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * User group model wrapper is used for transferring user group with {@link UserGroup#getGroupId()} attribute and without assigned persons.
 */
@ParametersAreNonnullByDefault
public class UserGroup {
	private UserGroupId _groupId;
	private String _name;
	private TenantId _tenantId;
	private boolean _isAllTenantUsersGroup;
	private DateTime _modifiedAt;

	@JsonCreator
	public UserGroup(@JsonProperty(value = "groupId", required = true) final UserGroupId groupId,
			@JsonProperty(value = "name", required = true) final String name,
			@JsonProperty(value = "tenantId", required = true) final TenantId tenantId,
			@JsonProperty(value = "isAllTenantUsersGroup", required = true) final boolean isAllTenantUsersGroup) {
		_name = name;
		_groupId = groupId;
		_tenantId = tenantId;
		_isAllTenantUsersGroup = isAllTenantUsersGroup;
		// modifiedAt is not a constructor parameter, so every instance built this way starts at
		// the current time in the default zone. Callers set another value through setModifiedAt.
		_modifiedAt = DateTime.now();
	}

	@Deprecated
	protected UserGroup() {
		// for reflective instantiation
	}

	@Nonnull
	public UserGroupId getGroupId() {
		return _groupId;
	}

	public void setGroupId(final UserGroupId groupId) {
		_groupId = groupId;
	}

	@Nonnull
	public String getName() {
		return _name;
	}

	public void setName(final String name) {
		_name = name;
	}

	@Nonnull
	public TenantId getTenantId() {
		return _tenantId;
	}

	public void setTenantId(final TenantId tenantId) {
		_tenantId = tenantId;
	}

	public boolean getIsAllTenantUsersGroup() {
		return _isAllTenantUsersGroup;
	}

	public void setIsAllTenantUsersGroup(final boolean isAllTenantUsersGroup) {
		_isAllTenantUsersGroup = isAllTenantUsersGroup;
	}

	@Nonnull
	public DateTime getModifiedAt() {
		return _modifiedAt;
	}

	public void setModifiedAt(final DateTime modifiedAt) {
		_modifiedAt = modifiedAt;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("groupId", _groupId)
				.add("name", _name)
				.add("tenantId", _tenantId)
				.add("isAllTenantUsersGroup", _isAllTenantUsersGroup)
				.add("modifiedAt", _modifiedAt)
				.toString();
	}
}
