/*
 * Mutable record of an app's id, name, core flag and default order, with value equality over all
 * four fields. fromAppConfig builds one from an AppConfig and derives the core flag from whether
 * CoreApp recognizes the id. equals and hashCode both read the same field array, so they stay
 * consistent.
 */
package de.braretix.onx.appswitcher.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBApp
{
   private AppId _id;
   private String _name;

   private boolean _coreApp;

   private int _defaultOrder;

   @Deprecated
   public DBApp()
   {

   }

   public DBApp(final AppId id, final String name, final boolean coreApp, final int defaultOrder)
   {
      super();
      _id = id;
      _name = name;
      _coreApp = coreApp;
      _defaultOrder = defaultOrder;
   }

   @Nonnull
   public AppId getId()
   {
      return _id;
   }

   public void setId(final AppId id)
   {
      _id = id;
   }

   @Nonnull
   public String getName()
   {
      return _name;
   }

   public void setName(final String name)
   {
      _name = name;
   }

   public boolean isCoreApp()
   {
      return _coreApp;
   }

   public void setCoreApp(final boolean coreApp)
   {
      _coreApp = coreApp;
   }

   public int getDefaultOrder()
   {
      return _defaultOrder;
   }

   public void setDefaultOrder(final int defaultOrder)
   {
      _defaultOrder = defaultOrder;
   }

   @Nonnull
   private Object[] hashObject()
   {
      // The fields and their order here define both equality and hash, so equal objects always
      // hash alike.
      return new Object[] {_id, _name, _coreApp, _defaultOrder};
   }

   @Override
   public boolean equals(final Object obj)
   {
      // Uses instanceof, so a subclass instance with the same four fields compares equal.
      return this == obj
            || (obj instanceof DBApp
            && Arrays.equals(hashObject(), ((DBApp) obj).hashObject()));
   }

   @Override
   public int hashCode()
   {
      return Arrays.hashCode(hashObject());
   }

   @Override
   public String toString()
   {
      return MoreObjects.toStringHelper(this)
                        .add("id", _id)
                        .add("name", _name)
                        .add("coreApp", _coreApp)
                        .add("defaultOrder", _defaultOrder)
                        .toString();
   }

   @Nonnull
   public static DBApp fromAppConfig(final AppConfig appConfig, final int defaultOrder)
   {
      // The flag is true exactly when CoreApp.byAppId returns non-null for the id, and it is not
      // recomputed later.
      final boolean isCoreApp = CoreApp.byAppId(appConfig.getAppId()) != null;
      return new DBApp(appConfig.getAppId(), appConfig.getName(), isCoreApp, defaultOrder);
   }
}
