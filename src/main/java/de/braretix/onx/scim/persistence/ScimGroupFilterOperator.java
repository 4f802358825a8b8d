package de.braretix.onx.scim.persistence;

import com.unboundid.scim2.common.exceptions.NotImplementedException;
import com.unboundid.scim2.common.filters.Filter;

/**
 * SCIM filter operators applied to a group's {@code name} column.
 *
 * <p>Used by {@link ScimGroupSqlProvider} to build {@code WHERE name <op> #{name}}
 * clauses for find/count queries. Derived from a SCIM {@link Filter} via {@link #of(Filter)}.</p>
 */
public enum ScimGroupFilterOperator {

    /**
     * Case-insensitive string equality: {@code lower(name) = lower(#{name})}
     */
    EQUALS("lower(name) = lower(#{name})"),

    /**
     * Case-insensitive string non equality: {@code lower(name) <> lower(#{name})}
     */
    NOT_EQUALS("lower(name) <> lower(#{name})"),

    /**
     * Substring search: {@code position(lower(#{name}) in lower(name)) > 0}
     */
    CONTAINS("position(lower(#{name}) in lower(name)) > 0"),

    /**
     * Prefix search: {@code starts_with(lower(name), lower(#{name}))}
     */
    STARTS_WITH("starts_with(lower(name), lower(#{name}))"),

    /**
     * Suffix search: {@code right(lower(name), length(#{name})) = lower(#{name})}
     */
    ENDS_WITH("right(lower(name), length(#{name})) = lower(#{name})"),

    /**
     * String comparison: {@code name < #{name}}
     */
    LESS_THAN("name < #{name}"),

    /**
     * String comparison: {@code name <= #{name}}
     */
    LESS_OR_EQUAL("name <= #{name}"),

    /**
     * String comparison: {@code name > #{name}}
     */
    GREATER_THAN("name > #{name}"),

    /**
     * String comparison: {@code name >= #{name}}
     */
    GREATER_OR_EQUAL("name >= #{name}"),

    /**
     * Presence check: {@code name IS NOT NULL}.
     */
    PRESENT("name IS NOT NULL"),

    /**
     * Always true filter: {@code true}
     */
    ALL("true");

    private final String _predicate;

    ScimGroupFilterOperator(final String predicate) {
        _predicate = predicate;
    }

    /**
     * Appended after "AND" by ScimGroupSqlProvider; #{name} is the only placeholder any constant
     * uses.
     */
    String predicate() {
        return _predicate;
    }

    /**
     * Whether this operator references the {@code #{name}} placeholder (and therefore requires
     * {@code name} to be non-null). {@link #PRESENT} and {@link #ALL} do not.
     */
    public boolean needsName() {
        // When this is true, a null name makes the predicate NULL under SQL rules, so no row
        // matches.
        return this != PRESENT && this != ALL;
    }

    /**
     * Maps SCIM filter types one to one. ALL has no SCIM counterpart and is never returned here;
     * callers pass null or ALL for "no filter".
     */
    public static ScimGroupFilterOperator of(final Filter filter) throws NotImplementedException {
        return switch (filter.getFilterType()) {
            case EQUAL -> EQUALS;
            case NOT_EQUAL -> NOT_EQUALS;
            case CONTAINS -> CONTAINS;
            case STARTS_WITH -> STARTS_WITH;
            case ENDS_WITH -> ENDS_WITH;
            case LESS_THAN -> LESS_THAN;
            case LESS_OR_EQUAL -> LESS_OR_EQUAL;
            case GREATER_THAN -> GREATER_THAN;
            case GREATER_OR_EQUAL -> GREATER_OR_EQUAL;
            case PRESENT -> PRESENT;
            // Every other filter type lands here, logical combinations included.
            default -> throw new NotImplementedException("Filter type " + filter.getFilterType() + " is not supported");
        };
    }
}
