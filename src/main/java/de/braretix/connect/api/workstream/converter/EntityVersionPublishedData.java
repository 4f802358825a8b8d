/*
 * Immutable holder of entity type, name, published version and optional change message for a
 * version-published workstream message.
 */
package de.braretix.connect.api.workstream.converter;


import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The entity, the published version string and the optional change message.
 */
@ParametersAreNonnullByDefault
public class EntityVersionPublishedData {

	private final String _entityType;
	private final String _entityName;
	/**
	 * The version is a string here, unlike the int versions of the wiki and drive document data.
	 */
	private final String _version;
	/**
	 * The only nullable field; getChangeMessage is marked CheckForNull.
	 */
	private final String _changeMessage;

	/**
	 * Package-private constructor used by converters in this package.
	 */
	EntityVersionPublishedData(final String entityType, final String entityName, final String version, @Nullable final String changeMessage) {
		_entityType = entityType;
		_entityName = entityName;
		_version = version;
		_changeMessage = changeMessage;
	}

	@Nonnull
	public String getEntityType() {
		return _entityType;
	}

	@Nonnull
	public String getEntityName() {
		return _entityName;
	}

	@Nonnull
	public String getVersion() {
		return _version;
	}

	@CheckForNull
	public String getChangeMessage() {
		return _changeMessage;
	}

}
