/*
 * Spring configuration that adds ScimAuthorizationContextResolver to the MVC argument resolvers,
 * so controller methods can declare a ScimAuthorizationContext parameter and receive the caller's
 * tenant.
 */
package de.braretix.api.scim.config;

import de.braretix.api.scim.auth.ScimAuthorizationContextResolver;

import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class ScimWebConfig implements WebMvcConfigurer {

  @Override
  public void addArgumentResolvers(final List<HandlerMethodArgumentResolver> resolvers) {
    resolvers.add(new ScimAuthorizationContextResolver());
  }
}
