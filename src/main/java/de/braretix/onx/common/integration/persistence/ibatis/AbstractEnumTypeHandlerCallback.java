package de.braretix.onx.common.integration.persistence.ibatis;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import java.sql.SQLException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Generic Callback Class for persistence operations with enum types. <br>
 * 
 * Base class for all Callbacks executed in persistence operations with enum
 * types. The following steps need to be performed:
 * <ol>
 * <li>Create your own Callback-Class clfoo which will extend this class.</li>
 * <li>Create a subclass clfooT extending clfoo which will be used in the enum
 * type foo. Every clfooT will handle exactly one enum.</li>
 * <li>Add a constructor fooT() which simply passes the enum class along to
 * super.</li>
 * <li>Create a new instance of the Callback for every type parameter in your
 * persistence values and register it in your persistence map.</li>
 * <li>There is no step 5! The callback will now automatically be executed when
 * converting fields of this type.</li>
 * </ol>
 *
 */
public abstract class AbstractEnumTypeHandlerCallback<T extends Comparable<?>, E extends Enum<?>>
		extends AbstractTypeHandlerCallback<E> {

	private final ImmutableMap<T, E> _mappedValues;

	protected AbstractEnumTypeHandlerCallback(@Nonnull Class<E> clz, int sqlType) {
		super(clz, sqlType);
		// Indexes all constants once by wrapped value. uniqueIndex throws if two constants give
		// the same value or one gives null, so wrapped values must be unique and non-null.
		// getWrappedValue runs here, before subclass fields are initialised, so it must not depend
		// on them.
		_mappedValues = Maps.uniqueIndex(Iterators.forArray(clz.getEnumConstants()),
				new Function<E, T>() {

					@Override
					public T apply(E input) {
						return getWrappedValue(input);
					}
				});
	}

	@Nonnull
	protected abstract T getWrappedValue(@Nonnull E input);

	@Override
	protected final void setValue(ParameterSetter setter, E parameter) throws SQLException {
		// parameter is never null here; setParameter writes NULL itself.
		setWrappedValue(setter, getWrappedValue(parameter));
	}

	protected abstract void setWrappedValue(@Nonnull ParameterSetter setter, @Nonnull T wrappedValue) throws SQLException;

	@Override
	protected final E parseValue(String s) {
		return fromMap(wrappedValueOf(s));
	}

	@CheckForNull
	private E fromMap(@Nullable T representation) {
		// Null or empty text reads as null rather than as an error.
		if (representation == null || StringUtils.isEmpty(representation.toString())) {
			return null;
		}
		final E result = _mappedValues.get(representation);
		// An unknown value is logged and rejected. getResult reports it as SQLException, while
		// valueOf lets it through as IllegalArgumentException.
		if (result == null) {
			String errorMessage = "Unknown enum representation for type "
					+ _clz.getSimpleName() + ": " + representation;
			_logger.error(errorMessage);
			throw new IllegalArgumentException(errorMessage);
		}
		return result;
	}

	@CheckForNull
	protected abstract T wrappedValueOf(@Nonnull String s);

	@Override
	protected final E getValue(ResultGetter getter) throws SQLException {
		final T wrappedValue = getWrappedValue(getter);
		// wasNull is checked after the read because a NULL column may come back as 0 from getLong.
		return getter.wasNull() ? null : fromMap(wrappedValue);
	}

	@CheckForNull
	protected abstract T getWrappedValue(@Nonnull ResultGetter getter) throws SQLException;

	private final Logger _logger = LoggerFactory.getLogger(
			AbstractEnumTypeHandlerCallback.class);
}
