/*
 * A Spring condition that lets a bean be created only if a bean definition named "ldapExports" is
 * registered, and it logs each decision at debug level.
 */
package de.braretix.onx.export.ldap.configuration;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.core.type.MethodMetadata;

@ParametersAreNonnullByDefault
public class ShouldProvideBeansForLDAPExport implements Condition
{
  // Bean name of the configured exporter list; LDAPExportConfiguration
  // injects that list with the same qualifier.
  private static final String CONFIGURED_EXPORTER_LIST_NAME = "ldapExports";

  private static final Logger LOG =
      LoggerFactory.getLogger(ShouldProvideBeansForLDAPExport.class);

  @Override
  public boolean matches(final ConditionContext context,
      final AnnotatedTypeMetadata metadata)
  {
    // This checks the registry for a definition only, so a definition registered after this check
    // runs does not count.
    final boolean shouldInstantiate =
        context.getRegistry()
            .containsBeanDefinition(CONFIGURED_EXPORTER_LIST_NAME);
    // The cast requires the condition to sit on a @Bean method, as it does in
    // LDAPExportConfiguration; the log then names that method's return type.
    LOG.debug("Instantiate " +
        ((MethodMetadata) metadata)
            .getReturnTypeName() + " for LDAPExport? " +
        shouldInstantiate);
    return shouldInstantiate;
  }
}
