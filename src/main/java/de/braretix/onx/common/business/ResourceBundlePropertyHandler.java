/*
 * Resolves the string value of a property key for a domain, where the domain is used as a locale.
 * It reads the bundles locales/toro and locales/toro_standard first, then the default recorded
 * when the property was initialised, and finally a placeholder text. Defaults are collected in
 * initProperty, and a FlushCacheEvent clears the bundle cache so the files are read again.
 */
package de.braretix.onx.common.business;

import com.ellebex.toro.server.business.event.FlushCacheEvent;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.propeye.converter.model.PropertyConverter;
import de.braretix.propeye.handler.AbstractPropertiesHandler;
import de.braretix.propeye.handler.InitPropertyException;
import de.braretix.propeye.property.Properties;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.stereotype.Service;

/**
 * This PropertiesHandler reads the property values from the resource files located in 'locales',
 * falling back to the default property values
 */
@Service("resourceBundlePropertyHandler")
public class ResourceBundlePropertyHandler extends AbstractPropertiesHandler implements ServerEventHandler {

   /**
    * Maps each property name to its default string. It is filled only by initProperty, and a
    * repeated name overwrites the earlier default.
    */
   private final Map<String, String> _default = new HashMap<>();
   private final ReloadableResourceBundleMessageSource _messageSource = messageSource("locales/toro", "locales/toro_standard");

   public String getPropertyStringRepresentation(Class<? extends Properties> clazz, String key, String domain) {
      try {
         // The domain is the locale argument, so domain "en" looks the key up in the English
         // bundles.
         return _messageSource.getMessage(key, null, new Locale(domain));
      } catch (NoSuchMessageException e) {
         // Example: key "x" with no bundle entry and no recorded default returns "No translation
         // for 'x' found."
         return _default.getOrDefault(key, "No translation for '" + key + "' found.");
      }
   }

   @Override
   public void initProperty(Class<? extends Properties> interfaze,
                            String name,
                            String defaultStringVal,
                            String description,
                            Class<?> type,
                            Class<? extends PropertyConverter<?>> converterClass,
                            String converterConfigString,
                            String configType) throws InitPropertyException {
      super.initProperty(interfaze, name, defaultStringVal, description, type, converterClass, converterConfigString, configType);
      // The default is stored only after the superclass accepted the property, so an
      // InitPropertyException leaves no entry.
      _default.put(name, defaultStringVal);
   }

   private static ReloadableResourceBundleMessageSource messageSource(String... basenames) {
      ReloadableResourceBundleMessageSource messageSource = new ReloadableResourceBundleMessageSource();
      messageSource.setDefaultEncoding("UTF-8");
      // The basenames are searched in the given order, so a key in locales/toro takes precedence
      // over the same key in locales/toro_standard.
      messageSource.setBasenames(basenames);
      messageSource.setFallbackToSystemLocale(false);
      // Because the system-locale fallback is off, a locale without its own bundle falls back to
      // the German bundle instead of the JVM locale.
      messageSource.setDefaultLocale(Locale.GERMAN);
      // With this off, an unknown key throws NoSuchMessageException, which
      // getPropertyStringRepresentation relies on to reach its fallbacks.
      messageSource.setUseCodeAsDefaultMessage(false);
      return messageSource;
   }

   @Subscribe
   public void onFlushCacheEvent(FlushCacheEvent evt) {
      // This drops the cached bundle content, including that of any parent message source, so the
      // next lookup reloads the files.
      _messageSource.clearCacheIncludingAncestors();
   }

}
