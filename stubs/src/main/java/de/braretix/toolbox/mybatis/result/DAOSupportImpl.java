// Stand-in for the maker's toolbox library (not served by any registry): the DAOSupport whose
// slice size fits the database in use.
package de.braretix.toolbox.mybatis.result;

import de.braretix.toolbox.mybatis.DAOSupport;
import de.braretix.toolbox.mybatis.SupportedJdbcDriver;

import java.util.Set;
import java.util.function.Supplier;

/**
 * {@link DAOSupport} for the database of the given driver: Oracle allows at most 1000 expressions
 * in one IN list, PostgreSQL at most 32767 bind parameters in one statement.
 */
public class DAOSupportImpl implements DAOSupport {

    /** Stays below Oracle's limit of 1000 expressions in an IN list. */
    static final int ORACLE_PARTITION_SIZE = 900;

    /** Stays well below PostgreSQL's limit of 32767 bind parameters. */
    static final int POSTGRES_PARTITION_SIZE = 10_000;

    private final Supplier<SupportedJdbcDriver> _driver;

    /**
     * @param driver supplies the driver of the database the statements run against
     */
    public DAOSupportImpl(final Supplier<SupportedJdbcDriver> driver) {
        _driver = driver;
    }

    @Override
    public int defaultPartitionSize() {
        switch (_driver.get()) {
            case ORACLE:
                return ORACLE_PARTITION_SIZE;
            case POSTGRES:
            default:
                return POSTGRES_PARTITION_SIZE;
        }
    }

    @Override
    public <ID> ResultHandlerBuilder<ID> partition(final Set<? extends ID> ids) {
        return new ResultHandlerBuilder<>(ids, defaultPartitionSize());
    }
}
