package de.braretix.common.fastcopy;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.SerializationUtils;

/**
 * Use Compile Time known Types if possible, otherwise use clone, serialization, etc.
 * 
 * Bad type Support:
 * <ul>
 * <li>object cycles (will be handeled by a Map of object id to new object)
 * <li>Serizalizeable
 * </ul>
 * Not handeled:
 * <ul>
 * <li>Id Based restore (currently not handeled, but not neccessary for Serializeable Objects - it might be nicer if identity of Ids is kept) 
 * <li>Transient Field support
 * </ul>
 * 
 *
 * <strong> Immutable Types will copied to soon ( All Object will be <strong>recursive<strong> checked (copied) if not:
 * <ul>
 * <li>Clonable
 * <li>Serializeable
 * </ul>
 * 
 */
public class FastCopyUtils {
	
	public static final class FastCopyException extends Exception {
		private static final long serialVersionUID = 1L;

		public FastCopyException(final @Nonnull Exception e) {
			super(e);
		}
	}
	
	/**
	 * A command that recurses must register its result in objects before copying children, so that
	 * a cycle back to src finds the partial copy.
	 */
	private interface ClassCopyCommand<O> {

		/**
		 * Copy an object.
		 * 
		 * Note: the returned object may be the same object (immutable objects)
		 * 
		 * @param src the source object
		 * @return the copied object
		 * @throws FastCopyException 
		 */
		public @Nonnull O copy(final @Nonnull O src, final @Nonnull Map<Integer, Object> objects) throws FastCopyException;

	}
	
	/**
	 * Uses the class's public clone(). Fields are copied only as deeply as that method copies
	 * them.
	 */
	private static final class CloneClassCopyCommand<T> implements ClassCopyCommand<T> {
		private final Method _cloneMethod;

		private CloneClassCopyCommand(final @Nonnull Method cloneMethod) {
			_cloneMethod = cloneMethod;
		}

		@SuppressWarnings("unchecked")
		@Override
		public T copy(final T src, final Map<Integer, Object> objects) throws FastCopyException {
			try {
				return (T) insertNewObjectAndReturn(src, _cloneMethod.invoke(src), objects);
			}catch(final RuntimeException e){
				throw new FastCopyException(e);
			} catch (final IllegalAccessException e) {
				throw new FastCopyException(e);
			} catch (final InvocationTargetException e) {
				throw new FastCopyException(e);
			}
		}

		@Override
		public String toString() {
			return getClass().getSimpleName();
		}
	}

	/**
	 * saves new obj instance in objects, and returns <code>newObject</code>.
	 */
	private static @Nonnull <T> T insertNewObjectAndReturn(@Nonnull final Object src, @Nonnull final T newObject,
			@Nonnull final Map<Integer, Object> objects) {
		// Keyed by identity, not equals(), so equal but distinct sources get separate copies.
		@SuppressWarnings("unchecked")
		Map<Object, Object> sameHash = (Map<Object, Object>) objects.get(System.identityHashCode(src));
		if (sameHash == null) {
			sameHash = Maps.newIdentityHashMap();
			objects.put(System.identityHashCode(src), sameHash);
		}
		sameHash.put(src, newObject);
		return newObject;
	}

	/**
	 * No safe {@link ClassCopyCommand}s
	 */
	private enum ClassCopyCommands implements ClassCopyCommand<Object> {
		/**
		 * Immutable objects (may be unsafe, non future proof)
		 */
		IMMUTABLE{
			@Override
			public Object copy(final Object src, final Map<Integer, Object> objects) {
				return insertNewObjectAndReturn(src, src,objects);
			}
		},
		/** 
		 * Immutable final object (e.g. only primitive immutable final (or in effect immutable final) fields).
		 */
		IMMUTABLE_FINAL{
			// Shared, not copied. Only this constant lets a field type pass createCopyCommand's
			// immutability check.
			@Override
			public Object copy(final Object src, final Map<Integer, Object> objects) {
				return insertNewObjectAndReturn(src, src,objects);
			}
		},
		/**
		 * copy array
		 */
		ARRAY{
			@Override
			public Object copy(final Object src, final Map<Integer, Object> objects) throws FastCopyException {
				try{
					final Class<?> componentType = src.getClass().getComponentType();
					final int length = Array.getLength(src);
					// Registered before the elements are copied, so an element pointing back to
					// src resolves to this array. Array.get boxes primitive elements and Array.set
					// unboxes them.
					final Object result = insertNewObjectAndReturn(src, Array.newInstance(componentType, length), objects);
					for(int i=0;i<length;i++){
						Array.set(result, i, copyNullable(Array.get(src, i), objects));
					}
					return result;
				}catch(final RuntimeException e){
					throw new FastCopyException(e);
				}
			}
		},
		/**
		 * copy via De-/Serialization (the last fallback)
		 */
		SERIALIZE{
			@Override
			public Object copy(final Object src, final Map<Integer, Object> objects) {
				// Java serialization copies the whole graph, so objects inside it are not matched
				// against copies already made in this call.
				return insertNewObjectAndReturn(src, SerializationUtils.clone((Serializable)src), objects);
			}
		};
		
