/*
 * Measures elapsed wall-clock milliseconds from construction until finish, records optional named
 * intermediate stops, and logs the totals at debug level. Callers get timers through getTimer: the
 * variant without a limit returns one shared no-op instance when debug logging is off, while the
 * variant with a limit always creates a timer that also logs an error when the total exceeds it.
 * finish may be called only once per timer.
 */
package de.braretix.onx.util.server;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

/**
 * Misst die Zeit in Millisekunden und loggt sie bzw. einen Fehler falls zu lang
 */
public class LogTimer {

    protected final Logger _logger;
    /**
     * Stays null until finish runs, so it also serves as the "already finished" marker.
     */
    protected Long _totalDuration = null;
    protected final String _name;

    private final Map<String, Long> _stops = new HashMap<>();

    private final long _start;

    protected LogTimer( String name, Logger logger ) {
        _name = name;
        _logger = logger;

        _start = System.currentTimeMillis();
    }

    public static LogTimer getTimer( String name, Logger logger ) {
        if( !logger.isDebugEnabled() ) {
            return SilentTimer.INSTANCE;
        }
        return new LogTimer( name, logger );
    }

    public static LogTimer getTimer( String name, Logger logger, int maxMillis ) {
        return new LogTimerWithThreshold( name, logger, maxMillis );
    }

    public void makeStop( String stopName ) {
        if( StringUtils.isEmpty( stopName ) ) {
            return;
        }
        // Each stop holds the offset from construction, not from the previous stop; reusing a name
        // overwrites the earlier value, e.g. "load" at 40 then again at 90 keeps only 90.
        _stops.put( stopName, System.currentTimeMillis() - _start );
    }

    public void finish() {
        if( _totalDuration != null ) {
            // A second finish throws because _totalDuration was set by the first call.
            throw new IllegalArgumentException( "Timer already finished. Must not be called twice" );
        }

        long finish = System.currentTimeMillis();

        _totalDuration = finish - _start;

        // Checked again here because threshold timers are created regardless of the debug level.
        if( _logger.isDebugEnabled() ) {
            StringBuilder sb = new StringBuilder();
            if( !_stops.isEmpty() ) {
                sb.append( "Stops: " );
                sb.append( _stops.toString() );
            }
            sb.append( "Timer " + _name + " took " + _totalDuration + " in total." );
            _logger.debug( sb.toString() );
        }
    }

    private static final class LogTimerWithThreshold extends LogTimer {
        private final Integer _maxMillis;

        private LogTimerWithThreshold( String name, Logger logger, Integer maxMillis ) {
            super( name, logger );
            _maxMillis = maxMillis;
        }

        @Override
        public void finish() {
            super.finish();
            // Runs after super.finish has set _totalDuration, e.g. 600 ms against a limit of 500
            // logs an error, while exactly 500 does not.
            if( _totalDuration > _maxMillis ) {
                _logger.error( "LogTimer: " + _name + " took longer than " + _maxMillis + " ms!" );
            }
        }
    }

    private static final class SilentTimer extends LogTimer {
        static final SilentTimer INSTANCE = new SilentTimer();

        private SilentTimer() {
            // The null name and logger are never read, since both methods that would use them are
            // overridden as no-ops.
            super( null, null );
        }

        @Override
        public void makeStop( String stopName ) {
            // do nothing
        }

        @Override
        public void finish() {
            // do nothing
        }
    }


}
