/*
 * Spring bean post-processor that, before each bean's initialization callbacks, passes the version
 * service to every bean implementing JucoServerVersionUpdateProcessor through that processor's
 * register method. Every bean, processor or not, is returned unchanged.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;

import javax.annotation.Nonnull;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Service;

@Service
public class JucoVersionUpdateBeanPostProcessor implements BeanPostProcessor {
  private final JucoServerVersionService _jucoServerVersionService;

  @Autowired
  public JucoVersionUpdateBeanPostProcessor(@Nonnull final JucoServerVersionService jucoServerVersionService) {
    _jucoServerVersionService = jucoServerVersionService;

  }

  @Override
  public Object postProcessBeforeInitialization(final Object bean, final String beanName) throws BeansException {
    // The processor's own register method receives the service, so how it enters the service's map
    // is decided by the processor.
    if (bean instanceof JucoServerVersionUpdateProcessor) {
      ((JucoServerVersionUpdateProcessor) bean).register(_jucoServerVersionService);
    }
    return bean;
  }

  @Override
  public Object postProcessAfterInitialization(final Object bean, final String beanName) throws BeansException {
    // Does nothing after initialization; all work happens in the before-initialization step.
    return bean;
  }
}
