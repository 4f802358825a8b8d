/*
 * After Spring sets up this bean, it sets two JVM-wide security properties: the JAAS login
 * configuration file name, and disabling policy overrides through system properties. Both
 * post-processing hooks hand every bean back unchanged.
 */
package de.braretix.onx.security.kerberos;

import java.security.Security;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Service;

@Service
public class JucoSunJaasKerberosConfig implements BeanPostProcessor, InitializingBean {

	@Override
	public void afterPropertiesSet() {
		// These are process-wide settings, so they affect every JAAS login in the JVM, not only
		// this application context.
		System.setProperty("java.security.auth.login.config", "unavailable-gss.conf");
		// disallow overriding the security policy via system properties
		Security.setProperty("policy.allowSystemProperty", "false");
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) {
		return bean;
	}

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) {
		return bean;
	}
}
