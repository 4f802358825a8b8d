/*
 * Resolves hashed asset URLs for web resource groups from wro4j's cache and warms that cache at
 * startup. wro4j calls need a thread-bound Context, so each entry point builds one from a request
 * (a real one, or dummies at startup) and unsets it afterwards. getCurrentResourceNames maps each
 * resource to its cache key, reads the cached hash and formats "<context
 * path>/assets/<group>__<hash>.css|.js"; after a WroRuntimeException it destroys the model and
 * tries once more. checkCacheKeys runs the resource watcher over given keys and logs changed
 * groups, but only when a context exists or the current request can provide one.
 */
package de.braretix.web.design;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.design.shared.model.StaticWebResource;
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
import java.util.Properties;

import org.gwtwidgets.server.spring.ServletUtils;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

import ro.isdc.wro.WroRuntimeException;
import ro.isdc.wro.cache.CacheKey;
import ro.isdc.wro.cache.CacheStrategy;
import ro.isdc.wro.cache.CacheValue;
import ro.isdc.wro.config.Context;
import ro.isdc.wro.config.factory.PropertyWroConfigurationFactory;
import ro.isdc.wro.config.jmx.WroConfiguration;
import ro.isdc.wro.http.WroFilter;
import ro.isdc.wro.manager.factory.WroManagerFactory;
import ro.isdc.wro.model.resource.Resource;
import ro.isdc.wro.model.resource.ResourceType;
import ro.isdc.wro.model.resource.support.change.ResourceWatcher;

