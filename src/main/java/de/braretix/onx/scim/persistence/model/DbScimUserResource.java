/*
 * Holds one stored SCIM user resource for a tenant and a profile, with id and timestamps left null
 * for a record that has not been stored yet. Both newResource and withData pass the payload
 * through a sanitizing copy, so records built through them carry no password and no profile
 * picture extension value.
 */
package de.braretix.onx.scim.persistence.model;

import com.unboundid.scim2.common.Path;
import com.unboundid.scim2.common.exceptions.ScimException;
import com.unboundid.scim2.common.types.UserResource;
import com.unboundid.scim2.common.utils.JsonUtils;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import java.time.Instant;

import org.jspecify.annotations.Nullable;

public record DbScimUserResource(
		@Nullable ScimUserResourceId id,
		TenantId tenantId,
		PersonId profileId,
		UserResource data,
		@Nullable Instant createdAt,
		@Nullable Instant updatedAt) {

	public static final String PROFILE_PICTURE_PATH = "urn:ietf:params:scim:schemas:extension:justsocial:1.0:User:profilePicture";

	/**
	 * The id and both timestamps start as null for a record that has not been stored yet.
	 */
	public static DbScimUserResource newResource(final TenantId tenantId, final PersonId profileId, final UserResource data) {
		return new DbScimUserResource(null, tenantId, profileId, persistable(data), null, null);
	}

	/**
	 * Keeps the id, tenant, profile and timestamps, and replaces only the payload after sanitizing
	 * it.
	 */
	public DbScimUserResource withData(final UserResource newData) {
		return new DbScimUserResource(id, tenantId, profileId, persistable(newData), createdAt, updatedAt);
	}

	private static UserResource persistable(final UserResource data) {
		// Serializing and reparsing yields a separate object, so the removals below leave the
		// caller's resource untouched.
		UserResource copy = JsonUtils.getObjectReader().forType(UserResource.class).readValue(JsonUtils.getObjectWriter().writeValueAsString(data));
		copy.setPassword(null);

		try {
			// A ScimException here would mean the constant path does not parse, so it is rethrown
			// unchecked.
			copy.removeExtensionValues(Path.fromString(PROFILE_PICTURE_PATH));
		} catch (ScimException e) {
			throw new IllegalStateException("Could not remove profile picture from user resource", e);
		}

		return copy;
	}

}
