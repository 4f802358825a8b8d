/*
 * Mutable holder for one legacy app-switcher row to migrate; it is filled through the no-argument
 * constructor and the setters, then read by the migration service. Getters return fields exactly
 * as set, with no checks, so the @Nonnull getters hold only if the source row had values.
 */
package de.braretix.onx.ada.migration;

import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class DBAdaAppConfigMigration
{
   /**
    * Legacy id, compared with core app simple names, the meet id and visibility app ids.
    */
   private String _appId;
   private String _name;
   /**
    * Decides the new id scheme, the source of the color and whether an icon is copied.
    */
   private boolean _isCoreApp;
   private int _position;
   private String _url;
   private String _color;
   /**
    * Boxed so a missing value stays null; a null here or in _openInSameTab leaves the migrated app
    * with no open mode.
    */
   private Boolean _isIframeApp;
   private Boolean _openInSameTab;
   @CheckForNull
   private String _icon;

   @Deprecated
   public DBAdaAppConfigMigration()
   {
   }

   public void setAppId( final String appId )
   {
      this._appId = appId;
   }

   public void setName( final String name )
   {
      this._name = name;
   }

   public void setIsCoreApp( final boolean isCoreApp )
   {
      this._isCoreApp = isCoreApp;
   }

   public void setPosition( final int position )
   {
      this._position = position;
   }

   public void setUrl( final String url )
   {
      this._url = url;
   }

   public void setColor( final String color )
   {
      this._color = color;
   }

   public void setIsIframeApp( final Boolean isIframeApp )
   {
      this._isIframeApp = isIframeApp;
   }

   public void setOpenInSameTab( final Boolean openInSameTab )
   {
      this._openInSameTab = openInSameTab;
   }

   public void setIcon( final String icon )
   {
      this._icon = icon;
   }

   @Nonnull
   public String getAppId()
   {
      return this._appId;
   }

   @Nonnull
   public String getColor()
   {
      return this._color;
   }

   @Nonnull
   public String getName()
   {
      return this._name;
   }

   public boolean isCoreApp()
   {
      return this._isCoreApp;
   }

   public int getPosition()
   {
      return this._position;
   }

   public Boolean getIsIframeApp()
   {
      return this._isIframeApp;
   }

   public Boolean getOpenInSameTab()
   {
      return this._openInSameTab;
   }

   public String getUrl()
   {
      return this._url;
   }

   public String getIcon()
   {
      return this._icon;
   }

   @Override
   public String toString()
   {
      return MoreObjects.toStringHelper( this )
         .add( "appId", this._appId )
         .add( "name", this._name )
         .add( "color", this._color )
         .add( "position", this._position )
         .add( "isCoreApp", this._isCoreApp )
         .add( "url", this._url )
         .add( "isIframeApp", this._isIframeApp )
         .add( "openInSameTab", this._openInSameTab )
         .add( "icon", this._icon )
         .toString();
   }
}