		@SuppressWarnings("unchecked")
		@Nonnull <T> ClassCopyCommand<T> cast(){
			return (ClassCopyCommand<T>) this;
		}
		
	}

	/**
	 * A {@link ClassCopyCommand} which creates a new instance with the no-arg constructor
	 * and copies all given fields into it.
	 */
	private static class MutableCopyCommand<T> implements ClassCopyCommand<T> {
		private final ImmutableList<Field> _fields;
		private final Constructor<? extends T> _constructor;

		MutableCopyCommand(final @Nonnull Constructor<? extends T> constructor, final @Nonnull ImmutableList<Field> fields) {
			_constructor = constructor;
			// setAccessible(true) lets copy() read and write private and final instance fields.
			_fields = setAccessible(fields);
		}

		private static @Nonnull ImmutableList<Field> setAccessible(final @Nonnull ImmutableList<Field> fields) {
			for (final Field f : fields) {
				f.setAccessible(true);
			}
			return fields;
		}

		@Override
		public T copy(final T src, final Map<Integer, Object> objects) throws FastCopyException {
			try {
				// Registered before any field is copied, so cyclic references resolve to this
				// instance. Every instance field, including transient ones, is then overwritten.
				final T result = insertNewObjectAndReturn(src, _constructor.newInstance(), objects);
				for (final Field f : _fields) {
					f.set(result, copyNullable(f.get(src), objects));
				}
				return result;
			}catch(final RuntimeException e){
				throw new FastCopyException(e);
			} catch (final IllegalAccessException e) {
				throw new FastCopyException(e);
			} catch (final InvocationTargetException e) {
				throw new FastCopyException(e);
			} catch (final InstantiationException e) {
				throw new FastCopyException(e);
			}
		}

		@Override
		public String toString() {
			return getClass().getSimpleName();
		}

	}

	@VisibleForTesting
	final static Map<Class<?>, ClassCopyCommand<?>> TYPE_INFO = createDefaultMap();

	private static @Nonnull
	Map<Class<?>, ClassCopyCommand<?>> createDefaultMap() {
		final Map<Class<?>, ClassCopyCommand<?>> result = Maps.newConcurrentMap();
		final Class<?>[] immutableTypes = { String.class, Boolean.class, Class.class,
				Character.class, Byte.class, Integer.class, Short.class, Long.class, Double.class, Float.class, Enum.class,BigDecimal.class,BigInteger.class };
		for (final Class<?> clz : immutableTypes) {
			result.put(clz, ClassCopyCommands.IMMUTABLE_FINAL);
		}

		// TODO: think about gwt InternalMapsPairs

		return result;
	}

	/**Returns a copy of the object, or null  */
	@CheckForNull
	public static <T> T copyNullable(final @Nullable T object) throws FastCopyException {
		// Each top-level call gets a fresh identity map, so shared references and cycles are kept
		// only within one call.
		return copyNullable(object, Maps.<Integer, Object>newHashMap());
	}

	/**Returns a copy of the object, or null  */
	private static @CheckForNull
	<T> T copyNullable(final @Nullable T object, final @Nonnull Map<Integer, Object> objects) throws FastCopyException {
		return object!=null ? copy(object, objects) : null;
	}


	/** Returns a copy of the object (must not return null) */
	@Nonnull public static <T> T copy(final @Nonnull T object) throws FastCopyException {
		return copy(object, Maps.<Integer, Object>newHashMap());
	}

	/** Returns a copy of the object (must not return null) */
	@SuppressWarnings("unchecked")
	private static @Nonnull <T> T copy(final @Nonnull T object, @Nonnull final Map<Integer, Object> objects) throws FastCopyException {
		final Integer identityHashCode = System.identityHashCode(object);
		// An object already seen in this call gets its existing copy, which keeps shared
		// references shared and ends cycles.
		final Map<Object, Object> sameHash = (Map<Object, Object>) objects.get(identityHashCode);
		final T existing = sameHash != null ? (T) sameHash.get(object) : null;
		if(existing!=null){
			return existing;
		}
		return FastCopyUtils.<T>getCopyCommand(object).copy(object, objects);
	}

	private static @Nonnull<T> ClassCopyCommand<T> getCopyCommand(@Nonnull final T object) {
		@SuppressWarnings("unchecked")
		final Class<? extends T> clz = (Class<? extends T>) object.getClass();
		final Set<Class<?>> currentClasses = Sets.newHashSet();
		return getCopyCommand(clz, currentClasses);
	}

