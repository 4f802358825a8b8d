/*
 * Reports statistics for one named queue as plain-text KEY=value lines (THROUGHPUT, AVG, MIN, MAX,
 * QSIZE), read through the statistics service. It then resets that queue in the service, so each
 * answer reflects what was gathered since the previous reset.
 */
package de.braretix.onx.monitoring.controller;

import de.braretix.onx.monitoring.business.QueueStatisticsService;
import de.braretix.onx.monitoring.business.model.QueueName;
import de.braretix.onx.monitoring.business.model.QueueStatistics;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@ParametersAreNonnullByDefault
public class QueueStatisticsController {
	@Autowired
	private QueueStatisticsService _statisticsService;

	@RequestMapping(value = "/monitoring/queues/{queueName}", method = RequestMethod.GET)
	@ResponseBody
	@Nonnull
	public String getQueueStatistics(@PathVariable String queueName) {

		final QueueName qName= QueueName.byPathName(queueName);

		// A path name that maps to no queue yields null and is rejected with an
		// IllegalArgumentException instead of a result.
		if (qName == null) {
			throw new IllegalArgumentException();
		}

		final QueueStatistics statistics= _statisticsService.getStatistics(qName);
		final StringBuffer result= new StringBuffer();

		result.append("THROUGHPUT=")
				.append(statistics.getProcessed())
				.append('\n')
				.append("AVG=")
				.append(statistics.getAvgTime())
				.append('\n')
				.append("MIN=")
				.append(statistics.getMinTime())
				.append('\n')
				.append("MAX=")
				.append(statistics.getMaxTime())
				.append('\n')
				.append("QSIZE=")
				.append(statistics.getSize())
				.append('\n');

		// The reset runs only after the snapshot has been formatted into the result, so the values
		// returned are those read before it; the next request's figures start after this call.
		_statisticsService.reset(qName);
		
		return result.toString();
	}

}
