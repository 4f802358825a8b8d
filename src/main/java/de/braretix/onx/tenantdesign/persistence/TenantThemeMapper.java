/*
 * TenantThemeMapper is the MyBatis mapper for the tenant_theme table. The read builds
 * TenantThemeAttribute objects through its constructor from three columns. The write is a dynamic
 * script that chooses a Postgres or Oracle upsert from the configured database id. Both keep at
 * most one value per tenant and attribute pair.
 */
package de.braretix.onx.tenantdesign.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenantdesign.model.TenantThemeAttribute;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

@Mapper
@ParametersAreNonnullByDefault
public interface TenantThemeMapper {

    /**
     * Returns every row for the tenant, or an empty list if there are none. The query has no ORDER
     * BY, so the list order is not set by the statement.
     */
    @Select({
        "<script>",
        "SELECT tenant_id, theme_attribute, theme_value FROM tenant_theme WHERE tenant_id=#{tenantId}",
        "</script>"
    })
    @ResultType(TenantThemeAttribute.class)
    @ConstructorArgs({
                         // The Arg entries map by position onto the constructor (TenantId, String,
                         // String). Reordering either the entries or the constructor parameters
                         // breaks the mapping.
                         @Arg(column = "tenant_id",
                              javaType = TenantId.class,
                              id = true),
                         @Arg(column = "theme_attribute",
                              javaType = String.class),
                         @Arg(column = "theme_value",
                              javaType = String.class)
                     })
    List<TenantThemeAttribute> getTenantThemeAttributes(@Param("tenantId") TenantId tenantId);

    /**
     * Only the branch whose test matches _databaseId is emitted. Postgres uses ON CONFLICT on
     * (tenant_id, theme_attribute), which needs a unique constraint on that pair. Oracle uses
     * MERGE from a one-row select on dual matched on the same pair. For example, upserting ("t1",
     * "logoSize", "M") and then ("t1", "logoSize", "L") leaves one row with value "L".
     */
    @Insert({
        "<script>",

        // if Postgres is set as driver:
        "<if test=\"_databaseId == 'POSTGRES'\">",
        "INSERT INTO tenant_theme (tenant_id, theme_attribute, theme_value) VALUES( #{tenantId}, #{themeAttribute}, #{themeValue} ) ",
        "ON CONFLICT(tenant_id, theme_attribute) DO UPDATE SET theme_value = #{themeValue}",
        "</if>",

        // if Oracle is set as driver:
        "<if test=\"_databaseId == 'ORACLE'\">",
        "MERGE INTO tenant_theme a ",
        "USING (SELECT #{tenantId} as tenantId, #{themeAttribute} as theme_attribute from dual) s ON (s.tenantId = a.tenant_id AND s.theme_attribute = a.theme_attribute)" +
        "WHEN MATCHED THEN UPDATE SET theme_value = #{themeValue}" +
        "WHEN NOT MATCHED THEN INSERT (tenant_id, theme_attribute, theme_value) VALUES( #{tenantId}, #{themeAttribute}, #{themeValue})",
        "</if>",

        "</script>"
    })
    void upsertTenantThemeAttribute(@Param("tenantId") TenantId tenantId, @Param("themeAttribute") String themeAttribute, @Param("themeValue") String themeValue);

}
