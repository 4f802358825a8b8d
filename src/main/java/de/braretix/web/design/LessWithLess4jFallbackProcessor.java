package de.braretix.web.design;

import ro.isdc.wro.extensions.processor.css.Less4jProcessor;
import ro.isdc.wro.extensions.processor.css.NodeLessCssProcessor;
import ro.isdc.wro.extensions.processor.js.AbstractNodeWithFallbackProcessor;
import ro.isdc.wro.model.resource.ResourceType;
import ro.isdc.wro.model.resource.SupportedResourceType;
import ro.isdc.wro.model.resource.processor.ResourcePreProcessor;

/**
 * Compiles LESS with the node lessc compiler where it is installed, else with Less4j in the JVM.
 */
@SupportedResourceType(ResourceType.CSS)
public class LessWithLess4jFallbackProcessor extends AbstractNodeWithFallbackProcessor {

  @Override
  protected ResourcePreProcessor createNodeProcessor() {
    return new NodeLessCssProcessor();
  }

  @Override
  protected ResourcePreProcessor createFallbackProcessor() {
    return new Less4jProcessor();
  }
}
