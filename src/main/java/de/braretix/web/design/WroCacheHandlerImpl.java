/*
 * Keeps the wro4j web-resource cache in step with theme changes and turns web resources into
 * fingerprinted asset URLs. Each wro4j call here needs a thread-bound wro4j Context. Each entry
 * point therefore sets one first, from the given HTTP request, from a request held by Spring's
 * RequestContextHolder, or from placeholder request objects at startup, and unsets it afterwards.
 * initThemeCache and onThemeUpdated reset the wro4j model factory and then run the resource
 * watcher over the affected cache keys. getCurrentResourceNames reads cache entries to build
 * names. When the servlet context starts, a background thread pre-fills the cache for every static
 * resource group.
 */
package de.braretix.web.design;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.design.business.ThemeUpdateListener;
import de.braretix.onx.design.business.ThemeUpdateSource;
import de.braretix.onx.design.shared.model.StaticWebResource;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.design.shared.model.ThemeWebResource;
import de.braretix.onx.design.shared.model.WebResource;

import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Optional;
import java.util.Properties;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import ro.isdc.wro.WroRuntimeException;
import ro.isdc.wro.cache.CacheKey;
import ro.isdc.wro.cache.CacheStrategy;
import ro.isdc.wro.cache.CacheValue;
import ro.isdc.wro.config.Context;
import ro.isdc.wro.config.factory.PropertyWroConfigurationFactory;
import ro.isdc.wro.config.jmx.WroConfiguration;
import ro.isdc.wro.http.WroFilter;
import ro.isdc.wro.manager.WroManager;
import ro.isdc.wro.manager.factory.WroManagerFactory;
import ro.isdc.wro.model.resource.Resource;
import ro.isdc.wro.model.resource.ResourceType;
import ro.isdc.wro.model.resource.support.change.ResourceWatcher;

