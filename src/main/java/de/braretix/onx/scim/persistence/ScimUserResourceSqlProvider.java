package de.braretix.onx.scim.persistence;

import java.util.Map;

/**
 * Dynamic SQL for SCIM user resource searches.
 * <p>
 * Implements {@link #find(Map)} and {@link #count(Map)} (referenced via
 * {@link org.apache.ibatis.annotations.SelectProvider @SelectProvider} from
 * {@link ScimUserResourceMapper}) plus {@link #byProfileId(Map)} which selects
 * the row by {@code (tenant_id, profile_id)} with an optional {@code FOR UPDATE}
 * clause.
 */
public class ScimUserResourceSqlProvider {

    /**
     * Base {@code SELECT} prefix of the find queries, ending with {@code AND } so the operator
     * predicate can be appended.
     */
    private static final String SELECT_ALL = "SELECT id, tenant_id, profile_id, data, created_at, updated_at\n" +
        "FROM scim_user_resource\n" +
        "WHERE tenant_id = #{tenantId} AND  ";

    /**
     * Assembles the dynamic SQL for {@link ScimUserResourceMapper#find}. Appends the operator
     * predicate, then deterministic order (by SCIM property path or by
     * {@code (created_at, id)}), then optional {@code LIMIT} and {@code OFFSET}.
     */
    public String find(final Map<String, Object> params) {
        // SELECT_ALL ends with "AND  ", so the predicate follows directly. ALL yields "... AND
        // true".
        final StringBuilder sql = new StringBuilder(SELECT_ALL)
            .append(operator(params).predicate());

        // The default order must be stable to prevent duplicates/missed entries on paging.
        final String sortPath = (String) params.get("sortPath");
        // created_at can repeat, so id is added to make the order total.
        if (sortPath == null) {
            sql.append(" ORDER BY created_at, id");
        } else {
            // sortPath is bound as a parameter and split on '|'. For example, "name|familyName"
            // sorts by the text at data->'name'->>'familyName'. Rows without the property sort as
            // NULL, which PostgreSQL places last for ASC and first for DESC. id breaks ties.
            sql.append(" ORDER BY (data #>> string_to_array(#{sortPath}, '|')) ")
                .append(Boolean.TRUE.equals(params.get("ascending")) ? "ASC" : "DESC")
                .append(", id");
        }

        // Each clause is optional on its own. An offset without a limit skips rows and returns the
        // rest.
        if (params.get("limit") != null) {
            sql.append(" LIMIT #{limit}");
        }
        if (params.get("offset") != null) {
            sql.append(" OFFSET #{offset}");
        }

        return sql.toString();
    }

    /**
     * Assembles the dynamic SQL for {@link ScimUserResourceMapper#count}. Uses the same operator
     * predicate as {@link #find} so query and count filter identically.
     */
    public String count(final Map<String, Object> params) {
        // Same tenant filter and predicate as find, but without ORDER BY or paging, so the count
        // is the full match total.
        return "SELECT count(*)\n" +
            "FROM scim_user_resource\n" +
            "WHERE tenant_id = #{tenantId} AND  " +
            operator(params).predicate();
    }

    /**
     * Assembles the dynamic SQL for {@link ScimUserResourceMapper#selectByProfileId}. Adds a
     * {@code FOR UPDATE} row lock when {@code forUpdate} is {@code true}.
     */
    public String byProfileId(final Map<String, Object> params) {
        // The text block ends without a newline, so " FOR UPDATE" is appended to the WHERE line.
        final String sql = """
            SELECT id, tenant_id, profile_id, data, created_at, updated_at
            FROM scim_user_resource
            WHERE tenant_id = #{tenantId} AND profile_id = #{profileId}""";
        // FOR UPDATE holds the row lock until the transaction ends. Only findByProfileIdForUpdate
        // bounds the wait, via setLockTimeout.
        return Boolean.TRUE.equals(params.get("forUpdate")) ? sql + " FOR UPDATE" : sql;
    }

    /**
     * A missing or null operator means no filter. A value of another type fails with
     * ClassCastException.
     */
    private static ScimFilterOperator operator(final Map<String, Object> params) {
        final Object operator = params.get("operator");
        return operator == null ? ScimFilterOperator.ALL : (ScimFilterOperator) operator;
    }
}
