// Stand-in for the maker's toolbox library (not served by any registry): the databases the
// MyBatis helpers support, told apart by the JDBC connection URL.
package de.braretix.toolbox.mybatis;

import java.util.Locale;

/**
 * The JDBC drivers (databases) the persistence helpers know how to talk to.
 */
public enum SupportedJdbcDriver {

    ORACLE("jdbc:oracle:"),

    POSTGRES("jdbc:postgresql:");

    private final String _urlPrefix;

    SupportedJdbcDriver(final String urlPrefix) {
        _urlPrefix = urlPrefix;
    }

    /**
     * Finds the driver from a JDBC URL such as {@code jdbc:postgresql://localhost:5432/db} or
     * {@code jdbc:oracle:thin:@host:1521:sid}.
     *
     * @throws IllegalArgumentException if the URL belongs to no supported driver
     */
    public static SupportedJdbcDriver driverFromUrl(final String jdbcUrl) {
        final String url = jdbcUrl.trim().toLowerCase(Locale.ROOT);
        for (final SupportedJdbcDriver driver : values()) {
            if (url.startsWith(driver._urlPrefix)) {
                return driver;
            }
        }
        throw new IllegalArgumentException("unsupported JDBC URL: " + jdbcUrl);
    }
}
