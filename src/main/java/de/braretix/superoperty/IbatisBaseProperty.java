/*
 * Mutable bean for a base property row, filled through its no-argument constructor and setters and
 * read through the IBaseProperty getters. The inheritance type is kept as a raw string:
 * setInheritanceType encodes an enum into a one-letter code, and getInheritanceType decodes
 * whatever string is stored. Both the raw and the enum accessors therefore share one field. The
 * container name is held here but is not part of IBaseProperty.
 */
package de.braretix.superoperty;

import com.ellebex.superoperty.InheritanceType;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Property Table Object
 */
public class IbatisBaseProperty implements IBaseProperty {

	private Long _id;
	private String _propertyName;
	private String _converterClass;
	private String _converterConfig;
	private String _description;
	private String _defaultValue;
	/**
	 * Raw code, not the enum; it may hold anything the setters receive, including null or padded
	 * text.
	 */
	private String _inheritanceType;
	private String _containerName;
	private String _createdVersion;
	private String _lastUsedVersion;

	public IbatisBaseProperty() {
		// nothing to do
	}

	public void setId(final Long id) {
		_id = id;
	}

	@Override
	public Long getId() {
		return _id;
	}

	public void setDefaultValue(final String defaultValue) {
		_defaultValue = defaultValue;
	}

	@Override
	public String getDefaultValue() {
		return _defaultValue;
	}

	public void setDescription(final String description) {
		_description = description;
	}

	@Override
	public String getDescription() {
		return _description;
	}

	public void setPropertyName(final String propertyName) {
		_propertyName = propertyName;
	}

	@Override
	public String getPropertyName() {
		return _propertyName;
	}

	public void setConverterClass(final String converterClass) {
		_converterClass = converterClass;
	}

	@Override
	public String getConverterClass() {
		return _converterClass;
	}

	public void setConverterConfig(final String converterConfig) {
		_converterConfig = converterConfig;
	}

	@Override
	public String getConverterConfig() {
		return _converterConfig;
	}

	/**
	 * @param inheritanceType Only one character is allowed (trim() and first Character safe ('A', 'F', 'O')
	 */
	public void setInheritanceTypeAsString(final String inheritanceType) {
		// Stored unvalidated; a value outside A, F and O still comes back unchanged from
		// getInheritanceTypeAsString but decodes to OVERRIDABLE.
		_inheritanceType = inheritanceType;
	}
	
	public String getInheritanceTypeAsString() {
		return _inheritanceType;
	}

	@Override
	public InheritanceType getInheritanceType() {
		// Decoding looks only at the first non-blank character and ignores case, so " f " and
		// "Final" both give FINAL, while null, blank, 'O' or any other letter such as 'X' fall
		// through to OVERRIDABLE.
		if (_inheritanceType != null) {
			final String trimmed = _inheritanceType.trim();
			if (!trimmed.isEmpty()) {
				switch (trimmed.charAt(0)) {
					case 'A':
					case 'a':
						return InheritanceType.ABSTRACT;
					case 'F':
					case 'f':
						return InheritanceType.FINAL;
					default:
						break;
				}
			}
		}
		return InheritanceType.OVERRIDABLE;
	}

	public void setInheritanceType(@Nullable final InheritanceType inheritanceType) {
		// A null enum stores null, which getInheritanceType later reads back as OVERRIDABLE.
		_inheritanceType = transformInheritanceType(inheritanceType);
	}

	/**
	 * Convert InheritanceTpye to data source specific representation.
	 */
	@CheckForNull
	private String transformInheritanceType(@Nullable final InheritanceType inheritanceType) {
		if (inheritanceType != null) {
			switch (inheritanceType) {
				case ABSTRACT:
					return "A";
				case FINAL:
					return "F";
				case OVERRIDABLE:
					return "O";
			}
		}
		// Reached for a null argument or for any constant the switch does not list.
		return null;
	}

	public void setContainerName(final String containerName) {
		this._containerName = containerName;
	}

	public String getContainerName() {
		return _containerName;
	}

	@Override
	public String getCreatedVersion() {
		return _createdVersion;
	}

	/**
	 * @param createdVersion the createdVersion to set
	 */
	public void setCreatedVersion(String createdVersion) {
		_createdVersion = createdVersion;
	}

	@Override
	public String getLastUsedVersion() {
		return _lastUsedVersion;
	}

	/**
	 * @param lastUsedVersion the lastUsedVersion to set
	 */
	public void setLastUsedVersion(String lastUsedVersion) {
		_lastUsedVersion = lastUsedVersion;
	}
	
}
