/*
 * MyBatis mapper over three tables: one config row per tenant in newszoom_config, sections in
 * newszoom_section, and section-to-channel links in newszoom_section_channel. Reads build model
 * objects through positional constructor arguments, and writes are plain or dynamic SQL that picks
 * Oracle or Postgres syntax through _databaseId. The mapper keeps no state. Replacing a section's
 * channels takes removeChannelsFromSection followed by one addChannelToSection per channel,
 * because no statement here writes a whole set at once.
 */
package de.braretix.onx.newszoom.integration.persistence.mapper;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.news.migration.newscover.NewsZoomSettingsMigration;
import de.braretix.onx.newszoom.integration.persistence.model.NewsZoomSection;
import de.braretix.onx.newszoom.integration.persistence.model.NewsZoomSettings;
import de.braretix.onx.newszoom.shared.model.OpenOn;
import de.braretix.onx.newszoom.shared.model.SectionId;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.ResultHandler;

@Mapper
@ParametersAreNonnullByDefault
public interface NewsZoomSettingsMapper {

  @Select({
      "SELECT cycle_automatically, open_on, cycle_delay_in_seconds",
      "FROM newszoom_config",
      "WHERE tenant_id = #{tenantId}",
  })
  @CheckForNull
  @ConstructorArgs(
      {
          @Arg(column = "cycle_automatically", javaType = boolean.class),
          @Arg(column = "open_on", javaType = OpenOn.class),
          @Arg(column = "cycle_delay_in_seconds", javaType = int.class),
      }
  )
  @ResultType(NewsZoomSettings.class)
  NewsZoomSettings getNewsZoomSettings(@Param("tenantId") final TenantId forTenant);

  /**
   * Reads every tenant's row with no filter. tenant_id is passed as the first constructor
   * argument, so each NewsZoomSettingsMigration carries its own tenant.
   */
  @Select({
      "SELECT tenant_id, cycle_automatically, open_on, cycle_delay_in_seconds",
      "FROM newszoom_config",
  })
  @ConstructorArgs(
      {
          @Arg(column = "tenant_id", javaType = TenantId.class),
          @Arg(column = "cycle_automatically", javaType = boolean.class),
          @Arg(column = "open_on", javaType = OpenOn.class),
          @Arg(column = "cycle_delay_in_seconds", javaType = int.class),
      }
  )
  @ResultType(NewsZoomSettingsMigration.class)
  Set<NewsZoomSettingsMigration> getAllNewsZoomSettings();

  /**
   * Upsert keyed on tenant_id. Oracle uses MERGE against the one-row DUAL source, so the ON clause
   * decides between UPDATE and INSERT. Postgres inserts and falls back to DO UPDATE when the
   * newszoom_config_pkey constraint conflicts.
   */
  @Update({
      "<script>",
      "<if test=\"_databaseId == 'ORACLE'\">",
      "MERGE INTO newszoom_config c",
      "USING (SELECT 1 FROM DUAL) d",
      "ON ( c.tenant_id = #{tenantId})",
      "WHEN MATCHED THEN",
      " UPDATE SET cycle_automatically = #{cycleAutomatically}, open_on = #{openOn}, cycle_delay_in_seconds = #{cycleDelayInSeconds}",
      "WHEN NOT MATCHED THEN",
      "  INSERT (tenant_id, cycle_automatically, open_on, cycle_delay_in_seconds)",
      "  VALUES (#{tenantId}, #{cycleAutomatically}, #{openOn}, #{cycleDelayInSeconds})",
      "</if>",
      "<if test=\"_databaseId == 'POSTGRES'\">",
      "INSERT INTO newszoom_config (tenant_id, cycle_automatically, open_on, cycle_delay_in_seconds)",
      "VALUES (#{tenantId}, #{cycleAutomatically}, #{openOn}, #{cycleDelayInSeconds})",
      "ON CONFLICT ON CONSTRAINT newszoom_config_pkey",
      "DO UPDATE SET cycle_automatically = #{cycleAutomatically}, open_on = #{openOn}, cycle_delay_in_seconds = #{cycleDelayInSeconds}",
      "</if>",
      "</script>",
  })
  void updateNewsZoomSettings(
      @Param("tenantId") final TenantId forTenant,
      @Param("cycleAutomatically") final boolean cycleAutomatically,
      @Param("openOn") final OpenOn openOn,
      @Param("cycleDelayInSeconds") final int cycleDelay
  );

