// Stand-in for the maker's toolbox library (not served by any registry): base for MyBatis type
// handlers whose column type differs between the supported databases.
package de.braretix.toolbox.mybatis.type;

import de.braretix.toolbox.mybatis.SupportedJdbcDriver;

import org.apache.ibatis.type.BaseTypeHandler;
import org.jspecify.annotations.Nullable;

/**
 * MyBatis creates type handlers itself (through their constructors), so the driver cannot be
 * injected. Whoever builds the session factory sets it with {@link #setJdbcDriver} before the
 * build and clears it afterwards; each handler keeps the driver that was set when it was created.
 *
 * @param <T> the Java type handled
 */
public abstract class AbstractDriverSpecificTypeHandler<T> extends BaseTypeHandler<T> {

    private static final ThreadLocal<SupportedJdbcDriver> JDBC_DRIVER = new ThreadLocal<>();

    private final SupportedJdbcDriver _driver;

    /**
     * @throws IllegalStateException if no driver is set on this thread
     */
    protected AbstractDriverSpecificTypeHandler() {
        final SupportedJdbcDriver driver = JDBC_DRIVER.get();
        if (driver == null) {
            throw new IllegalStateException("no JDBC driver set: call setJdbcDriver before building the session factory ("
                                            + getClass().getName() + ")");
        }
        _driver = driver;
    }

    /**
     * Sets the driver for handlers created from now on by the current thread; null clears it.
     */
    public static void setJdbcDriver(@Nullable final SupportedJdbcDriver driver) {
        if (driver == null) {
            JDBC_DRIVER.remove();
        } else {
            JDBC_DRIVER.set(driver);
        }
    }

    /**
     * @return the driver this handler was created for
     */
    protected final SupportedJdbcDriver getJdbcDriver() {
        return _driver;
    }
}
