/*
 * Aspect that switches on the static PerformanceLogger with default thresholds as soon as Spring
 * creates it. It then routes every join point within de.braretix.connect.api and its subpackages
 * through PerformanceLogger.logJoinPoint. All settings live as static state on PerformanceLogger,
 * so the constructor and every setter change behaviour for all code using that logger. Setter
 * calls made after construction override the defaults.
 */
package de.braretix.connect.api.performance;

import de.braretix.toolbox.performance.PerformanceLogger;

import java.util.concurrent.TimeUnit;

import javax.annotation.ParametersAreNonnullByDefault;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * Spring configuration to initialize the {@link PerformanceLogger}.
 */
@ParametersAreNonnullByDefault
@Aspect
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class PerformanceLoggerConfiguration
{
    /**
     * Default total-time threshold: 100 ms, which is 100,000,000 ns after the conversion in the
     * constructor.
     */
    private static final int DEFAULT_INFO_THRESHOLD_MS = 100;
    /**
     * Default warn threshold: 1000 ms, which is 1,000,000,000 ns.
     */
    private static final int DEFAULT_WARN_THRESHOLD_MS = 1000;
    
    /**
     * Runs when the configuration bean is instantiated, so the defaults are in place before any
     * setter is applied.
     */
    public PerformanceLoggerConfiguration()
    {
        PerformanceLogger.setPerformanceLoggerEnabled(true);
        PerformanceLogger.setThresholdTotalNanos(TimeUnit.MILLISECONDS.toNanos(DEFAULT_INFO_THRESHOLD_MS));
        PerformanceLogger.setThresholdWarnNanos(TimeUnit.MILLISECONDS.toNanos(DEFAULT_WARN_THRESHOLD_MS));
    }
    
    /**
     * The value returned by logJoinPoint is the result the intercepted call hands back to its
     * caller. Any Throwable it raises propagates unchanged.
     */
    @SuppressWarnings("static-method")
    @Around("within(de.braretix.connect.api..*)")
    public Object invokePerformanceLogger(final ProceedingJoinPoint aJoinPoint) throws Throwable
    {
        return PerformanceLogger.logJoinPoint(aJoinPoint);
    }
    
    /**
     * Wrapper for
     * {@link PerformanceLogger#setPerformanceLoggerEnabled(boolean)}
     * 
     * @param aEnabled
     *        new value
     */
    @SuppressWarnings("static-method")
    public static void setPerformanceLoggerEnabled(final boolean aEnabled)
    {
        PerformanceLogger.setPerformanceLoggerEnabled(aEnabled);
    }
    
    /**
     * Wrapper for {@link PerformanceLogger#setThresholdTotalNanos(long)}
     * 
     * @param aThresholdInMillis
     *        new threshold
     */
    @SuppressWarnings("static-method")
    public void setInfoThresholdMillis(final int aThresholdInMillis)
    {
        // Millisecond input is converted to nanoseconds, for example 250 becomes 250,000,000.
        PerformanceLogger.setThresholdTotalNanos(TimeUnit.MILLISECONDS.toNanos(aThresholdInMillis));
    }
    
    /**
     * Wrapper for {@link PerformanceLogger#setThresholdWarnNanos(long)}
     * 
     * @param aThresholdInMillis
     *        new threshold
     */
    @SuppressWarnings("static-method")
    public void setWarnThresholdMillis(final int aThresholdInMillis)
    {
        PerformanceLogger.setThresholdWarnNanos(TimeUnit.MILLISECONDS.toNanos(aThresholdInMillis));
    }

    /**
     * Wrapper for {@link PerformanceLogger#setThresholdMethodNanos(long)}
     * 
     * @param aThresholdInMicros
     *        new threshold
     */
    @SuppressWarnings("static-method")
    public void setThresholdMethodMicroseconds(final long aThresholdInMicros)
    {
        // Unlike the other setters, this one takes microseconds, for example 500 becomes 500,000
        // ns.
        PerformanceLogger.setThresholdMethodNanos(TimeUnit.MICROSECONDS.toNanos(aThresholdInMicros));
    }
}