@Service
public class WroCacheHandlerImpl
    implements ServerEventHandler, WebResourceHandler, ServletContextListener {
  /**
   * Group "theme-0" as CSS; the third argument marks the key as minimized, matching the keys
   * findCacheKey builds for CSS.
   */
  public static final CacheKey DEFAULT_THEME_KEY = new CacheKey("theme-0", ResourceType.CSS, true);
  private static final ImmutableSet<CacheKey> DEFAULT_THEME_DEPENDENT_KEYS = ImmutableSet.of(
      DEFAULT_THEME_KEY);
  private static final Logger LOG = LoggerFactory.getLogger(WroCacheHandlerImpl.class);
  private final WroFilter _wroFilter;
  private final WroManagerFactory _wroManagerFactory;
  private final Properties _wroProperties;

  @Autowired
  public WroCacheHandlerImpl(
      final FilterRegistrationBean<WroFilter> wroFilter,
      @Qualifier("wroProperties") final FactoryBean<Properties> wroProperties) {
    // The filter comes from its registration bean, and the manager factory is shared with that
    // filter, so both use the same cache.
    _wroFilter = wroFilter.getFilter();
    _wroManagerFactory = _wroFilter.getWroManagerFactory();

    {
      try {
        // A failure to build the properties is rethrown unchecked, which stops this bean from
        // being created.
        _wroProperties = wroProperties.getObject();
      } catch (final Exception e) {
        throw new IllegalStateException(e);
      }
    }
  }

  @Override
  public HashMap<WebResource, String> getCurrentResourceNames(
      final Iterable<WebResource> resources,
      final HttpServletRequest request,
      final HttpServletResponse response) {

    // The context must be set before extractResources touches wro4j; the finally block unsets it
    // even when the retry fails too.
    initWroContext(request, response);

    try {
      return extractResources(resources, request);
    } catch (final WroRuntimeException e) {
      LOG.warn("error when loading web reource names " + e.getMessage());
      // try again to reload resources
      _wroManagerFactory.create().getModelFactory().destroy();
      return extractResources(resources, request);
    } finally {
      Context.unset();
    }
  }

  private HashMap<WebResource, String> extractResources(
      final Iterable<WebResource> resources, final HttpServletRequest request) {
    final ImmutableMap.Builder<WebResource, String> mapBuilder = ImmutableMap.builder();
    final CacheStrategy<CacheKey, CacheValue> cacheStrategy = _wroManagerFactory.create()
        .getCacheStrategy();

    for (final WebResource resource : resources) {
      final CacheKey key = findCacheKey(resource);

      final CacheValue cachedValue = cacheStrategy.get(key);

      mapBuilder.put(resource, formatResourceName(key, cachedValue, request));
    }

    // ImmutableMap.Builder.build throws on duplicate keys, so the same resource passed twice
    // fails; the result is copied into a HashMap to match the declared return type.
    return new HashMap<>(mapBuilder.build());
  }

  private CacheKey findCacheKey(final WebResource resource) {
    // CSS maps to a minimized CSS key; every other type maps to a non-minimized JS key.
    return new CacheKey(
        resource.getGroupName(),
        resource.getType() == WebResource.WebResourceType.CSS ? ResourceType.CSS : ResourceType.JS,
        resource.getType() == WebResource.WebResourceType.CSS);
  }

  private String formatResourceName(
      final CacheKey key, final CacheValue cachedValue, final HttpServletRequest request) {
    // Example: context path "/app", group "main", hash "ab12", CSS gives
    // "/app/assets/main__ab12.css".
    return request.getContextPath()
        + "/assets/"
        + key.getGroupName()
        + "__"
        + cachedValue.getHash()
        + (key.getType() == ResourceType.CSS ? ".css" : ".js");
  }

  private void checkCacheKeys(final ImmutableSet<CacheKey> cacheKeys) {
    runInWroContextIfPossible(
        new WroContextHandler() {
          @Override
          public void runInWroContext() {
            final ResourceWatcher resourceWatcher = _wroManagerFactory.create()
                .getResourceWatcher();

            for (final CacheKey key : cacheKeys) {
              // The callback ignores single resource changes and only logs group changes.
              resourceWatcher.check(
                  key,
                  new ResourceWatcher.Callback() {
                    @Override
                    public void onResourceChanged(final Resource resource) {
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

  private void initWroContext(final HttpServletRequest request, final HttpServletResponse response) {
    initWroContext(request, response, request.getServletContext(), _wroFilter.getConfiguration());
  }

  private void initWroContext(
      final HttpServletRequest request,
      final HttpServletResponse response,
      final ServletContext context,
      final WroConfiguration config) {
    // wro4j needs a FilterConfig; this one only exposes the servlet context, with no init
    // parameters or name, since the configuration is passed in separately.
    Context.set(
        Context.webContext(
            request,
            response,
            new FilterConfig() {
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
            }),
        config);
  }

  /**
   * When no context can be found or built, the handler is skipped without notice.
   */
  private void runInWroContextIfPossible(final WroContextHandler handler) {
    final boolean contextSet = createWroContextIfPossible(
        ServletUtils.getRequest(),
        ServletUtils.getResponse());
    if (contextSet) {
      handler.runInWroContext();
      Context.unset();
    }
  }

  private boolean createWroContextIfPossible(
      final @Nullable HttpServletRequest request, final @Nullable HttpServletResponse response) {
    // A context already bound to this thread is reused.
    if (Context.isContextSet()) {
      // context already set, no need to create again
      return true;
    }
    // Outside a request both are null, so no context can be built.
    if (request != null && response != null) {
      initWroContext(request, response);
      return true;
    }
    return false;
  }

  @Override
  public void contextDestroyed(final ServletContextEvent event) {
    // nothing to do here
  }

  @Override
  public void contextInitialized(final ServletContextEvent event) {
    // No real request exists at startup, so dummy request and response objects stand in for one.
    final Runnable warmupRunnable = () -> warmUpCache(
        new DummyHttpServletRequest(),
        new DummHttpServletResponse(),
        event.getServletContext());

    // Warm-up runs on its own thread so startup does not wait for all groups to be processed.
    new Thread(warmupRunnable, "WroCacheInitializer").start();
  }

  private void warmUpCache(
      final HttpServletRequest request,
      final HttpServletResponse response,
      final ServletContext servletContext) {
    final StopWatch stopWatch = new StopWatch("web resources warmup");
    try {
      LOG.info("start prewarming web resources cache");

      // The configuration is built from the wro properties rather than taken from the filter.
      initWroContext(
          request,
          response,
          servletContext,
          new PropertyWroConfigurationFactory(_wroProperties).create());

      final CacheStrategy<CacheKey, CacheValue> cacheStrategy = _wroManagerFactory.create()
          .getCacheStrategy();
      // Only static resources are warmed; theme groups are built on first request.
      for (final WebResource resource : StaticWebResource.values()) {
        final CacheKey key = findCacheKey(resource);

        if (key != null) {
          stopWatch.start(resource.getGroupName());
          // The value is discarded; the call fills the cache, and the stopwatch records the time
          // per group.
          cacheStrategy.get(key);
          stopWatch.stop();
        }
      }

      Context.unset();
      LOG.info("done with cache warming");
    } catch (final RuntimeException e) {
      // warm up failures are only logged
      LOG.error("exception during cache warm up", e);

    } finally {
      // Timings are logged whether or not warm-up succeeded.
      LOG.info(stopWatch.prettyPrint());
    }
  }

  /**
   * Code to run while a wro4j context is bound to the current thread.
   */
  private interface WroContextHandler {
    void runInWroContext();
  }
}
