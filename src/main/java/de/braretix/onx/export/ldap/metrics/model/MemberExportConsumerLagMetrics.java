/*
 * An immutable pair of lag metrics, one for the member-group export consumer and one for the
 * member-role export consumer, set once in the constructor.
 */
package de.braretix.onx.export.ldap.metrics.model;

import de.braretix.onx.kafka.metrics.LagMetrics;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MemberExportConsumerLagMetrics
{
	@Nonnull
	private final LagMetrics _memberGroupExportConsumerMetrics;
	@Nonnull
	private final LagMetrics _memberRoleExportConsumerMetrics;

	public MemberExportConsumerLagMetrics(LagMetrics memberGroupExportConsumerMetrics,
	    LagMetrics memberRoleExportConsumerMetrics)
	{
		_memberGroupExportConsumerMetrics = memberGroupExportConsumerMetrics;
		_memberRoleExportConsumerMetrics = memberRoleExportConsumerMetrics;
	}

	@Nonnull
	public LagMetrics getMemberGroupExportConsumerMetrics()
	{
		return _memberGroupExportConsumerMetrics;
	}

	@Nonnull
	public LagMetrics getMemberRoleExportConsumerMetrics()
	{
		return _memberRoleExportConsumerMetrics;
	}

	/**
	 * Each part prints through LagMetrics' own toString, so the detail shown depends on that
	 * class.
	 */
	@Override
	public String toString() {
		return "MemberExportConsumerLagMetrics{" +
		    "memberGroupExportConsumerMetrics=" + _memberGroupExportConsumerMetrics +
		    ", memberRoleExportConsumerMetrics=" + _memberRoleExportConsumerMetrics +
		    '}';
	}
}
