/*
 * Holds the SQL, as MyBatis annotations, for four tables: core and external app configs, home
 * screen positions and placements. The two config reads join each config with its position row,
 * keep only the tenant's active rows and sort by position. Config writes are upserts keyed on id
 * through an ON CONFLICT clause, while positions and placements are plain inserts and deletes by
 * app id or tenant. The external app clients set travels as one VARCHAR column, converted by
 * AdaExternalAppSettingsClientTypeHandler on both read and write.
 */
package de.braretix.onx.ada.integration.persistence;

import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.ada.model.AppPlacementType;
import de.braretix.onx.ada.model.DBAdaAppConfigPlacement;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.ada.model.DBAdaExternalAppConfig;
import de.braretix.onx.ada.model.OpenUrlIn;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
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

/**
 * Mapper for everything related to app settings.
 *
 */
@Mapper
public interface AdaAppConfigMapper {

  /**
   * The inner join drops configs that have no position row, and active is compared with the
   * literal 't'; rows come back in ascending position, which the DAO keeps.
   */
  @Select({"<script>",
           "SELECT a.id, a.tenant_id, a.app_color, a.home_screen_app_color, a.active, pos.position, a.app, a.icon_id, a.icon_default_url, a.name ",
           "FROM core_app_config a JOIN app_home_screen_position pos ON a.id = pos.app_id "
           + "WHERE a.tenant_id=#{tenantId} AND a.active = 't' ORDER BY pos.position ASC",
           "</script>"})
  @ResultType(DBAdaCoreAppConfig.class)
  List<DBAdaCoreAppConfig> getAdaCoreAppConfigs(final TenantId tenantId);

  /**
   * UNION ALL stacks ids from both config tables, so one query answers for either kind of app;
   * when no row matches, the Boolean result is null, hence the nullable annotation.
   */
  @Select({"<script>",
           "SELECT 1 FROM (SELECT id FROM core_app_config cac UNION ALL SELECT id FROM external_app_config eac) apps WHERE id=#{appId}",
           "</script>"})
  @Nullable
  Boolean appExists(AdaAppId appId);

  /**
   * Rows are built through the DBAdaExternalAppConfig constructor, so these entries must keep the
   * order and types of its parameters; position comes from the joined position table and clients
   * is parsed by the type handler.
   */
  @ConstructorArgs({
      // Marks id as the column that identifies a result row.
      @Arg(javaType = AdaAppId.class, column = "id", id = true),
      @Arg(javaType = TenantId.class, column = "tenant_id"),
      @Arg(javaType = String.class, column = "name"),
      @Arg(javaType = String.class, column = "url"),
      @Arg(javaType = String.class, column = "home_screen_app_color"),
      @Arg(javaType = int.class, column = "position"),
      @Arg(javaType = OpenUrlIn.class, column = "open_url_in"),
      @Arg(javaType = boolean.class, column = "active"),
      @Arg(javaType = DriveDocumentId.class, column = "icon_id"),
      @Arg(javaType = String.class, column = "icon_default_url"),
      @Arg(
          javaType = Set.class,
          column = "clients",
          typeHandler = AdaExternalAppSettingsClientTypeHandler.class)
  })
  @Select(value = {"<script>",
                   "SELECT * FROM external_app_config a "
                   + "JOIN app_home_screen_position pos ON a.id = pos.app_id "
                   + "WHERE a.tenant_id=#{tenantId} AND a.active = 't' ORDER BY pos.position ASC",
                   "</script>"})
  @ResultType(DBAdaExternalAppConfig.class)
  List<DBAdaExternalAppConfig> getAdaExternalAppConfigs(final TenantId tenantId);

