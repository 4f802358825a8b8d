/*
 * Rebuilds a set of Quartz cron triggers whenever a Superoperty property changes.
 * setCronExpressionProperty registers a listener that reads _scheduler and _triggers only when it
 * fires, so both must be set before the first change event. On each change the new value is parsed
 * once, with blank values mapped to the same fallback as SuperopertyJobTriggerBean. Every trigger
 * is then rebuilt with that schedule and replaced in the scheduler under its existing key.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.google.common.collect.ImmutableList;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * A rescheduling extension to allow to change a quartz Cron Trigger  with a
 * Superoperty.  The Superoperty must be the cron trigger as a String.
 */

@ParametersAreNonnullByDefault
public class SuperopertyRescheduler {

  private static final Logger LOGGER =
      LoggerFactory.getLogger(SuperopertyRescheduler.class);

  private Scheduler _scheduler;
  /**
   * Triggers to rebuild; each keeps its key, and only its schedule is swapped on a property
   * change.
   */
  private List<CronTrigger> _triggers;

  @Required
  public void setScheduler(final Scheduler scheduler) {
    _scheduler = scheduler;
  }

  @Required
  public void setTriggers(final List<CronTrigger> triggers) {
    _triggers = triggers;
  }

  /**
   * Reschedules all triggers with the new cron expression whenever the
   * given property changes.
   *
   * @param prop property holding the cron expression
   */
  @Required
  public void setCronExpressionProperty(final Property prop) {
    prop.addSuperopertyChangeListener(new SuperopertyChangeListener() {
      @Override
      public void superopertyChange(final SuperopertyChangeEvent ev) {
        LOGGER.debug(
            "rescheduling jobs for " + _triggers.size() + " triggers");
        try {
          // Parsing happens once before the loop, so an invalid expression raises ParseException
          // and leaves every trigger on its old schedule.
          CronExpression cronExpression = new CronExpression(
              SuperopertyJobTriggerBean
                  .emptyStringToCronExpr(ev.getNewStringValue()));
          for (CronTrigger trigger : _triggers) {
            CronTrigger updatedTrigger = trigger.getTriggerBuilder()
                .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)).build();
            // rescheduleJob returns null when no trigger with that key is stored, which the else
            // branch logs.
            Date nextFireTime = _scheduler
                .rescheduleJob(updatedTrigger.getKey(), updatedTrigger);
            if (nextFireTime != null) {
              LOGGER.debug("next fire time for " + updatedTrigger.getKey()
                  + ": " + nextFireTime.getTime());
            } else {
              LOGGER.error("Error rescheduling job, original job not found.");
            }
          }
        } catch (SchedulerException e) {
          // A scheduler failure leaves the loop, so triggers after the failing one keep their old
          // schedule.
          LOGGER.error("Error rescheduling job", e);
        } catch (ParseException e) {
          LOGGER.error("Error setting new cron expression", e);
        }

      }
    });
  }

  /**
   * Convenience for a single trigger: it is wrapped in an immutable one-element list and passed to
   * setTriggers.
   */
  public void setTrigger(final CronTrigger trigger) {
    setTriggers(ImmutableList.<CronTrigger>of(trigger));
  }
}
