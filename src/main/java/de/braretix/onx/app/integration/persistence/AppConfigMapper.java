/*
 * MyBatis mapper holding the SQL for four tables: core_app_config, external_app_config,
 * app_home_screen_position and app_placement. Both config reads join the position table, so only
 * active apps that have a position row come back, sorted by ascending position. Config writes use
 * INSERT ... ON CONFLICT(id) DO UPDATE, so one call both creates a row and fully overwrites an
 * existing one. Positions and placements use plain inserts, with separate deletes by app id or
 * tenant. An external app's clients set is stored as text through
 * ExternalAppSettingsClientTypeHandler in both directions.
 */
package de.braretix.onx.app.integration.persistence;

import de.braretix.onx.app.model.AppId;
import de.braretix.onx.app.model.AppPlacementType;
import de.braretix.onx.app.model.DBAppConfigPlacement;
import de.braretix.onx.app.model.DBCoreAppConfig;
import de.braretix.onx.app.model.DBExternalAppConfig;
import de.braretix.onx.app.model.ExternalAppConfigClient;
import de.braretix.onx.app.model.OpenUrlIn;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.permission.client.model.CoreApp;
import de.braretix.permission.client.model.Role;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;
import org.jspecify.annotations.Nullable;

@Mapper
public interface AppConfigMapper {
    /**
     * Rows map to DBCoreAppConfig through MyBatis automatic mapping; name_default is not selected,
     * and position comes from the joined table. Example: with active apps at positions 3 and 1,
     * the one at position 1 comes first, and an active app with no position row is not returned at
     * all.
     */
    @Select({"<script>",
            "SELECT a.id, a.tenant_id, a.app_color, a.home_screen_app_color, a.active, pos.position, a.app, a.icon_id, a.icon_default_url, a.name ",
            "FROM core_app_config a ",
            "JOIN app_home_screen_position pos ON a.id = pos.app_id ",
            "WHERE a.tenant_id=#{tenantId} AND a.active = 't' ",
            "ORDER BY pos.position ASC",
            "</script>"
    })
    @ResultType(DBCoreAppConfig.class)
    List<DBCoreAppConfig> getCoreAppConfigs(TenantId tenantId);

    /**
     * The union collects ids from both config tables. A match yields a row holding 1, which
     * becomes TRUE; no match yields no row and therefore null, which is why the return type is
     * nullable.
     */
    @Select({"<script>",
            "SELECT 1 FROM (SELECT id FROM core_app_config cac UNION ALL SELECT id FROM external_app_config eac) ",
            "apps WHERE id=#{appId}",
            "</script>"
    })
    @Nullable Boolean appExists(AppId appId);

    /**
     * Each Arg fills the next constructor parameter of DBExternalAppConfig from the named column,
     * and id = true marks id as the row's identity. The position value comes from the joined
     * position table, and clients is read from text into a set by the type handler.
     */
    @ConstructorArgs({
            // Reordering these entries changes which constructor parameter each column fills, so
            // the list has to follow the constructor's parameter order.
            @Arg(javaType = AppId.class, column = "id", id = true),
            @Arg(javaType = TenantId.class, column = "tenant_id"),
            @Arg(javaType = String.class, column = "name"),
            @Arg(javaType = String.class, column = "url"),
            @Arg(javaType = String.class, column = "home_screen_app_color"),
            @Arg(javaType = int.class, column = "position"),
            @Arg(javaType = OpenUrlIn.class, column = "open_url_in"),
            @Arg(javaType = boolean.class, column = "active"),
            @Arg(javaType = DriveDocumentId.class, column = "icon_id"),
            @Arg(javaType = String.class, column = "icon_default_url"),
            @Arg(javaType = Set.class, column = "clients", typeHandler = ExternalAppSettingsClientTypeHandler.class)
    })
    @Select({"<script>",
            "SELECT * FROM external_app_config a ",
            "JOIN app_home_screen_position pos ON a.id = pos.app_id ",
            "WHERE a.tenant_id=#{tenantId} AND a.active = 't' ",
            "ORDER BY pos.position ASC",
            "</script>"})
    @ResultType(DBExternalAppConfig.class)
    List<DBExternalAppConfig> getExternalAppConfigs(TenantId tenantId);

    /**
     * For a new id, all ten columns are inserted. For an existing id, every column except id is
     * replaced, including tenant_id, so this call can also move a row to another tenant. icon may
     * be null, which leaves icon_id empty.
     */
    @Insert({
            "INSERT INTO core_app_config (id, tenant_id, app, app_color, active, icon_id, icon_default_url, name, name_default, home_screen_app_color) ",
            "VALUES (#{id}, #{tenantId}, #{app}, #{appColor}, #{active}, #{icon}, #{iconDefaultUrl}, #{name}, #{nameDefault}, #{homeScreenAppColor}) ",
            "ON CONFLICT(id) DO UPDATE SET tenant_id = #{tenantId}, app = #{app}, app_color = #{appColor}, active = #{active}, icon_id = #{icon}, icon_default_url = #{iconDefaultUrl}, name = #{name}, name_default = #{nameDefault}, home_screen_app_color = #{homeScreenAppColor}"
    })
    void upsertCoreAppConfig(
            @Param("id") final AppId id,
            @Param("tenantId") final TenantId tenantId,
            @Param("app") final CoreApp app,
            @Param("appColor") final String appColor,
            @Param("homeScreenAppColor") final String homeScreenAppColor,
            @Param("active") final boolean active,
            @Param("icon") final @Nullable DriveDocumentId icon,
            @Param("iconDefaultUrl") final String iconDefaultUrl,
            @Param("name") final String name,
            @Param("nameDefault") final String nameDefault);