  @Select({
      "SELECT id, tenant_id, name, order_index, show_only_pinned",
      "FROM newszoom_section",
      "WHERE tenant_id=#{tenantId}"
  })
  @ConstructorArgs(
      {
          // The argument order differs from the SELECT column order: show_only_pinned comes before
          // order_index to match the constructor. id=true marks the column MyBatis uses to tell
          // rows apart.
          @Arg(column = "id", javaType = SectionId.class, id = true),
          @Arg(column = "tenant_id", javaType = TenantId.class),
          @Arg(column = "name", javaType = String.class),
          @Arg(column = "show_only_pinned", javaType = boolean.class),
          @Arg(column = "order_index", javaType = int.class),
      }
  )
  @Nonnull
  Set<NewsZoomSection> getNewsZoomSections(@Param("tenantId") final TenantId tenantId);

  @Select({
      "<script>",
      "SELECT section_id, channel_id",
      "FROM newszoom_section_channel",
      "WHERE section_id IN (<foreach collection='ids' item='i' separator=','>#{i}</foreach>)",
      "</script>",
  })
  @Results({
      // Each link row is handed to the handler as a map whose "key" entry holds the SectionId and
      // whose "value" entry holds the ItemId. The foreach gives each id its own placeholder, so
      // two ids produce IN (?,?).
      @Result(
          column = "section_id",
          property = "key",
          javaType = SectionId.class
      ),
      @Result(
          column = "channel_id",
          property = "value",
          javaType = ItemId.class
      )
  })
  @ResultType(Map.class)
  void getChannelsForSections(ResultHandler<Map<String, Object>> handler, @Param("ids") List<SectionId> ids);

  /**
   * Filtering by tenant_id as well as id means a section id that belongs to another tenant matches
   * zero rows and changes nothing, without raising an error.
   */
  @Update({
      "UPDATE newszoom_section",
      "SET name =#{name},",
      "show_only_pinned =#{showOnlyPinned},",
      "order_index=#{order}",
      "WHERE id=#{sectionId}",
      "AND tenant_id=#{tenantId}",
  })
  void updateSection(
      @Param("sectionId") final SectionId sectionId,
      @Param("tenantId") final TenantId tenantId,
      @Param("name") final String name,
      @Param("showOnlyPinned") final boolean showOnlyPinned,
      @Param("order") final int order);

  /**
   * The caller supplies the section id; no key is generated by this insert.
   */
  @Insert({
      "INSERT INTO newszoom_section (id, tenant_id, name, show_only_pinned, order_index) ",
      "VALUES (#{sectionId}, #{tenantId}, #{name}, #{showOnlyPinned}, #{order})",
  })
  void addSection(
      @Param("sectionId") final SectionId sectionId,
      @Param("tenantId") final TenantId tenantId,
      @Param("name") final String name,
      @Param("showOnlyPinned") final boolean showOnlyPinned,
      @Param("order") final int order);

  /**
   * The NOT EXISTS guard inserts the pair only when it is absent, so calling this twice with the
   * same section and channel leaves one row. Oracle needs FROM dual for a SELECT without a table.
   */
  @Insert({
      "<script>",
      "INSERT INTO newszoom_section_channel(section_id, channel_id)", // Use #{} to avoid SQLInjection
      " SELECT #{sectionId}, #{channelId}",
      "   <if test=\"_databaseId == 'ORACLE'\">FROM dual</if>",
      "   WHERE NOT EXISTS (",
      "       SELECT 1 FROM newszoom_section_channel WHERE section_id = #{sectionId} and channel_id = #{channelId})",
      "</script>",
  })
  void addChannelToSection(@Param("sectionId") final SectionId sectionId, @Param("channelId") final ItemId channelId);

  /**
   * Deletes every link of the section, with no tenant check.
   */
  @Delete("DELETE FROM newszoom_section_channel WHERE section_id = #{sectionId}")
  void removeChannelsFromSection(@Param("sectionId") final SectionId sectionId);

  /**
   * Ids that belong to another tenant are skipped silently. This statement touches only
   * newszoom_section, so it does not remove any channel links itself.
   */
  @Delete({
      "<script>",
      "DELETE FROM newszoom_section",
      "WHERE id IN (<foreach collection='ids' item='i' separator=','>#{i}</foreach>)",
      " AND tenant_id=#{tenantId}",
      "</script>",
  })
  void deleteSections(
      @Param("ids") final List<SectionId> ids,
      @Param("tenantId") final TenantId tenantId
  );
}
