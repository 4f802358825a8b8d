/*
 * Creates a Quartz cron trigger whose expression is read from a Superoperty property when Spring
 * injects it. A blank value is replaced by a fixed fallback expression.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.superoperty.Property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.scheduling.quartz.CronTriggerFactoryBean;

@ParametersAreNonnullByDefault
public class SuperopertyJobTriggerBean extends CronTriggerFactoryBean {

  @Required
  public void setCronExpressionProperty(final Property property) {
    // The property value is read only once, at injection, so later changes to it do not reach this
    // trigger from here.
    setCronExpression(emptyStringToCronExpr(property.getStringValue()));
  }

  /**
   * Turn an empty String into an CronExpression that will not be executed.
   */
  @Nonnull
  static String emptyStringToCronExpr(@Nullable final String expr) {
    // Blank covers null, empty and whitespace-only input; the method is static and package-visible
    // so the rescheduler maps blank values to the same fallback.
    return StringUtils.isBlank(expr) ? "59 59 23 31 12 ? 2099" : expr;
  }

}
