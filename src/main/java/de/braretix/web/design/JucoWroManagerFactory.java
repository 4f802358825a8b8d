/*
 * Configures wro4j with properties from the wroProperties bean, an extra LESS post-processor, a
 * "theme:" locator and a model read from /wro.xml plus one CSS group per theme. The locator
 * renders a theme through ThemeRenderer into UTF-8 bytes, so theme CSS is produced on demand and
 * then cached by wro4j like any other group. The model is rebuilt by each create call on the model
 * factory, so themes added later appear once wro4j recreates the model.
 */
package de.braretix.web.design;

import de.braretix.onx.design.business.ThemeReadDataService;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.design.shared.model.ThemeWebResource;
import de.braretix.web.design.theme.ThemeRenderer;

import freemarker.template.TemplateException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ro.isdc.wro.manager.factory.ConfigurableWroManagerFactory;
import ro.isdc.wro.model.WroModel;
import ro.isdc.wro.model.factory.WroModelFactory;
import ro.isdc.wro.model.factory.XmlModelFactory;
import ro.isdc.wro.model.group.Group;
import ro.isdc.wro.model.group.GroupExtractor;
import ro.isdc.wro.model.resource.Resource;
import ro.isdc.wro.model.resource.ResourceType;
import ro.isdc.wro.model.resource.locator.UriLocator;
import ro.isdc.wro.model.resource.processor.ResourcePostProcessor;

/**
 * Custom {@link ConfigurableWroManagerFactory} with its own group extractor, model file and LESS
 * post processor. Beside the groups of the model file, each theme has a group "theme-&lt;id&gt;" (the
 * default theme also "theme-0") whose one resource, "theme:&lt;id&gt;", is the theme rendered to LESS.
 */
@Service("wroManagerFactory")
public class JucoWroManagerFactory extends ConfigurableWroManagerFactory {
  /**
   * Null when the factory bean yields null; newConfigProperties then returns null.
   */
  private final @Nullable Properties _wroProperties;

  /**
   * One processor instance is shared by every processor map this factory fills.
   */
  private final LessWithLess4jFallbackProcessor _lessProcessor = new LessWithLess4jFallbackProcessor();

  private final ThemeService _themeService;
  private final ThemeReadDataService _themeReadDataService;
  private final ThemeRenderer _themeRenderer;

  @Autowired
  public JucoWroManagerFactory(
      @Qualifier("wroProperties") final FactoryBean<Properties> wroProperties,
      final ThemeService themeService, final ThemeReadDataService themeReadDataService,
      final ThemeRenderer themeRenderer) {
    _themeService = themeService;
    _themeReadDataService = themeReadDataService;
    _themeRenderer = themeRenderer;

    {
      try {
        _wroProperties = wroProperties.getObject();
      } catch (final Exception e) {
        throw new IllegalStateException(e);
      }
    }
  }

  @Override
  protected void contributePostProcessors(final Map<String, ResourcePostProcessor> map) {

    // The base processors are added first, then this one is added under its own name, replacing
    // any entry with that name.
    super.contributePostProcessors(map);

    map.put("lesscLess4j", _lessProcessor);
  }

  @Override
  protected void contributeLocators(final Map<String, UriLocator> map) {
    map.put("theme", new UriLocator() {
      @Override
      public InputStream locate(final String uri) throws IOException {
        // Example: "theme:42" gives id 42; text after the prefix that is not a number throws
        // NumberFormatException.
        final long id = Long.parseLong(uri.substring("theme:".length()));
        // Id 0 stands for the default theme; other ids are loaded without an authorization check.
        final Theme theme = id == 0 ? _themeService.getDefaultTheme()
            : _themeService.getByIdUnauthorized(new ThemeId(id));
        try {
          return new ByteArrayInputStream(_themeRenderer.renderTheme(theme).getBytes(StandardCharsets.UTF_8));
        } catch (final TemplateException e) {
          // Wrapped because locate may only throw IOException.
          throw new IOException(e);
        }
      }

      @Override
      public boolean accept(final String uri) {
        return uri.startsWith("theme:");
      }
    });
  }

  @Override
  protected @Nullable Properties newConfigProperties() {
    return _wroProperties;
  }

  @Override
  protected GroupExtractor newGroupExtractor() {
    // The supplier calls create() each time it is used, not while this extractor is being built.
    return new JucoGroupExtracor(() -> create().getCacheStrategy());
  }

  @Override
  protected WroModelFactory newModelFactory() {
    return new XmlModelFactory() {
      @Override
      protected InputStream getModelResourceAsStream() throws IOException {
        // Read from the classpath root; a missing file fails model creation with an IOException.
        final String resourceLocation = "/wro.xml";
        final InputStream stream = getClass().getResourceAsStream(resourceLocation);
        if (stream == null) {
          throw new IOException("Invalid resource requested: " + resourceLocation);
        }
        return stream;
      }

      @Override
      public WroModel create() {
        final WroModel model = super.create();
        // The "theme-0" group is always added, before the groups of the available themes.
        model.addGroup(themeGroup(new ThemeId(0)));
        for (final Theme theme : _themeReadDataService.getAvailableThemes()) {
          model.addGroup(themeGroup(theme.getId()));
        }
        return model;
      }
    };
  }

  private static Group themeGroup(final ThemeId themeId) {
    // Example: id 7 gives a group named by ThemeWebResource whose single CSS resource is
    // "theme:7", served by the theme locator.
    return new Group(ThemeWebResource.of(themeId).getGroupName())
        .addResource(Resource.create("theme:" + themeId.getId(), ResourceType.CSS));
  }
}
