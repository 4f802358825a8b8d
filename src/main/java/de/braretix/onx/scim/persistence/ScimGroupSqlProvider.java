package de.braretix.onx.scim.persistence;

import java.util.Map;

/**
 * Dynamic SQL for SCIM group searches on the table {@code user_group}.
 * <p>
 * Implements {@link #find(Map)} and {@link #count(Map)}. See also {@link ScimGroupMapper#find}
 * and {@link ScimGroupMapper#count}.
 */
public class ScimGroupSqlProvider {

    /**
     * Base {@code SELECT} for SCIM group reads, ending with {@code AND } so the operator
     * predicate can be appended.
     */
    private static final String SELECT_COLUMNS =
        "SELECT id, name, tenant_id, is_all_tenant_users_group FROM user_group WHERE tenant_id = #{tenantId} AND ";

    public String find(final Map<String, Object> params) {
        final StringBuilder sql = new StringBuilder(SELECT_COLUMNS)
            .append(operator(params).predicate());

        // The default order must be stable to prevent duplicates/missed entries on paging.
        final String sortPath = (String) params.get("sortPath");
        // Any non-null sortPath sorts by name, and its value is not read. For example,
        // ascending=false gives " ORDER BY name DESC, id". The trailing id breaks ties between
        // equal names so paging stays stable.
        sql.append(sortPath == null
            ? " ORDER BY id"
            : " ORDER BY name " + (Boolean.TRUE.equals(params.get("ascending")) ? "ASC" : "DESC") + ", id");

        // Limit and offset are added independently and bound as parameters, so an offset without a
        // limit is valid.
        if (params.get("limit") != null) {
            sql.append(" LIMIT #{limit}");
        }
        if (params.get("offset") != null) {
            sql.append(" OFFSET #{offset}");
        }

        return sql.toString();
    }

    /**
     * Uses the same predicate as find, without ORDER BY or paging, so the total matches every row
     * find could page through.
     */
    public String count(final Map<String, Object> params) {
        return "SELECT count(*) FROM user_group WHERE tenant_id = #{tenantId} AND " +
            operator(params).predicate();
    }

    /**
     * A missing or null operator means no filter. A value of another type fails with
     * ClassCastException.
     */
    private static ScimGroupFilterOperator operator(final Map<String, Object> params) {
        final Object operator = params.get("operator");
        return operator == null ? ScimGroupFilterOperator.ALL : (ScimGroupFilterOperator) operator;
    }
}
