/*
 * Immutable API form of a user group: id, name, and whether it is the all-tenant-users group.
 * Jackson builds it through fromJson and ignores unknown properties. TO_USER_GROUP_ID extracts the
 * id so collections of these objects can be indexed by group.
 */
package de.braretix.connect.api.message.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;

import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

@ParametersAreNonnullByDefault
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class ApiUserGroup {

	/**
	 * Used by UserGroupConverterFactory as the key function for uniqueIndex.
	 */
	public static final Function<ApiUserGroup, UserGroupId> TO_USER_GROUP_ID = new NullPermeableFunction<ApiUserGroup, UserGroupId>() {

		@Override
		protected UserGroupId applySafe(ApiUserGroup userGroup) {
			return userGroup.getId();
		}

	};

	private final UserGroupId _id;

	private final String _name;

	private final boolean _allTenantUsers;

	public ApiUserGroup(UserGroupId id, String name, boolean allTenantUsers) {
		_id = id;
		_name = name;
		_allTenantUsers = allTenantUsers;
	}

	/**
	 * If allTenantUsers is missing, Jackson supplies the default for a primitive boolean, which is
	 * false. Nothing checks that id or name are non-null.
	 */
	@Nonnull
	@JsonCreator
	public static ApiUserGroup fromJson(
		@JsonProperty("id") UserGroupId id,
		@JsonProperty("name") String name,
		@JsonProperty("allTenantUsers") boolean allTenantUsers
	) {
		return new ApiUserGroup(id, name, allTenantUsers);
	}

	@Nonnull
	public UserGroupId getId() {
		return _id;
	}

	@Nonnull
	public String getName() {
		return _name;
	}

	/**
	 * Always returns "USER_GROUP". It has no backing field, so it is not part of the constructor
	 * or fromJson.
	 */
	@Nonnull
	public String getType() {
		return "USER_GROUP";
	}

	public boolean isAllTenantUsers() {
		return _allTenantUsers;
	}
}
