/*
 * Wires the import queue into Quartz: a job detail that calls startImport on the
 * ImportServiceQueue, a cron trigger for that job whose expression comes from a Settings property,
 * and a rescheduler given the same trigger and property. It also registers the empty default list
 * of import services that ImportServiceQueueImpl receives by bean name. The beans find each other
 * through these names, so the constants must stay in step with the qualifiers that look them up.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.impl.SuperopertyJobTriggerBean;
import de.braretix.onx.common.business.impl.SuperopertyRescheduler;
import de.braretix.onx.migration.business.ImportService;
import de.braretix.onx.migration.business.ImportServiceQueue;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.MethodInvokingJobDetailFactoryBean;

@Configuration
@ParametersAreNonnullByDefault
public class ImportServiceQueueConfiguration {
    private static final String IMPORT_QUEUE_JOB_TRIGGER = "importQueueJobTrigger";
    private static final String IMPORT_QUEUE_JOB_DETAIL = "importQueueJobDetail";

    @Bean(name = IMPORT_QUEUE_JOB_DETAIL)
    @Nonnull
    public FactoryBean<JobDetail> importQueueJobDetail(ImportServiceQueue importServiceQueue) {
        // The target method is found by its name string at runtime, so renaming startImport breaks
        // the job without a compile error.
        MethodInvokingJobDetailFactoryBean result = new MethodInvokingJobDetailFactoryBean();
        //the class to call the method on
        result.setTargetObject(importServiceQueue);
        //the method to call
        result.setTargetMethod("startImport");
        //no concurrent executions of the job
        result.setConcurrent(false);
        return result;
    }

    @Bean(name = IMPORT_QUEUE_JOB_TRIGGER)
    @Nonnull
    public SuperopertyJobTriggerBean importQueueJobTrigger(Settings settings, @Qualifier(IMPORT_QUEUE_JOB_DETAIL) JobDetail importServiceQueueJobDetail) {
        SuperopertyJobTriggerBean cronTriggerFactoryBean = new SuperopertyJobTriggerBean();
        // Because the job detail bean is a factory bean, this qualifier injects the JobDetail it
        // produces, not the factory itself.
        cronTriggerFactoryBean.setJobDetail(importServiceQueueJobDetail);
        cronTriggerFactoryBean.setCronExpressionProperty(settings.getImportQueueCronJobExpressionProperty());
        // A missed firing is dropped and the trigger waits for its next cron time instead of
        // firing at once to catch up.
        cronTriggerFactoryBean.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
        return cronTriggerFactoryBean;
    }

    @Bean
    @Nonnull
    public SuperopertyRescheduler importQueueSuperopertyRescheduler(@Qualifier("defaultScheduler") Scheduler scheduler,
            @Qualifier(IMPORT_QUEUE_JOB_TRIGGER) CronTrigger importServiceQueueJobTrigger, Settings settings) {
        SuperopertyRescheduler superopertyRescheduler = new SuperopertyRescheduler();
        superopertyRescheduler.setScheduler(scheduler);
        superopertyRescheduler.setTrigger(importServiceQueueJobTrigger);
        // Uses the same property key as the trigger bean, so both refer to one cron expression
        // setting.
        superopertyRescheduler.setCronExpressionProperty(settings.getImportQueueCronJobExpressionProperty());
        return superopertyRescheduler;
    }

    /**
     * With this list, each queue run processes zero services, clears the failure flag and logs
     * success.
     */
    @Bean(name = ImportServiceQueueImpl.IMPORT_QUEUE)
    @Nonnull
    public List<ImportService> importServiceQueue() {
        //no import services by default
        return ImmutableList.of();
    }
}