	/**
	 * Returns a {@link ClassCopyCommand} for the given class (may be {@link ClassCopyCommands#IMMUTABLE_FINAL} for immutables)
	 */
	@SuppressWarnings("unchecked")
	private static @Nonnull<T> ClassCopyCommand<T> getCopyCommand(final @Nonnull Class<? extends T> clz, final @Nonnull Set<Class<?>> currentClasses) {
		final ClassCopyCommand<T> result = (ClassCopyCommand<T>) TYPE_INFO.get(clz);
		if (result != null) {
			return result;
		}
		// Filled lazily per concrete runtime class. The check and the put are not atomic, so two
		// threads may build a command for the same class, and the later put wins.
		final ClassCopyCommand<T> newResult = createCopyCommand(clz, currentClasses);
		TYPE_INFO.put(clz, newResult);
		return newResult;
	}

	/**
	 * Returns the fields of the given class and all its superclasses (without static members), fields of the
	 * given class first, followed by those of its superclasses
	 */
	private static @Nonnull ImmutableList<Field> getAllfields(final @Nonnull Class<?> clz){

		ImmutableList.Builder<Field> result = ImmutableList.builder();
		// Subclass fields come first, then each superclass up to Object. Transient fields are
		// included.
		for(Class<?> current = clz; current!=null; current = current.getSuperclass()){
			for(final Field f : current.getDeclaredFields()){
				if(!Modifier.isStatic(f.getModifiers()))
					result.add(f);
			}
		}

		return result.build();
	}

	private static @Nonnull
	<T> ClassCopyCommand<T> createCopyCommand(final @Nonnull Class<?extends T> clz,final  @Nonnull Set<Class<?>> currentClasses) {
		// Must come first. An array class has no declared fields and is final, so the field scan
		// below would share arrays instead of copying them.
		if (clz.isArray()) {
			return ClassCopyCommands.ARRAY.cast();
		}

		if (clz.isPrimitive() || Enum.class.isAssignableFrom(clz)) {
			return ClassCopyCommands.IMMUTABLE_FINAL.cast();
		}

		final ImmutableList<Field> allfields = getAllfields(clz);

		// The mutable command is built only when the class turns out not to be immutable.

		// The class is already being analysed further up, e.g. through a field of its own type.
		// Returning the mutable command stops the recursion.
		if(!currentClasses.add(clz)){ // recursive handling
			return createMutableCopyCommand(clz, allfields);
		}
		
		// Declared field types decide. A final field declared as Object makes the class mutable,
		// because Object is not final and maps to IMMUTABLE.
		for (final Field f : allfields) {
			if(!Modifier.isFinal(f.getModifiers())){
				return createMutableCopyCommand(clz, allfields);
			}
			if(f.getType().isInterface()){
				return createMutableCopyCommand(clz, allfields);
			}
			// This also caches a command for each field type in TYPE_INFO.
			if(!ClassCopyCommands.IMMUTABLE_FINAL.equals(getCopyCommand(f.getType(),currentClasses))){
				return createMutableCopyCommand(clz, allfields);
			}
		}

		// A non-final class gets IMMUTABLE, so it never counts as an immutable field type of
		// another class.
		return (Modifier.isFinal(clz.getModifiers()) ? ClassCopyCommands.IMMUTABLE_FINAL : ClassCopyCommands.IMMUTABLE).cast();

	}
	
	private static @Nonnull <T> ClassCopyCommand<T> createMutableCopyCommand(final @Nonnull Class<? extends T> clz, @Nonnull final ImmutableList<Field> allfields) {
		if(Cloneable.class.isAssignableFrom(clz)){
			try {
				// getMethod finds only public methods, so a Cloneable class that keeps Object's
				// protected clone() falls through to serialization.
				final Method cloneMethod = clz.getMethod("clone");
				cloneMethod.setAccessible(true);
				return new CloneClassCopyCommand<T>(cloneMethod);
			} catch (final SecurityException e) {
				// try next
			} catch (final NoSuchMethodException e) {
				// try next
			}
		}

		if(Serializable.class.isAssignableFrom(clz)){
			return ClassCopyCommands.SERIALIZE.cast();
		}
		
		// TODO: better check for copyConstructor/copyMeconstructors
		
		try {
			// Only a no-arg constructor declared by clz itself is found. setAccessible allows a
			// private one.
			final Constructor<? extends T> constructor = clz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return new MutableCopyCommand<T>(constructor, allfields);
		} catch (final SecurityException e) {
			// try next
		} catch (final NoSuchMethodException e) {
			// try next
		}
		
		// Unchecked, so it reaches callers of copy() directly rather than as a FastCopyException.
		throw new UnsupportedOperationException("No Copy implementation found for "+clz);
	}


}
