/*
 * Combines the lag figures of the member-group and member-role export consumers into one value. It
 * holds both consumers from construction and queries them afresh on every call.
 */
package de.braretix.onx.export.ldap.metrics.business;

import de.braretix.onx.export.ldap.business.MemberGroupExportUpdateConsumer;
import de.braretix.onx.export.ldap.business.MemberRoleExportUpdateConsumer;
import de.braretix.onx.export.ldap.metrics.model.MemberExportConsumerLagMetrics;
import de.braretix.onx.kafka.metrics.ConsumerMetrics;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class LDAPMemberGroupMetricsService
{
  @Nonnull private final MemberGroupExportUpdateConsumer _groupExportUpdateConsumer;
  @Nonnull private final MemberRoleExportUpdateConsumer _roleExportUpdateConsumer;

  public LDAPMemberGroupMetricsService(MemberGroupExportUpdateConsumer groupExportUpdateConsumer,
      MemberRoleExportUpdateConsumer roleExportUpdateConsumer)
  {
    _groupExportUpdateConsumer = groupExportUpdateConsumer;
    _roleExportUpdateConsumer = roleExportUpdateConsumer;
  }

  /**
   * Nothing is cached: each call asks both consumers for their current metrics and pairs the lag
   * parts, with the group lag first and the role lag second, matching the model's constructor
   * order.
   */
  @Nonnull
  public MemberExportConsumerLagMetrics getConsumerMetrics(){
    ConsumerMetrics groupConsumerMetrics = _groupExportUpdateConsumer.getMetrics();
    ConsumerMetrics roleConsumerMetrics = _roleExportUpdateConsumer.getMetrics();

    return new MemberExportConsumerLagMetrics(groupConsumerMetrics.getLagMetrics(),
        roleConsumerMetrics.getLagMetrics());
  }
}
