/*
 * Groups the concrete errors raised while reading internationalization config. The line-level
 * errors carry a CSV line and get its number as a prefix, while I18nFormatError wraps a plain
 * message. The missing-name and duplicate-key errors subclass I18nLineFormatError, so catching
 * that type covers every error tied to a line.
 */
package de.braretix.onx.person.business.attributes.errors;

import de.braretix.onx.util.server.CSVParser;

import javax.annotation.ParametersAreNonnullByDefault;

public class DynamicConfigurationExceptions
{
    @ParametersAreNonnullByDefault
    public static class I18nLineFormatError extends ConfigErrorException
    {
        private static final long serialVersionUID = 2307121660166949651L;

        /**
         * Used when a non-empty line does not have exactly two fields.
         */
        public I18nLineFormatError(final CSVParser.CSVLine line)
        {
            super(line,
                    "Each line in the internationalization config must have exactly two fields quoted with double quotes");
        }

        /**
         * Lets subclasses replace the default text while keeping the line-number prefix.
         */
        public I18nLineFormatError(final CSVParser.CSVLine line,
                final String message)
        {
            super(line, message);
        }
    }

    @ParametersAreNonnullByDefault
    public static class I18nFormatError extends ConfigErrorException
    {
        private static final long serialVersionUID = 2307121660166949651L;

        /**
         * Takes the message of an IllegalArgumentException caught during parsing or indexing,
         * where no line is available.
         */
        public I18nFormatError(final String message)
        {
            super(message);
        }
    }

    @ParametersAreNonnullByDefault
    public static class I18nMissingNameError extends I18nLineFormatError
    {
        private static final long serialVersionUID = -6180432498312046117L;

        public I18nMissingNameError(final CSVParser.CSVLine line)
        {
            super(line,
                    "The first column specifying the name must not be empty");
        }
    }

    @ParametersAreNonnullByDefault
    public static class I18nDuplicateKeyError extends I18nLineFormatError
    {
        private static final long serialVersionUID = -6180432498312046117L;

        public I18nDuplicateKeyError(final CSVParser.CSVLine line)
        {
            super(line, "This key was already used once before!");
        }
    }
}
