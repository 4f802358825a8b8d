/*
 * Keeps already scheduled Quartz cron triggers in step with a property: when the property changes,
 * each configured trigger is rebuilt with the new cron expression and rescheduled under its own
 * key. Scheduler, triggers and the property are injected through setters, and afterPropertiesSet
 * checks that all three were supplied. The change listener reads the scheduler and trigger list
 * when an event arrives, not when it is registered.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.google.common.collect.ImmutableList;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class SuperopertyRescheduler implements InitializingBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(SuperopertyRescheduler.class);


    private Scheduler scheduler;
    private List<CronTrigger> triggers;
    /**
     * Becomes true only once a listener is registered, which is how afterPropertiesSet tells that
     * the property setter was called.
     */
    private boolean cronPropertySet = false;

    public void setScheduler(final Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void setTriggers(final List<CronTrigger> triggers) {
        this.triggers = triggers;
    }

    public void setCronExpressionProperty(final Property prop) {
        prop.addSuperopertyChangeListener(new SuperopertyChangeListener() {

            @Override
            public void superopertyChange(final SuperopertyChangeEvent ev) {
                LOGGER.debug("rescheduling jobs for " + triggers.size() + " triggers");
                try {
                    // The new value is parsed before any trigger is touched, so an invalid
                    // expression logs a ParseException and leaves every trigger on its old
                    // schedule; a blank value becomes the fallback expression.
                    CronExpression cronExpr = new CronExpression(SuperopertyJobTriggerBean.emptyStringToCronExpr(ev.getNewStringValue()));
                    for (CronTrigger  trigger : triggers) {
                        // The trigger builder carries over the existing trigger's key, which
                        // rescheduleJob uses to find the trigger to replace.
                        CronTrigger triggerWithNewCronExpr = trigger.getTriggerBuilder().withSchedule(CronScheduleBuilder.cronSchedule(cronExpr)).build();
                        Date nextFiredTime = scheduler.rescheduleJob(triggerWithNewCronExpr.getKey(), triggerWithNewCronExpr);
                        if (nextFiredTime != null) {
                            LOGGER.debug("next fire time for " + triggerWithNewCronExpr.getKey() + ": " + nextFiredTime.getTime());
                        } else {
                            LOGGER.error("Error rescheduling job, original job not found.");
                        }
                    }
                } catch (SchedulerException e) {
                    // A scheduler failure ends the loop, so triggers before it are already
                    // rescheduled and later ones are not.
                    LOGGER.error("Error rescheduling job", e);
                } catch (ParseException e) {
                    LOGGER.error("Error setting new cron expression", e);
                }

            }
        });
        cronPropertySet = true;
    }

    public void setTrigger(final CronTrigger trigger) {
        this.setTriggers(ImmutableList.of(trigger));
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(this.scheduler, "Property 'scheduler' is required");
        Assert.notNull(this.triggers, "Property 'triggers' is required");
        Assert.isTrue(cronPropertySet, "Property 'cronExpressionProperty' must be set");
    }

}
