/*
 * MyBatis mapper for the tracking_settings table, keyed by tenant_id, which TrackingService uses
 * to read, upsert and delete a tenant's tracking settings.
 */
package de.braretix.onx.tracking.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tracking.model.TrackingSettings;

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
public interface TrackingSettingsMapper {
    /**
     * ON CONFLICT(tenant_id) needs a unique constraint on tenant_id; the first call inserts, later
     * calls overwrite all three columns, so a null URL or site id clears the stored value. The
     * settings.* placeholders are read from the TrackingSettings properties.
     */
    @Insert(" INSERT INTO tracking_settings (tenant_id, matomo_url, matomo_site_id, cookie_banner_enabled) " +
        " VALUES " +
        " (#{tenantId}, #{settings.matomoUrl}, #{settings.matomoSiteId}, #{settings.cookieBannerEnabled}) " +
        " ON CONFLICT(tenant_id) DO UPDATE " +
        " SET " +
        " matomo_url = #{settings.matomoUrl}, " +
        " matomo_site_id = #{settings.matomoSiteId}, " +
        " cookie_banner_enabled = #{settings.cookieBannerEnabled} ")
    void upsertSettings(@Param("tenantId") final TenantId tenantId, @Param("settings") final TrackingSettings trackingSettings);

    /**
     * Columns map to constructor parameters by position, so this order must match the
     * TrackingSettings constructor; when no row matches, null is returned.
     */
    @ConstructorArgs(value = {
        @Arg(javaType = String.class, column = "matomo_url"),
        @Arg(javaType = String.class, column = "matomo_site_id"),
        @Arg(javaType = boolean.class, column = "cookie_banner_enabled"),
    })
    @Select("SELECT * from tracking_settings where tenant_id=#{tenantId}")
    @ResultType(TrackingSettings.class)
    @Nullable TrackingSettings findById(TenantId tenantId);

    @Delete("DELETE FROM tracking_settings where tenant_id=#{tenantId}")
    void deleteForTenant(TenantId tenantId);
}
