package de.braretix.onx.common.business.superoperty;

import com.ellebex.superoperty.converter.SimpleStringConverter;
import com.ellebex.superoperty.editor.StringEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Converts between a Joda Period and text such as "1w 2d 3h 15m 10s". Units must appear in the
 * order weeks, days, hours, minutes, seconds, each followed by its suffix.
 */
public class PeriodConverter extends SimpleStringConverter {

    /**
     * Separator to use to separate parts of the period in text form.
     */
    private static final String SEPARATOR = " ";
    /**
     * Formatter for printing and parsing {@link Period}s.
     */
    PeriodFormatter _periodFormatter = new PeriodFormatterBuilder()
            .printZeroRarelyLast().rejectSignedValues(true).appendWeeks()
            .appendSuffix("w").appendSeparator(SEPARATOR).appendDays()
            .appendSuffix("d").appendSeparator(SEPARATOR).appendHours()
            .appendSuffix("h").appendSeparator(SEPARATOR).appendMinutes()
            .appendSuffix("m").appendSeparator(SEPARATOR).appendSeconds()
            .appendSuffix("s").toFormatter();

    /**
     * Checks if the param is a valid period format.
     */
    @Override
    public String checkValid(final String stringRepresentation)
            throws IllegalArgumentException {
        // The parsed Period is discarded. Only the exception thrown for a string the formatter
        // cannot parse matters here.
        this._periodFormatter.parsePeriod(stringRepresentation);
        return stringRepresentation;
    }

    /**
     * Takes a {@link Period} and prints it with the pattern within the builder.
     *
     * @see org.joda.time.format.PeriodFormatterBuilder
     */
    @Override
    public String convertFromObject(final Object o)
            throws ClassCastException {
        if (o instanceof Period) {
            return this._periodFormatter.print((Period) o);
        }
        // Null and any value that is not a Period end up here.
        throw new IllegalArgumentException(
                "Given value is not of expected type "
                        + Period.class.getSimpleName());
    }

    /**
     * Takes a string of the format as described within the period formatter and
     * converts it to a {@link Period}
     *
     * @see org.joda.time.format.PeriodFormatterBuilder
     */
    @Override
    public Object convertToObject(final String stringRepresentation) {
        return this._periodFormatter.parsePeriod(stringRepresentation);
    }

    @Override
    protected UIEditorFactory createEditorFactory() {
        // The hint text must match the formatter's unit order, suffixes and separator.
        return new StringEditorFactory(
                "Use 'w', 'd', 'h', 'm' and 's' to specify weeks, days, hours, minutes or seconds in the given order,\n"
                        + "separated by spaces, e.g. \"1h 15m\"", this._maxLength);
    }
}
