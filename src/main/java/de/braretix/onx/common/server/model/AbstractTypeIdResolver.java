package de.braretix.onx.common.server.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import tools.jackson.databind.DatabindContext;
import tools.jackson.databind.JavaType;
import tools.jackson.databind.jsontype.TypeIdResolver;
import tools.jackson.databind.type.TypeFactory;
import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstract base class providing functionality for {@link TypeIdResolver Type Id resolvers}
 * 
 * @param <T> the super class of all types that
 *            will be resolved by the implementing subclass of this class
 */
public abstract class AbstractTypeIdResolver<T> implements TypeIdResolver {
    /**
     * Set by init(). Every method that reads it fails with a NullPointerException before init()
     * has run.
     */
    private JavaType _baseType;

    @Override
    public void init(JavaType baseType) {
        this._baseType = baseType;
    }

    @Override
    public String idFromValue(DatabindContext context, Object value) {
        // value must not be null, because its runtime class is taken as the type.
        return idFromValueAndType(context, value, value.getClass());
    }

    @SuppressWarnings("unchecked")
    @Override
    public String idFromValueAndType(DatabindContext context, Object value, Class<?> suggestedType) {
        // Because of erasure, these casts check nothing. A value that is not a T only fails later,
        // inside toId.
        String returnValue = toId((T) value, (Class<? extends T>) suggestedType);
        // A null id is turned into an exception, so no object is ever written without a type id.
        if (returnValue == null) {
            throw new IllegalStateException("Unable to find custom type id for class " + suggestedType.getName());
        }
        return returnValue;
    }

    /**
     * Returns the type ID for the given {@code Object} and/or {@code Class}
     * 
     * @param type The {@code Class} to get a type ID for
     * @param value The {@code Object} to get a type ID for
     * 
     * @return The type ID of the given {@code Object} and/or {@code Class} or
     *         {@code null} if none can be found
     */
    @CheckForNull
    public abstract String toId(@Nullable T value, @Nonnull Class<? extends T> type);

    @Override
    public String idFromBaseType(DatabindContext context) {
        // Passes a null value, so toId implementations must handle value == null.
        return idFromValueAndType(context, null, _baseType.getRawClass());
    }

    @Override
    public JavaType typeFromId(DatabindContext context, String id) {
        return typeFromId(context.getTypeFactory(), id);
    }

    @Nonnull
    private JavaType typeFromId(@Nonnull TypeFactory factory, @Nonnull String id) {
        Class<? extends T> clazz = fromId(id);
        // An unknown id fails deserialization instead of falling back to the base type.
        if (clazz == null) {
            throw new IllegalStateException(
                    "cannot find matching class for type id value '" + id + "' and basic class " + getDescForKnownTypeIds());
        }
        // clazz must be a subtype of the base type's raw class, or the type factory rejects it.
        return factory.constructSpecializedType(_baseType, clazz);
    }

    @Override
    public String getDescForKnownTypeIds() {
        return _baseType.getRawClass().getName();
    }

    /**
     * Returns the respective {@code Class} for the given ID
     * 
     * @param id The ID to retrieve a {@code Class} for
     * 
     * @return The respective {@code Class} for the given ID or
     *         {@code null} if no class is configured for given ID
     */
    @CheckForNull
    public abstract Class<? extends T> fromId(@Nonnull String id);

    @Override
    public JsonTypeInfo.Id getMechanism() {
        // CUSTOM means Jackson takes ids only from toId and fromId, not from class names.
        return JsonTypeInfo.Id.CUSTOM;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("baseType", _baseType).toString();
    }
}
