/*
 * Aspect that sends every join point within the de.braretix.onx packages, except
 * de.braretix.onx.security, through PerformanceLogger.logJoinPoint. The constructor switches
 * logging on and sets default info and warn thresholds, and the setters overwrite these static
 * PerformanceLogger settings, so changes apply to all its users.
 */
package de.braretix.onx.performance;

import de.braretix.toolbox.performance.PerformanceLogger;

import java.util.concurrent.TimeUnit;

import javax.annotation.ParametersAreNonnullByDefault;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@Aspect
@ParametersAreNonnullByDefault
@EnableAspectJAutoProxy
public class PerformanceLoggerConfiguration {

    private static final int DEFAULT_INFO_THRESHOLD_MS = 100;
    private static final int DEFAULT_WARN_THRESHOLD_MS = 1000;

    public PerformanceLoggerConfiguration() {
        PerformanceLogger.setPerformanceLoggerEnabled(true);
        // Thresholds are kept in nanoseconds: 100 ms becomes 100,000,000 ns and 1000 ms becomes
        // 1,000,000,000 ns.
        PerformanceLogger.setThresholdTotalNanos(TimeUnit.MILLISECONDS.toNanos(DEFAULT_INFO_THRESHOLD_MS));
        PerformanceLogger.setThresholdWarnNanos(TimeUnit.MILLISECONDS.toNanos(DEFAULT_WARN_THRESHOLD_MS));
    }

    @Around("within(de.braretix.onx..*) && !within(de.braretix.onx.security..*)")
    public Object invokePerformanceLogger(final ProceedingJoinPoint joinPoint) throws Throwable {
        // Whatever logJoinPoint returns becomes the intercepted method's result.
        return PerformanceLogger.logJoinPoint(joinPoint);
    }

    public static void setPerformanceLoggerEnabled(boolean performanceLoggerEnabled) {
        PerformanceLogger.setPerformanceLoggerEnabled(performanceLoggerEnabled);
    }

    public void setInfoThresholdMillis(int infoThresholdMillis) {
        PerformanceLogger.setThresholdTotalNanos(TimeUnit.MILLISECONDS.toNanos(infoThresholdMillis));
    }

    public void setWarnThresholdMillis(int warnThresholdMillis) {
        PerformanceLogger.setThresholdWarnNanos(TimeUnit.MILLISECONDS.toNanos(warnThresholdMillis));
    }

    /**
     * Unlike the other setters this takes microseconds, e.g. 500 becomes 500,000 ns.
     */
    public void setThresholdMethodMicroseconds(long thresholdMethodMicroseconds) {
        PerformanceLogger.setThresholdMethodNanos(TimeUnit.MICROSECONDS.toNanos(thresholdMethodMicroseconds));
    }
}
