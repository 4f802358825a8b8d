/*
 * Maps the tracking_settings table, which holds one row per tenant keyed by tenant_id, to
 * TrackingSettings through MyBatis annotations. upsertSettings writes a row, findById reads it
 * back through the TrackingSettings constructor, and deleteForTenant removes it. TrackingService
 * picks between these stored rows and its defaults.
 */
package de.braretix.onx.tracking.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tracking.model.TrackingSettings;

import javax.annotation.CheckForNull;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface TrackingSettingsMapper {

    /**
     * ON CONFLICT(tenant_id) needs a unique constraint on tenant_id. On conflict, all four columns
     * are overwritten, so a null field in the given settings clears the stored value.
     */
    @Insert(
        " INSERT INTO tracking_settings" +
        "    (tenant_id, matomo_url, matomo_site_id, matomo_auth_token, cookie_banner_enabled)" +
        "     VALUES" +
        "     (#{tenantId}, #{settings.matomoUrl}, #{settings.matomoSiteId}, #{settings.matomoAuthToken}, #{settings.cookieBannerEnabled})" +
        "  ON CONFLICT(tenant_id) DO UPDATE" +
        "  SET" +
        "  matomo_url = #{settings.matomoUrl}," +
        "  matomo_site_id = #{settings.matomoSiteId}," +
        "  matomo_auth_token = #{settings.matomoAuthToken}," +
        "  cookie_banner_enabled = #{settings.cookieBannerEnabled}"
    )
    void upsertSettings(final @Param("tenantId") TenantId tenantId, @Param("settings") final TrackingSettings settings);

    /**
     * Returns null when no row matches the tenant. The caller replaces null with its defaults.
     */
    @CheckForNull
    @ConstructorArgs({
        // The arguments are passed by position: url, site id, auth token, then banner flag. They
        // must follow the TrackingSettings constructor's parameter order. The tenant_id column
        // from SELECT * is not passed to the constructor.
        @Arg(
            column = "matomo_url",
            javaType = String.class
        ),
        @Arg(
            column = "matomo_site_id",
            javaType = String.class
        ),
        @Arg(
            column = "matomo_auth_token",
            javaType = String.class
        ),
        @Arg(
            column = "cookie_banner_enabled",
            javaType = boolean.class
        ),
    })
    @Select("SELECT * from tracking_settings where tenant_id=#{tenantId}")
    TrackingSettings findById(final TenantId tenantId);

    /**
     * Deleting a tenant that has no row affects zero rows and raises no error.
     */
    @Delete("DELETE FROM tracking_settings where tenant_id=#{tenantId}")
    void deleteForTenant(final TenantId tenantId);
}
