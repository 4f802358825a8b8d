package de.braretix.web.design;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ro.isdc.wro.manager.factory.ConfigurableWroManagerFactory;
import ro.isdc.wro.model.factory.WroModelFactory;
import ro.isdc.wro.model.factory.XmlModelFactory;
import ro.isdc.wro.model.group.GroupExtractor;
import ro.isdc.wro.model.resource.processor.ResourcePostProcessor;

/**
 * Custom {@link ConfigurableWroManagerFactory} with its own group extractor, model file and LESS
 * post processor.
 */
@Service("wroManagerFactory")
public class JucoWroManagerFactory extends ConfigurableWroManagerFactory {
  /**
   * Nullable because the factory bean may yield null. It is handed on unchanged as the
   * configuration properties.
   */
  private final @Nullable Properties _wroProperties;

  /**
   * A single processor instance is shared by all LESS post-processing done through this factory.
   */
  private final LessWithLess4jFallbackProcessor _lessProcessor = new LessWithLess4jFallbackProcessor();

  @Autowired
  public JucoWroManagerFactory(
      @Qualifier("wroProperties") final FactoryBean<Properties> wroProperties) {

    {
      // Properties are resolved once, at construction. Any failure of the factory bean aborts
      // creation of this bean as an IllegalStateException.
      try {
        _wroProperties = wroProperties.getObject();
      } catch (final Exception e) {
        throw new IllegalStateException(e);
      }
    }
  }

  @Override
  protected void contributePostProcessors(final Map<String, ResourcePostProcessor> map) {

    // The defaults go in first, so the later put replaces any default processor registered under
    // the same name.
    super.contributePostProcessors(map);

    map.put("lesscLess4j", _lessProcessor);
  }

  @Override
  protected @Nullable Properties newConfigProperties() {
    return _wroProperties;
  }

  @Override
  protected GroupExtractor newGroupExtractor() {
    return new JucoGroupExtracor();
  }

  @Override
  protected WroModelFactory newModelFactory() {
    // The model comes from wro.xml at the classpath root. A missing file fails with an IOException
    // instead of passing on a null stream.
    return new XmlModelFactory() {
      @Override
      protected InputStream getModelResourceAsStream() throws IOException {
        final String resourceLocation = "/wro.xml";
        final InputStream stream = getClass().getResourceAsStream(resourceLocation);
        if (stream == null) {
          throw new IOException("Invalid resource requested: " + resourceLocation);
        }
        return stream;
      }
    };
  }
}
