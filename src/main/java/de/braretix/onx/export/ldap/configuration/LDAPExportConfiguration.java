/*
 * Declares the Spring beans that make up the LDAP member export, and creates every one of them
 * only when ShouldProvideBeansForLDAPExport finds an "ldapExports" bean definition. Each producer
 * wraps the shared string producer, and each event processor receives its matching producer. The
 * two consumers get the entity services and the exporter list. The export service and the metrics
 * service both take the two consumer beans, so they share those instances, which are singletons by
 * Spring's default scope.
 */
package de.braretix.onx.export.ldap.configuration;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityReadDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.export.ldap.business.LDAPMemberGroupExporter;
import de.braretix.onx.export.ldap.business.MemberGroupExportEventProcessor;
import de.braretix.onx.export.ldap.business.MemberGroupExportService;
import de.braretix.onx.export.ldap.business.MemberGroupExportUpdateConsumer;
import de.braretix.onx.export.ldap.business.MemberGroupExportUpdateProducer;
import de.braretix.onx.export.ldap.business.MemberRoleExportEventProcessor;
import de.braretix.onx.export.ldap.business.MemberRoleExportUpdateConsumer;
import de.braretix.onx.export.ldap.business.MemberRoleExportUpdateProducer;
import de.braretix.onx.export.ldap.metrics.business.LDAPMemberGroupMetricsService;
import de.braretix.onx.kafka.KafkaConfigurationProvider;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@ParametersAreNonnullByDefault
public class LDAPExportConfiguration
{
  /**
   * The injected services are held here and handed to beans below: the transaction helper and
   * Kafka configuration go only to the two consumers, and the read-data and member services go
   * only to the export service.
   */
  @Nonnull
  private final TransactionHelper _transactionHelper;
  @Nonnull
  private final KafkaConfigurationProvider _kafkaConfigurationProvider;
  @Nonnull
  private final EntityService _entityService;
  @Nonnull
  private final EntityVersionService _entityVersionService;
  @Nonnull
  private final EntityReadDataService _entityReadDataService;
  @Nonnull
  private final EntityMemberService _entityMemberService;

  @Autowired
  public LDAPExportConfiguration(final TransactionHelper transactionHelper,
      final KafkaConfigurationProvider kafkaConfigurationProvider,
      final EntityService entityService,
      final EntityVersionService entityVersionService,
      final EntityReadDataService entityReadDataService,
      final EntityMemberService entityMemberService)
  {
    _transactionHelper = transactionHelper;
    _kafkaConfigurationProvider = kafkaConfigurationProvider;
    _entityService = entityService;
    _entityVersionService = entityVersionService;
    _entityReadDataService = entityReadDataService;
    _entityMemberService = entityMemberService;
  }

  /**
   * The "ldapExports" list injected here is the bean whose definition the condition checks for, so
   * it exists whenever this method runs; the same list also reaches the role consumer and the
   * export service.
   */
  @Bean
  @Nonnull
  @Conditional(ShouldProvideBeansForLDAPExport.class)
  public MemberGroupExportUpdateConsumer memberGroupExportUpdateConsumer(
      @Qualifier("ldapExports")
      final List<LDAPMemberGroupExporter> ldapMemberGroupExporters
  )
  {
    return new MemberGroupExportUpdateConsumer(_transactionHelper, _kafkaConfigurationProvider,
        _entityService,
        _entityVersionService,
        ldapMemberGroupExporters);
  }

  /**
   * The qualified string producer is marked nullable and is passed on without a null check; the
   * role producer bean receives the same qualified producer.
   */
  @Bean
  @Nonnull
  @Conditional(ShouldProvideBeansForLDAPExport.class)
  public MemberGroupExportUpdateProducer memberGroupExportUpdateProducer(
      @Qualifier("KAFKA_STRING_PRODUCER")
      @Nullable final KafkaCleaningProducer<String, String> producer
  )
  {
    return new MemberGroupExportUpdateProducer(producer);
  }

  /**
   * Built from exactly the same arguments as the group consumer, so the two differ only in their
   * class.
   */
  @Bean
  @Nonnull
  @Conditional(ShouldProvideBeansForLDAPExport.class)
  public MemberRoleExportUpdateConsumer memberRoleExportUpdateConsumer(
      @Qualifier("ldapExports")
      final List<LDAPMemberGroupExporter> ldapMemberGroupExporters
  )
  {
    return new MemberRoleExportUpdateConsumer(_transactionHelper, _kafkaConfigurationProvider,
        _entityService,
        _entityVersionService,
        ldapMemberGroupExporters);
  }

  @Bean
  @Nonnull
  @Conditional(ShouldProvideBeansForLDAPExport.class)
  public MemberRoleExportUpdateProducer memberRoleExportUpdateProducer(
      @Qualifier("KAFKA_STRING_PRODUCER")
      @Nullable final KafkaCleaningProducer<String, String> producer
  )
  {
    return new MemberRoleExportUpdateProducer(producer);
  }

  /**
   * Each event processor receives only its own producer bean, so group and role updates stay on
   * separate paths.
   */
  @Bean
  @Nonnull
  @Conditional(ShouldProvideBeansForLDAPExport.class)
  public MemberGroupExportEventProcessor memberGroupExportEventProcessor(
      final MemberGroupExportUpdateProducer memberGroupExportUpdateProducer)
  {
    return new MemberGroupExportEventProcessor(memberGroupExportUpdateProducer);
  }

  @Bean
  @Nonnull
  @Conditional(ShouldProvideBeansForLDAPExport.class)
  public MemberRoleExportEventProcessor memberRoleExportEventProcessor(
      final MemberRoleExportUpdateProducer memberRoleExportUpdateProducer)
  {
    return new MemberRoleExportEventProcessor(memberRoleExportUpdateProducer);
  }

  /**
   * The constructor takes the role consumer before the group consumer, which is the reverse of
   * this method's parameter order, so keep that order when editing the call.
   */
  @Bean
  @Nonnull
  @Conditional(ShouldProvideBeansForLDAPExport.class)
  public MemberGroupExportService memberGroupExportService(
      @Qualifier("ldapExports")
      final List<LDAPMemberGroupExporter> ldapMemberGroupExporters,
      final MemberRoleExportUpdateConsumer memberRoleExportUpdateConsumer,
      final MemberGroupExportUpdateConsumer memberGroupExportUpdateConsumer)
  {
    return new MemberGroupExportService(
        _entityService,
        _entityReadDataService,
        _entityMemberService,
        memberRoleExportUpdateConsumer,
        memberGroupExportUpdateConsumer,
        ldapMemberGroupExporters);
  }

  /**
   * Receives the same consumer beans as the export service, so the metrics it reports come from
   * the instances that do the exporting.
   */
  @Bean
  @Nonnull
  @Conditional(ShouldProvideBeansForLDAPExport.class)
  public LDAPMemberGroupMetricsService ldapMemberGroupMetricsService(
      final MemberGroupExportUpdateConsumer memberGroupExportUpdateConsumer,
      final MemberRoleExportUpdateConsumer memberRoleExportUpdateConsumer)
  {
    return new LDAPMemberGroupMetricsService(memberGroupExportUpdateConsumer,
        memberRoleExportUpdateConsumer);
  }
}
