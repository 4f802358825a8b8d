/*
 * Base for type handlers whose binding and reading differ between Postgres and Oracle. The
 * database kind is read from a per-thread holder when an instance is built, so setDBType must run
 * on the constructing thread first. That kind picks which of the two SQL types goes to the
 * superclass and, for the instance's lifetime, which driver-specific read and write method each
 * call uses.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class AbstractDriverSpecificTypeHandler<T> extends AbstractTypeHandlerCallback<T> {

	public static enum DBType {

		POSTGRES, ORACLE;
	}

	/**
	 * Per-thread, so a setDBType call affects only handlers later constructed on that same thread;
	 * threads that never set it see null.
	 */
	private static final ThreadLocal<DBType> DB_TYPE_HOLDER = new ThreadLocal<DBType>();

	private final DBType _dbType;

	/**
	 * 
	 * @param clz clazz
	 * @param sqlTypePostgres sql type for postgres
	 * @param sqlTypeOracle sql type for oracle
	 */
	protected AbstractDriverSpecificTypeHandler(Class<T> clz, int sqlTypePostgres, int sqlTypeOracle) {
		// If the holder is null here, the chained constructor throws, because selectSqlType
		// rejects a missing type.
		this(clz, sqlTypePostgres, sqlTypeOracle, DB_TYPE_HOLDER.get());
	}

	private AbstractDriverSpecificTypeHandler(Class<T> clz, int sqlTypePostgres, int sqlTypeOracle, DBType dbType) {
		super(clz, selectSqlType(dbType, sqlTypePostgres, sqlTypeOracle));
		_dbType = dbType;
	}

	/**
	 * Example: with ORACLE and arguments OTHER and VARBINARY this returns VARBINARY; a null type
	 * falls through to the exception.
	 */
	private static int selectSqlType(@Nullable DBType dbType, int sqlTypePostgres, int sqlTypeOracle) {
		if (dbType != null) {
			switch (dbType) {
			case ORACLE:
				return sqlTypeOracle;
			case POSTGRES:
				return sqlTypePostgres;
			default:
			}
		}
		throw new IllegalArgumentException("Unhandled database type: " + dbType);
	}

	/**
	 * @throws IllegalArgumentException wen dbType is unknown
	 */
	public static void setDBType(@Nullable String dbType) {
		// Null clears the holder, after which constructing a handler on this thread fails.
		if (dbType == null) {
			DB_TYPE_HOLDER.set(null);
			return;
		}
		// Only the exact lower-case strings postgresql and oracle are accepted; any other spelling
		// throws.
		switch (dbType) {
		case "postgresql":
			DB_TYPE_HOLDER.set(DBType.POSTGRES);
			break;
		case "oracle":
			DB_TYPE_HOLDER.set(DBType.ORACLE);
			break;
		default:
			throw new IllegalArgumentException("Unknown database type: " + dbType);

		}
	}

	@Override
	protected void setValue(ParameterSetter setter, T parameter) throws SQLException {
		// _dbType is fixed at construction, so later setDBType calls do not change how an existing
		// instance binds or reads.
		switch (_dbType) {
		case POSTGRES:
			setValuePostgres(setter, parameter);
			break;
		case ORACLE:
			setValueOracle(setter, parameter);
			break;
		default:
			throwUnsupported();
			break;
		}
	}

	@Override
	protected T getValue(ResultGetter getter)
			throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, SQLException {
		switch (_dbType) {
		case POSTGRES:
			return getValuePostgres(getter);
		case ORACLE:
			return getValueOracle(getter);
		default:
			return throwUnsupported();
		}
	}

	protected abstract void setValueOracle(ParameterSetter setter, T parameter) throws SQLException;

	protected abstract void setValuePostgres(ParameterSetter setter, T parameter) throws SQLException;

	@CheckForNull
	protected abstract T getValueOracle(ResultGetter getter) throws SQLException;

	@CheckForNull
	protected abstract T getValuePostgres(ResultGetter getter) throws SQLException;

	@Nonnull
	private T throwUnsupported() {
		throw new UnsupportedOperationException("bahavior for " + _dbType + " not defined");
	}

}
