/*
 * Spring configuration that creates the permission-service clients as beans. Three of them are
 * Kafka producers built from a cleaning producer, an offset checker and a clock; the fourth is a
 * REST connector whose base URL comes from configuration. Each bean is named after its method, and
 * other components obtain them by injection.
 */
package de.braretix.onx.authorization.business.impl;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.permission.client.PermissionOffsetChecker;
import de.braretix.permission.client.kafka.MultiRoleAssignmentKafkaProducer;
import de.braretix.permission.client.kafka.PermissionItemKafkaProducer;
import de.braretix.permission.client.kafka.PermissionItemProducer;
import de.braretix.permission.client.kafka.SingleRoleAssignmentKafkaProducer;
import de.braretix.permission.client.rest.JustPermissionRequestConnector;

import java.time.Clock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration
@ParametersAreNonnullByDefault
public class JustPermissionConfig {

   @Nonnull
   @Bean
   public SingleRoleAssignmentKafkaProducer singleRoleAssignmentKafkaProducer(@Nullable final KafkaCleaningProducer<String, String> kafkaProducer,
                                                                              final PermissionOffsetChecker permissionOffsetChecker,
                                                                              final Clock clock) {
      return new SingleRoleAssignmentKafkaProducer(kafkaProducer, permissionOffsetChecker, clock);
   }

   @Nonnull
   @Bean
   @Lazy
   public MultiRoleAssignmentKafkaProducer multiRoleAssignmentKafkaProducer(final KafkaCleaningProducer<String, String> kafkaProducer,
                                                                            final PermissionOffsetChecker permissionOffsetChecker,
                                                                            final Clock clock) {
      return new MultiRoleAssignmentKafkaProducer(kafkaProducer, permissionOffsetChecker, clock);
   }

   @Nonnull
   @Bean
   public JustPermissionRequestConnector permissionRequestConnector(@Value("${just-permission.api.url}") final String permissionApiUrl) {
      return new JustPermissionRequestConnector(permissionApiUrl);
   }

   @Nonnull
   @Bean
   public PermissionItemProducer permissionItemProducer(final KafkaCleaningProducer<String, String> kafkaProducer,
                                                        final PermissionOffsetChecker permissionOffsetChecker,
                                                        final Clock clock) {
      // Declared with the PermissionItemProducer interface type, so injection points see only the
      // interface, not the Kafka implementation.
      return new PermissionItemKafkaProducer(kafkaProducer, permissionOffsetChecker, clock);
   }
}
