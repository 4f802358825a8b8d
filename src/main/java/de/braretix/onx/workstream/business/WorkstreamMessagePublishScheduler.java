/*
 * Periodically asks the workstream service to publish scheduled microblog postings. It has no
 * stereotype annotation, so it exists only where the scheduler configuration creates it.
 */
package de.braretix.onx.workstream.business;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;

class WorkstreamMessagePublishScheduler {

  private static final Logger LOG = LoggerFactory.getLogger(WorkstreamMessagePublishScheduler.class);

  private final WorkstreamService _workstreamService;

  @Autowired
  WorkstreamMessagePublishScheduler(WorkstreamService workstreamService) {
    _workstreamService = workstreamService;
  }

  /**
   * The rate property is in milliseconds and defaults to 30000, so one run is started every 30
   * seconds.
   */
  @Scheduled(fixedRateString = "${just.news.publish.lookup-interval.millis:30000}")
  void publishScheduledPosts() {
    _workstreamService.publishScheduledMicroblogPostings();
  }
}
