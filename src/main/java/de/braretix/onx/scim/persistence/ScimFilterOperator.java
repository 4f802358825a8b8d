package de.braretix.onx.scim.persistence;

/**
 * Each constant is a SQL predicate on the jsonb column data. #{propertyPath} is split on '|' into
 * a text array for #>>, so "name|givenName" reads the text at data->'name'->>'givenName'. The
 * string operators compare lower-cased; the ordering operators compare raw text.
 */
public enum ScimFilterOperator {

    /**
     * Case-insensitive string equality
     */
    EQUALS("lower(data #>> string_to_array(#{propertyPath}, '|')) = lower(#{propertyValue})"),

    /**
     * Case-insensitive string non equality
     */
    NOT_EQUALS("lower(data #>> string_to_array(#{propertyPath}, '|')) != lower(#{propertyValue})"),

    /**
     * Substring search
     */
    CONTAINS("position(lower(#{propertyValue}) in lower(data #>> string_to_array(#{propertyPath}, '|'))) > 0"),

    /**
     * Prefix search
     */
    STARTS_WITH("starts_with(lower(data #>> string_to_array(#{propertyPath}, '|')), lower(#{propertyValue}))"),

    /**
     * Suffix search
     */
    ENDS_WITH("right(lower(data #>> string_to_array(#{propertyPath}, '|')), length(#{propertyValue})) = " +
        "lower(#{propertyValue})"),

    /**
     * Property presence check
     */
    PRESENT("(data #>> string_to_array(#{propertyPath}, '|')) IS NOT NULL"),

    /**
     * Text comparison of the property value
     */
    LESS_THAN("(data #>> string_to_array(#{propertyPath}, '|')) < #{propertyValue}"),

    /**
     * Text comparison of the property value
     */
    LESS_OR_EQUAL("(data #>> string_to_array(#{propertyPath}, '|')) <= #{propertyValue}"),

    /**
     * Text comparison of the property value
     */
    GREATER_THAN("(data #>> string_to_array(#{propertyPath}, '|')) > #{propertyValue}"),

    /**
     * Text comparison of the property value
     */
    GREATER_OR_EQUAL("(data #>> string_to_array(#{propertyPath}, '|')) >= #{propertyValue}"),

    /**
     * Always true filter
     */
    ALL("true");

    /**
     * Holds MyBatis #{...} placeholders, so paths and values are bound as parameters rather than
     * inlined.
     */
    private final String _predicate;

    ScimFilterOperator(final String predicate) {
        _predicate = predicate;
    }

    /**
     * Appended directly after "AND" by ScimUserResourceSqlProvider, for both find and count.
     */
    String predicate() {
        return _predicate;
    }
}
