package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import org.jspecify.annotations.Nullable;

/**
 * Describes the period of time used to filter dates. The period is inclusive the start AND end date.
 *
 */
public class TimePeriod {
    public static final int WHOLE_DAY_START_HOUR = 0;
    public static final int WHOLE_DAY_START_MIN = 0;
    public static final int WHOLE_DAY_END_HOUR = 23;
    public static final int WHOLE_DAY_END_MIN = 59;

    private final @Nullable Date _startTimestamp;
    private final @Nullable Date _endTimestamp;

    public TimePeriod(final @Nullable Date startTimestamp, final @Nullable Date endTimestamp) {
        _startTimestamp = Dates.clone(startTimestamp);
        _endTimestamp = Dates.clone(endTimestamp);
    }

    public @Nullable Date getStartTimestamp() {
        return Dates.clone(_startTimestamp);
    }

    public @Nullable Date getEndTimestamp() {
        return Dates.clone(_endTimestamp);
    }

    /**
     * Is true if the period is from the beginning of one day to the end of another.
     */
    @SuppressWarnings("deprecation")
    public boolean isWholeDay() {
        return _startTimestamp != null && _endTimestamp != null && _startTimestamp.getHours() == 0
                && _startTimestamp.getMinutes() == 0 && _endTimestamp.getHours() == 23
                && _endTimestamp.getMinutes() == 59;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("startTimestamp", _startTimestamp)
                .add("endTimestamp", _endTimestamp).toString();

    }
}
