/*
 * Carries one migrated app to the admin connector, and Jackson serializes it from the annotated
 * fields under the JSON names shown. The constructor turns the typed ids into strings: the new app
 * id through toString, the tenant through its SQL string, and the Drive icon as DOCUMENT, followed
 * by the document id. The legacy app id is kept only for migrateHomeScreenApps and stays out of
 * the JSON.
 */
package de.braretix.onx.ada.migration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.ada.model.OpenUrlIn;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AdaAppMigrationDto
{
   @JsonProperty( "id" )
   private final String _id;
   @JsonProperty( "active" )
   private final boolean _active;
   @JsonProperty( "name" )
   private final String _name;
   @JsonProperty( "color" )
   private final String _color;
   @JsonProperty( "position" )
   private final int _position;
   @JsonProperty( "isCoreApp" )
   private final boolean _isCoreApp;
   /**
    * Null when the legacy row lacked either open-mode flag.
    */
   @JsonProperty( "openUrlIn" )
   private final OpenUrlIn _openUrlIn;
   @JsonProperty( "url" )
   private final String _url;
   /**
    * May be empty when an app has no usable visibility rows.
    */
   @JsonProperty( "placements" )
   private final List<AdaAppPlacementMigrationDto> _placements;
   /**
    * Null when no icon was uploaded; otherwise a document id 42, for example, becomes DOCUMENT,42.
    */
   @JsonProperty( "iconId" )
   @CheckForNull
   private final String _iconId;
   /**
    * Parsed back with TenantId.parse when home screens are migrated.
    */
   @JsonProperty( "tenantId" )
   private final String _tenantId;
   @JsonIgnore
   private final String _legacyAppId;

   @SuppressWarnings( "checkstyle:parametername" )
   AdaAppMigrationDto(
      final AdaAppId id,
      final boolean active,
      final String name,
      final String color,
      final int position,
      final boolean isCoreApp,
      final OpenUrlIn openUrlIn,
      final String url,
      final List<AdaAppPlacementMigrationDto> placements,
      @Nullable final DriveDocumentId iconId,
      final TenantId tenantId,
      final String legacyAppId )
   {
      this._id = id.toString();
      this._active = active;
      this._name = name;
      this._color = color;
      this._position = position;
      this._isCoreApp = isCoreApp;
      this._openUrlIn = openUrlIn;
      this._url = url;
      this._placements = placements;
      this._iconId = ( iconId == null ) ? null : ( "DOCUMENT," + iconId.getId() );
      this._tenantId = tenantId.getSqlString();
      this._legacyAppId = legacyAppId;
   }

   @Nonnull
   public String getId()
   {
      return this._id;
   }

   @JsonIgnore
   public String getLegacyAppId()
   {
      return this._legacyAppId;
   }

   @Nonnull
   public String getName()
   {
      return this._name;
   }

   @Nonnull
   public String getTenantId()
   {
      return this._tenantId;
   }

   @Nonnull
   public String getColor()
   {
      return this._color;
   }

   public boolean isActive()
   {
      return this._active;
   }

   @Override
   public String toString()
   {
      return MoreObjects.toStringHelper( this )
         .add( "id", this._id )
         .add( "active", this._active )
         .add( "name", this._name )
         .add( "color", this._color )
         .add( "position", this._position )
         .add( "isCoreApp", this._isCoreApp )
         .add( "openUrlIn", this._openUrlIn )
         .add( "url", this._url )
         .add( "placements", this._placements )
         .add( "iconId", this._iconId )
         .add( "tenantId", this._tenantId )
         .add( "legacyAppId", this._legacyAppId )
         .toString();
   }
}
