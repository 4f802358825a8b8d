/*
 * Builds a Quartz cron trigger whose expression comes from a property value, with a fixed fallback
 * expression used when the value is blank.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.superoperty.Property;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;
import org.springframework.scheduling.quartz.CronTriggerFactoryBean;

public class SuperopertyJobTriggerBean extends CronTriggerFactoryBean {
    public void setCronExpressionProperty( final Property property ) {
        super.setCronExpression( emptyStringToCronExpr( property.getStringValue() ) );
    }

    /**
     * Null, empty and whitespace-only values all map to the fallback; the rescheduler applies the
     * same mapping to changed values.
     */
    static String emptyStringToCronExpr( final @Nullable String expr ) {
        return StringUtils.isBlank( expr ) ? "59 59 23 31 12 ? 2099" : expr;
    }
}
