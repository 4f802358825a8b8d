/*
 * Hands every Spring bean that implements ServerEventHandler to the JCEventBus as the container
 * creates it, so handler beans get their subscriptions without wiring themselves. The bus arrives
 * through the constructor, and the work is done before bean initialization.
 */
package de.braretix.onx.common.business.events.impl;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;

import javax.annotation.Nonnull;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Service;

/**
 * BeanPostProcessor for registry at the JCEventBus.
 *
 */
@Service
public class JCEventBusBeanPostProcessor implements BeanPostProcessor {

    private final JCEventBus _jcEventBus;

    /**
     * Constructor with all dependencies provided.
     *
     * @param jcEventBus
     *          the JCEventBus
     */
    @Autowired
    public JCEventBusBeanPostProcessor(@Nonnull JCEventBus jcEventBus) {
        _jcEventBus = jcEventBus;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        // Registration happens before init callbacks run, so a handler is subscribed before its
        // own initialization. Other beans pass through untouched, and the same instance is always
        // returned.
        if (bean instanceof ServerEventHandler) {
            ((ServerEventHandler) bean).register(_jcEventBus);
        }
        return bean;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // Nothing needs to be done here.
        return bean;
    }
}