  /**
   * On a repeated id every column is overwritten, tenant_id included, so an upsert can move a
   * config to another tenant. Placeholders bind by Param name, while Java callers must pass
   * arguments in the method's order below.
   */
  @Insert(
      {
          "INSERT INTO core_app_config (id, tenant_id, app, app_color, active, icon_id, icon_default_url, name, name_default, home_screen_app_color) VALUES (#{id}, #{tenantId}, #{app}, #{appColor}, #{active}, #{icon}, #{iconDefaultUrl}, #{name}, #{nameDefault}, #{homeScreenAppColor}) ",
          "ON CONFLICT(id) DO UPDATE SET tenant_id = #{tenantId}, app = #{app}, app_color = #{appColor}, active = #{active}, icon_id = #{icon}, icon_default_url = #{iconDefaultUrl}, name = #{name}, name_default = #{nameDefault}, home_screen_app_color = #{homeScreenAppColor}"
      })
  void upsertCoreAppConfig(
      @Param("id") final AdaAppId id,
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
   * The clients set is bound twice, for insert and for update, each time through the same type
   * handler; the explicit VARCHAR jdbcType gives MyBatis the column type when the bound value is
   * null.
   */
  @Insert(
      {
          "INSERT INTO external_app_config (id, tenant_id, name, url, home_screen_app_color, open_url_in, active, icon_id, icon_default_url, clients) ",
          "VALUES (#{id}, #{tenantId}, #{name}, #{url}, #{homeScreenAppColor}, #{openUrlIn}, #{active}, #{icon}, #{iconDefaultUrl}, ",
          "#{clients, typeHandler=de.braretix.onx.ada.integration.persistence.AdaExternalAppSettingsClientTypeHandler, ",
          "jdbcType=VARCHAR} ) ",
          "ON CONFLICT(id) DO UPDATE SET tenant_id = #{tenantId}, name = #{name}, url = #{url}, "
          + "home_screen_app_color = #{homeScreenAppColor}, open_url_in = #{openUrlIn}, active = #{active}, icon_id = #{icon}, icon_default_url = #{iconDefaultUrl}, ",
          "clients = #{clients, typeHandler=de.braretix.onx.ada.integration.persistence.AdaExternalAppSettingsClientTypeHandler, ",
          "jdbcType=VARCHAR}"
      })
  void upsertExternalAppConfig(
      @Param("id") final AdaAppId id,
      @Param("tenantId") final TenantId tenantId,
      @Param("name") final String name,
      @Param("url") final String url,
      @Param("homeScreenAppColor") final String homeScreenAppColor,
      @Param("openUrlIn") final OpenUrlIn openUrlIn,
      @Param("active") final boolean active,
      @Param("icon") final @Nullable DriveDocumentId icon,
      @Param("iconDefaultUrl") final String iconDefaultUrl,
      @Param("clients") final Set<AdaExternalAppConfigClient> clients);

  /**
   * Removes only the config row; the DAO deletes placements and positions for the id before
   * calling this.
   */
  @Delete({"<script>", "DELETE FROM external_app_config WHERE id=#{id}", "</script>"})
  void deleteExternalAppConfig(@Param("id") final AdaAppId id);

  @Delete({"<script>", "DELETE FROM core_app_config WHERE id=#{id}", "</script>"})
  void deleteCoreAppConfig(@Param("id") final AdaAppId id);

  /**
   * Removes the position of one app regardless of tenant.
   */
  @Delete({"<script>", "DELETE FROM app_home_screen_position WHERE app_id=#{id}", "</script>"})
  void deleteAppConfigPosition(@Param("id") final AdaAppId id);

  /**
   * Clears a tenant's whole home screen order so saveAppConfigPosition can write it afresh.
   */
  @Delete(
      {
          "<script>",
          "DELETE FROM app_home_screen_position WHERE tenant_id=#{tenantId}",
          "</script>"
      })
  void deleteAllAppConfigPositionsByTenant(@Param("tenantId") final TenantId tenantId);

  /**
   * No conflict clause, so an existing position row for the app is not replaced;
   * deleteAppConfigPosition or deleteAllAppConfigPositionsByTenant clears it.
   */
  @Insert(
      {
          "<script>",
          "INSERT INTO app_home_screen_position (app_id, position, tenant_id) VALUES (#{id}, #{position}, #{tenantId})",
          "</script>"
      })
  void saveAppConfigPosition(
      @Param("id") final AdaAppId id,
      @Param("position") int position,
      @Param("tenantId") final TenantId tenantId);

  /**
   * Removes every placement of the app, whatever its role, type or tenant.
   */
  @Delete({
              "<script>",
              "DELETE FROM app_placement WHERE app_id=#{appId}",
              "</script>"
          })
  void deleteAllAppConfigPlacementsByAppId(@Param("appId") final AdaAppId appId);

  /**
   * Writes one placement row for a role and placement type; there is no conflict clause.
   */
  @Insert(
      {
          "<script>",
          "INSERT INTO app_placement (app_id, role, type, tenant_id) VALUES (#{id}, #{role}, #{type}, #{tenantId})",
          "</script>"
      })
  void saveAppConfigPlacement(
      @Param("id") final AdaAppId id,
      @Param("role") final Role role,
      @Param("type") final AppPlacementType type,
      @Param("tenantId") final TenantId tenantId);

  /**
   * Returns all placements of the tenant, for every app, collected into a Set.
   */
  @Select(
      {
          "<script>",
          "SELECT a.app_id, a.role, a.type, a.tenant_id FROM app_placement a WHERE a.tenant_id=#{tenantId}",
          "</script>"
      })
  @ResultType(DBAdaAppConfigPlacement.class)
  Set<DBAdaAppConfigPlacement> getAppConfigPlacementsForTenant(@Param("tenantId") final TenantId tenantId);
}