@Service
public class WroCacheHandlerImpl implements ServerEventHandler, WebResourceHandler, ServletContextListener,
                                            ThemeCacheInitializer, ThemeUpdateListener {
   /**
    * Cache key of the default theme's stylesheet group: CSS with the third CacheKey flag set,
    * matching what findCacheKey builds for a CSS resource of group "theme-0".
    */
   public static final CacheKey DEFAULT_THEME_KEY = new CacheKey("theme-0", ResourceType.CSS, true);
   /**
    * Keys rechecked by initThemeCache and whenever the default theme changes; here it holds only
    * the default theme key.
    */
   private static final ImmutableSet<CacheKey> DEFAULT_THEME_DEPENDENT_KEYS =
                                         ImmutableSet.of(DEFAULT_THEME_KEY);

   private static final Logger LOG = LoggerFactory.getLogger(WroCacheHandlerImpl.class);

   /**
    * Filter, manager factory and properties are taken once in the constructor; every later wro4j
    * call goes through the managers this factory creates.
    */
   private final WroFilter _wroFilter;
   private final WroManagerFactory _wroManagerFactory;
   private final Properties _wroProperties;

   /**
    * Registers itself with the theme update source, so theme changes arrive at onThemeUpdated.
    */
   @Autowired
   public WroCacheHandlerImpl(final FilterRegistrationBean<WroFilter> wroFilter,
                              @Qualifier("wroProperties") final FactoryBean<Properties> wroProperties,
                              final ThemeUpdateSource themeUpdateSource) {
      _wroFilter = wroFilter.getFilter();
      _wroManagerFactory = _wroFilter.getWroManagerFactory();

      try {
         // The properties factory may throw any checked exception; it is rethrown as
         // IllegalStateException so bean creation fails instead of continuing without properties.
         _wroProperties = wroProperties.getObject();

      } catch (final Exception e) {
         throw new IllegalStateException(e);
      }

      themeUpdateSource.setUpdateListener(this);
   }

   /**
    * Does nothing when no wro4j Context is set and the current thread has no servlet request,
    * because runInWroContextIfPossible skips the handler then.
    */
   @Override
   public void initThemeCache() {
      runInWroContextIfPossible(new WroContextHandler() {

         @Override
         public void runInWroContext() {
            // Destroying the model makes wro4j rebuild it on next use, so the watcher check below
            // sees current theme groups.
            _wroManagerFactory.create().getModelFactory().destroy();
            checkCacheKeys(DEFAULT_THEME_DEPENDENT_KEYS);
         }
      });
   }

   /**
    * Runs only inside a wro4j Context; outside a request thread without one, the update is
    * silently ignored here.
    */
   @Override
   public void onThemeUpdated(final ThemeId themeId, final boolean isDefault) {
      runInWroContextIfPossible(() -> {
         final ThemeWebResource changedThemeResource = ThemeWebResource.of(themeId);
         _wroManagerFactory.create().getModelFactory().destroy();

         // findCacheKey never returns null, so the Optional always holds a key and the changed
         // theme's group is always checked.
         Optional.ofNullable(findCacheKey(changedThemeResource))
            .ifPresent(cacheKey -> checkCacheKeys(ImmutableSet.of(cacheKey)));

         // A change to the default theme also touches the shared default-theme group, so that key
         // is checked as well.
         if (isDefault) {
            checkCacheKeys(DEFAULT_THEME_DEPENDENT_KEYS);
         }
      });
   }

   /**
    * Sets a Context from this request, tries once and, on a WroRuntimeException, resets the model
    * and tries exactly once more; an exception from the retry propagates, and the Context is unset
    * in every case.
    */
   @Override
   public HashMap<WebResource, String> getCurrentResourceNames(final Iterable<WebResource> resources,
            final HttpServletRequest request,
            final HttpServletResponse response) {

      initWroContext(request, response);

      try {
         return extractResources(resources, request);
      } catch (final WroRuntimeException e) {
         LOG.warn("error when loading web reource names " + e.getMessage());

         _wroManagerFactory.create().getModelFactory().destroy();

         return extractResources(resources, request);
      } finally {
         Context.unset();
      }
   }

   /**
    * Each resource becomes a cache key, is looked up through the cache strategy and is mapped to
    * its URL; ImmutableMap.Builder rejects duplicate keys, so a resource listed twice makes
    * build() throw IllegalArgumentException.
    */
   private HashMap<WebResource, String> extractResources(final Iterable<WebResource> resources,
            final HttpServletRequest request) {
      final ImmutableMap.Builder<WebResource, String> mapBuilder = ImmutableMap.builder();
      final CacheStrategy<CacheKey, CacheValue> cacheStrategy =
                                                        _wroManagerFactory.create().getCacheStrategy();

      for (final WebResource resource : resources) {
         final CacheKey key = findCacheKey(resource);
         final CacheValue cachedValue = cacheStrategy.get(key);
         mapBuilder.put(resource, formatResourceName(key, cachedValue, request));
      }

      // Copied into a HashMap because the method's declared return type is a mutable HashMap.
      return new HashMap<>(mapBuilder.build());
   }

   /**
    * Derives the key from the resource alone: the group name stays, CSS maps to CSS and every
    * other type to JS, and the flag is true only for CSS. A CSS resource of group "main" gives
    * CacheKey("main", CSS, true).
    */
   private CacheKey findCacheKey(final WebResource resource) {
      return new CacheKey(resource.getGroupName(),
               resource.getType() == WebResource.WebResourceType.CSS ? ResourceType.CSS : ResourceType.JS,
               resource.getType() == WebResource.WebResourceType.CSS);
   }

   /**
    * Builds context path, "/assets/", group, "__", the cached content hash and an extension chosen
    * by key type; with context path "/app", group "main", hash "abc" and CSS this gives
    * "/app/assets/main__abc.css".
    */
   private String formatResourceName(final CacheKey key, final CacheValue cachedValue,
            final HttpServletRequest request) {
      return request.getContextPath() + "/assets/" + key.getGroupName() + "__" + cachedValue.getHash()
               + (key.getType() == ResourceType.CSS ? ".css" : ".js");
   }

   /**
    * Asks the wro4j resource watcher to check each key's group for changes; the callback only
    * logs, so any cache update is left to the watcher itself.
    */
   private void checkCacheKeys(final ImmutableSet<CacheKey> cacheKeys) {
      runInWroContextIfPossible(new WroContextHandler() {

         @Override
         public void runInWroContext() {
            final ResourceWatcher resourceWatcher = _wroManagerFactory.create().getResourceWatcher();

            for (final CacheKey key : cacheKeys) {
               resourceWatcher.check(key, new ResourceWatcher.Callback() {

                  @Override
                  public void onResourceChanged(final Resource resource) {
                     // nop
                  }

                  @Override
                  public void onGroupChanged(final CacheKey changedKey) {
                     LOG.info("resource group :" + changedKey.getGroupName() + " changed");
                  }
               });
            }
         }
      });
   }

   /**
    * Uses the servlet context of the request and the filter's live wro4j configuration.
    */
   private void initWroContext(final HttpServletRequest request, final HttpServletResponse response) {
      initWroContext(request, response, request.getServletContext(), _wroFilter.getConfiguration());
   }

   /**
    * The FilterConfig handed to wro4j exposes only the servlet context: no init parameters and no
    * filter name.
    */
   private void initWroContext(final HttpServletRequest request, final HttpServletResponse response,
            final ServletContext context, final WroConfiguration config) {
      // Binds the Context to the current thread; callers pair this with Context.unset.
      Context.set(
               Context.webContext(request, response, new FilterConfig() {

                  @Override
                  public ServletContext getServletContext() {
                     return context;
                  }

                  @Override
                  public Enumeration<String> getInitParameterNames() {
                     return Collections.enumeration(Collections.emptySet());
                  }

                  @Override
                  public @Nullable String getInitParameter(final String name) {
                     return null;
                  }

                  @Override
                  public @Nullable String getFilterName() {
                     return null;
                  }
               }), config);
   }

   /**
    * The request and response come from Spring's RequestContextHolder and are used only if they
    * are servlet-based; when no Context can be made, the handler is skipped without error.
    */
   private void runInWroContextIfPossible(final WroContextHandler handler) {
      final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
      final ServletRequestAttributes servletAttributes = requestAttributes instanceof ServletRequestAttributes
            ? (ServletRequestAttributes) requestAttributes : null;
      final boolean contextSet = createWroContextIfPossible(
            servletAttributes != null ? servletAttributes.getRequest() : null,
            servletAttributes != null ? servletAttributes.getResponse() : null);

      if (contextSet) {
         try {
            handler.runInWroContext();
         } finally {
            Context.unset();
         }
      }
   }

   private boolean createWroContextIfPossible(@Nullable final HttpServletRequest request,
            @Nullable final HttpServletResponse response) {

      // An already set Context is reused, so nested calls run inside the caller's Context.
      if (Context.isContextSet()) {
         return true;
      }

      // Both request and response are needed to build a web context; if either is missing, false
      // tells the caller to skip its work.
      if ((request != null) && (response != null)) {
         initWroContext(request, response);
         return true;
      }

      return false;
   }

   @Override
   public void contextDestroyed(final ServletContextEvent event) {
      // nop
   }

   /**
    * Warm-up runs on its own thread, so startup does not wait for every group to be built;
    * placeholder request and response objects stand in for a real request.
    */
   @Override
   public void contextInitialized(final ServletContextEvent event) {

      final Runnable warmupRunnable = () -> warmUpCache(new DummyHttpServletRequest(),
                                                        new DummHttpServletResponse(), event.getServletContext());

      new Thread(warmupRunnable, "WroCacheInitializer").start();
   }

   /**
    * Builds its configuration from the wro properties instead of the filter. Reading each static
    * group's cache entry forces wro4j to build and store it, and the stopwatch records the time
    * per group.
    */
   private void warmUpCache(final HttpServletRequest request, final HttpServletResponse response,
            final ServletContext servletContext) {
      final StopWatch stopWatch = new StopWatch("web resources warmup");

      try {
         LOG.info("start prewarming web resources cache");

         initWroContext(request, response, servletContext, new PropertyWroConfigurationFactory(_wroProperties)
                  .create());

         final CacheStrategy<CacheKey, CacheValue> cacheStrategy =
                                                           _wroManagerFactory.create().getCacheStrategy();

         for (final StaticWebResource resource : StaticWebResource.values()) {
            final CacheKey key = findCacheKey(resource);

            if (key != null) {
               stopWatch.start(resource.getGroupName());
               // The returned value is unused; the call is made only for its side effect of
               // filling the cache.
               cacheStrategy.get(key);
               stopWatch.stop();
            }
         }

         Context.unset();

         LOG.info("done with cache warming");

      } catch (final RuntimeException e) {
         LOG.error("exception during cache warm up", e);
      } finally {
         // The timing summary is logged even after a failure, covering the groups finished before
         // it.
         LOG.info(stopWatch.prettyPrint());
      }
   }

   /**
    * Single-method callback run while a wro4j Context is bound; onThemeUpdated passes it as a
    * lambda.
    */
   private interface WroContextHandler {

      void runInWroContext();
   }
}
