package de.braretix.onx.server.business.impl;

import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Service;

/**
 * During bean creation, send all Update Processes (Beans implementing JucoServerVersionUpdateProcessor) to the
 * Juco Server Version Service (fetched as dependency).
 * This must happen before application startup and the trigger of the Juco Server Version Update process,
 * so the business logic doesn't need to get the processes on its own via injection.
 * We cannot handle that as dependency anyway, because that would lead to a circular reference (or
 * replacing it with Setter methods and a big annotation battle).
 *
 */
@Service
public class JucoVersionUpdateBeanPostProcessor implements BeanPostProcessor {

  private final JucoServerVersionService _jucoServerVersionService;

  @Autowired
  public JucoVersionUpdateBeanPostProcessor(final JucoServerVersionService jucoServerVersionService) {
    _jucoServerVersionService = jucoServerVersionService;
  }

  /**
   * Runs before each bean's init callbacks, so every processor bean has registered with the
   * service before the update check is triggered.
   */
  @Override
  public Object postProcessBeforeInitialization(final Object bean, final String beanName)
      throws BeansException {
    // Beans that are not update processors pass through unchanged; processors are returned as the
    // same instance.
    if (bean instanceof JucoServerVersionUpdateProcessor) {
      ((JucoServerVersionUpdateProcessor) bean).register(_jucoServerVersionService);
    }
    return bean;
  }

  @Override
  public Object postProcessAfterInitialization(final Object bean, final String beanName)
      throws BeansException {
    // Nothing to do after initialization; the bean is returned as is.
    return bean;
  }

}