    /**
     * Uses the same insert-or-overwrite pattern as the core upsert. The clients set is written as
     * VARCHAR through the type handler in both the VALUES part and the UPDATE part, matching the
     * handler the read query uses so that stored text reads back as a set.
     */
    @Insert({
            "INSERT INTO external_app_config (id, tenant_id, name, url, home_screen_app_color, open_url_in, active, icon_id, icon_default_url, clients) ",
            "VALUES (#{id}, #{tenantId}, #{name}, #{url}, #{homeScreenAppColor}, #{openUrlIn}, #{active}, #{icon}, #{iconDefaultUrl}, ",
            "#{clients, typeHandler=de.braretix.onx.app.integration.persistence.ExternalAppSettingsClientTypeHandler, jdbcType=VARCHAR} ) ",
            "ON CONFLICT(id) DO UPDATE SET tenant_id = #{tenantId}, name = #{name}, url = #{url}, home_screen_app_color = #{homeScreenAppColor}, ",
            "open_url_in = #{openUrlIn}, active = #{active}, icon_id = #{icon}, icon_default_url = #{iconDefaultUrl}, ",
            "clients = #{clients, typeHandler=de.braretix.onx.app.integration.persistence.ExternalAppSettingsClientTypeHandler, jdbcType=VARCHAR}"})
    void upsertExternalAppConfig(
            @Param("id") final AppId id,
            @Param("tenantId") final TenantId tenantId,
            @Param("name") final String name,
            @Param("url") final String url,
            @Param("homeScreenAppColor") final String homeScreenAppColor,
            @Param("openUrlIn") final OpenUrlIn openUrlIn,
            @Param("active") final boolean active,
            @Param("icon") final @Nullable DriveDocumentId icon,
            @Param("iconDefaultUrl") final String iconDefaultUrl,
            @Param("clients") final Set<ExternalAppConfigClient> clients);

    /**
     * Removes only the config row itself; AppConfigDAO clears the app's placement and position
     * rows before calling this.
     */
    @Delete({
            "<script>",
            "DELETE FROM external_app_config WHERE id=#{id}",
            "</script>"})
    void deleteExternalAppConfig(@Param("id") final AppId id);

    /**
     * Removes only the core config row; its placements and position are deleted separately
     * beforehand by AppConfigDAO.
     */
    @Delete({
            "<script>",
            "DELETE FROM core_app_config WHERE id=#{id}",
            "</script>"})
    void deleteCoreAppConfig(@Param("id") final AppId id);

    /**
     * Removes every position row of one app, whatever its tenant.
     */
    @Delete({
            "<script>",
            "DELETE FROM app_home_screen_position WHERE app_id=#{id}",
            "</script>"})
    void deleteAppConfigPosition(@Param("id") final AppId id);

    /**
     * Clears a tenant's whole home-screen order so it can be rebuilt with saveAppConfigPosition.
     */
    @Delete({
            "<script>",
            "DELETE FROM app_home_screen_position WHERE tenant_id=#{tenantId}",
            "</script>"})
    void deleteAllAppConfigPositionsByTenant(@Param("tenantId") final TenantId tenantId);

    /**
     * A plain insert with no conflict handling, and position is a primitive int, so a value is
     * always bound.
     */
    @Insert({
            "<script>",
            "INSERT INTO app_home_screen_position (app_id, position, tenant_id) VALUES (#{id}, #{position}, #{tenantId})",
            "</script>"})
    void saveAppConfigPosition(@Param("id") final AppId id, @Param("position") int position,
                                     @Param("tenantId") final TenantId tenantId);

    /**
     * Deletes every placement of the app across all roles and types.
     */
    @Delete({
            "<script>",
            "DELETE FROM app_placement WHERE app_id=#{appId}",
            "</script>"
    })
    void deleteAllAppConfigPlacementsByAppId(@Param("appId") final AppId appId);

    /**
     * Adds a single placement row for one role and one placement type.
     */
    @Insert({
            "<script>",
            "INSERT INTO app_placement (app_id, role, type, tenant_id) VALUES (#{id}, #{role}, #{type}, #{tenantId})",
            "</script>"
    })
    void saveAppConfigPlacement(@Param("id") final AppId id, @Param("role") final Role role,
                                      @Param("type") final AppPlacementType type, @Param("tenantId") final TenantId tenantId);

    /**
     * The result is returned as a Set, so rows that are equal under DBAppConfigPlacement's equals
     * collapse into one.
     */
    @Select({
            "<script>",
            "SELECT a.app_id, a.role, a.type, a.tenant_id FROM app_placement a ",
            "WHERE a.tenant_id=#{tenantId}",
            "</script>"
    })
    @ResultType(DBAppConfigPlacement.class)
    Set<DBAppConfigPlacement> getAppConfigPlacementsForTenant(@Param("tenantId") final TenantId tenantId);
}
