/*
 * Fixed set of profile validation failures, each bound to a string code that getCode returns for
 * callers to report.
 */
package de.braretix.onx.profile.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum ProfileValidationErrorCode {

	IMAGE_TYPE_INVALID("imageTypeInvalid"),
	IMAGE_SIZE_TOO_LARGE("imageSizeTooLarge"),
	IMAGE_DIMESIONS_TOO_LARGE("imageDimensionsTooLarge"),
	NAME_REQUIRED("nameRequired"),
	NAME_INVALID("nameInvalid"),
	ROLE_INVALID("roleInvalid"),
	VALUES_CONFIG_NOT_ALLOWED("valuesConfigNotAllowed"),
	VALUES_CONFIG_REQUIRED("valuesConfigRequired"),
	VALUE_CONFIG_INVALID("valueConfigInvalid"),
	DUPLICATED_DEFINITON_OF_VALUES("duplicatedDefinitionOfValues"),
	DUPLICATED_DEFINITON_OF_PERIOD_ATTRIBUTE("duplicatedDefinitionPeriodAttribute"),
	MAX_LENGTH_CONFIG_INVALID("maxLengthConfigInvalid"),
	MAX_LENGTH_CONFIG_NOT_ALLOWED("maxLengthConfigNotAllowed"),
	CHRONOLOGY_PERIOD_NEEDS_TO_BE_REQUIRED("chronologyPeriodNeedsToBeRequired"),

	SECTION_NAME_IN_USE("sectionNameInUse"),
	SECTION_NEEDS_ATTRIBUTES("sectionNeedsAttributes"),
	ATTRIBUTE_NAME_IN_USE("attributeNameInUse"),
	READONLY_REQUIRED_ATTRIBUTE_NOT_ALLOWED("readonlyRequiredAttributeNotAllowed"),
	ATTRIBUTE_MUST_BE_READONLY("attributeMustBeReadonly"),
	ATTRIBUTE_MUST_NOT_BE_SEARCHABLE("attributeMustNotBeSearchable"),
	EMPTY_BLOCK_NOT_ALLOWED("emptyBlockNotAllowed"),
	VALUE_TOO_LONG("valueTooLong"),
	VALUE_INVALID("valueInvalid"),
	VALUE_REQUIRED("ValueRequired"),
	FROM_DATE_AFTER_TO_DATE("fromDateAfterToDate"),
	MULTI_VALUES_NOT_ALLOWED("multiValuesNotAllowed"),

	ATTRIBUTE_NOT_EXISTS("attributeNotExists"),
	SECTION_NOT_EXISTS("sectionNotExists"),

	TOO_MANY_SECTION_BLOCKS("tooManySectionBlocks"),

	INVALID_TREE_PARENT("invalidTreeParent"),
	INVALID_TREE_NODE("invalidTreeNode");

	/**
	 * The reported code is set once per constant and need not mirror the constant's name, e.g.
	 * DUPLICATED_DEFINITON_OF_PERIOD_ATTRIBUTE reports duplicatedDefinitionPeriodAttribute.
	 */
	private final String _code;

	/**
	 * Enum constructors are implicitly private; each constant above passes its code string here
	 * once, during class initialization.
	 */
	private ProfileValidationErrorCode(final String code) {
		this._code = code;
	}

	@Nonnull
	public String getCode() {
		return _code;
	}
}
