/*
 * Holds an unchangeable, serializable snapshot of one base property's nine values. An instance is
 * built either by Jackson from JSON, through the private creator constructor, or by copying
 * another IBaseProperty, where every value except lastUsedVersion comes from the source. All
 * fields are final and there are no setters, so each getter returns exactly what construction
 * stored.
 */
package de.braretix.superoperty;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellebex.superoperty.InheritanceType;

import java.io.Serializable;

import org.jspecify.annotations.Nullable;

/**
 * Snapshot of a stored row. Every field is copied from the source except lastUsedVersion, which
 * the caller supplies.
 */
public final class ImmutableBaseProperty implements IBaseProperty, Serializable {

	/**
	 * Kept fixed so serialized instances stay readable; a stream written under a different value
	 * fails to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private final Long _id;
	private final String _converterClass;
	private final String _converterConfig;
	private final String _description;
	/**
	 * Only the default value may be null.
	 */
	private final @Nullable String _defaultValue;
	private final InheritanceType _inheritanceType;
	private final String _propertyName;
	private final String _createdVersion;
	private final String _lastUsedVersion;

	/**
	 * Jackson binds each parameter by the JSON key in its annotation, not by position, so renaming
	 * a key stops existing JSON from mapping to that field.
	 */
	@JsonCreator
	private ImmutableBaseProperty(@JsonProperty("id") final Long id,
			@JsonProperty("propertyName") final String propertyName,
			@JsonProperty("converterClass") final String converterClass,
			@JsonProperty("converterConfig") final String converterConfig,
			@JsonProperty("description") final String description,
			@JsonProperty("defaultValue") final @Nullable String defaultValue,
			@JsonProperty("inheritanceType") final InheritanceType inheritanceType,
			@JsonProperty("createdVersion") final String createdVersion,
			@JsonProperty("lastUsedVersion") final String lastUsedVersion) {
		super();
		_id = id;
		_propertyName = propertyName;
		_converterClass = converterClass;
		_converterConfig = converterConfig;
		_description = description;
		_defaultValue = defaultValue;
		_inheritanceType = inheritanceType;
		_createdVersion = createdVersion;
		_lastUsedVersion = lastUsedVersion;
	}

	/**
	 * Each getter of toCopy is read once, and the source's own lastUsedVersion is ignored in
	 * favour of the argument.
	 */
	ImmutableBaseProperty(final IBaseProperty toCopy, final String lastUsedVersion) {
		super();
		_id = toCopy.getId();
		_propertyName = toCopy.getPropertyName();
		_converterClass = toCopy.getConverterClass();
		_converterConfig = toCopy.getConverterConfig();
		_description = toCopy.getDescription();
		_defaultValue = toCopy.getDefaultValue();
		_inheritanceType = toCopy.getInheritanceType();
		_createdVersion = toCopy.getCreatedVersion();
		_lastUsedVersion = lastUsedVersion;
	}

	@Override
	public Long getId() {
		return _id;
	}

	@Override
	public String getPropertyName() {
		return _propertyName;
	}

	@Override
	public String getConverterClass() {
		return _converterClass;
	}

	@Override
	public String getConverterConfig() {
		return _converterConfig;
	}

	@Override
	public String getDescription() {
		return _description;
	}

	@Override
	public @Nullable String getDefaultValue() {
		return _defaultValue;
	}

	@Override
	public InheritanceType getInheritanceType() {
		return _inheritanceType;
	}

	@Override
	public String getCreatedVersion() {
		return _createdVersion;
	}

	@Override
	public String getLastUsedVersion() {
		return _lastUsedVersion;
	}


}
