/*
 * Turns arbitrary objects into short audit strings by walking each object's class upwards. Classes
 * under the project's package prefixes are printed field by field through reflection, with each
 * field value rendered by the same routine. The first other class is printed by the first matching
 * visitor in CASTING_MAP, or by plain toString if none matches. A per-thread identity set of
 * objects currently being printed breaks cycles. A RuntimeException while printing is logged and
 * yields "parser error" for that object.
 */
package de.braretix.onx.auditing.server;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.auditing.shared.AuditIgnore;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditingToStringUtil {

	/**
	 * accept narrows the object to the visitor's type, visit appends to the helper, and
	 * visitObject chains the two.
	 */
	private interface AuditingToStringVisitor<T> {
		public void visitObject(final @Nonnull ToStringHelper helper, final @Nonnull Object object);

		public void visit(final @Nonnull ToStringHelper helper, final @Nonnull T object);

		public @CheckForNull T accept(final @Nullable Object object);
	}

	private abstract static class AbstractAuditingToStringVisitor<T> implements
			AuditingToStringVisitor<T> {

		@Override
		@SuppressWarnings("unchecked")
		public final T accept(final Object object) {
			if (object == null) {
				return null;
			}
			return (T) object;
		}

		@Override
		public final void visitObject(final ToStringHelper helper,
				final Object object) {
			final T value = accept(object);
			if (value != null) {
				visit(helper, value);
			}
		}

	}

	private static final AuditingToStringVisitor<Object> OBJECT_VISITOR = new AbstractAuditingToStringVisitor<Object>() {
		@Override
		public void visit(final ToStringHelper helper, final Object object) {
			helper.addValue(object);
		}

	};

	private static final AuditingToStringVisitor<Map<?, ?>> MAP_VISITOR = new AbstractAuditingToStringVisitor<Map<?, ?>>() {
		@Override
		public void visit(final ToStringHelper helper, final Map<?, ?> object) {
			// Only the entry count is printed, never keys or values: a map with three entries
			// gives size=3.
			helper.add("size", object.size());
		}
	};

	private static final AuditingToStringVisitor<Collection<?>> COLLECTION_VISITOR = new AbstractAuditingToStringVisitor<Collection<?>>() {

		@Override
		public void visit(final ToStringHelper helper, final Collection<?> object) {
			helper.add("size", object.size());
		}

	};

	private static final AuditingToStringVisitor<Throwable> EXCEPTION_VISITOR = new AbstractAuditingToStringVisitor<Throwable>() {

		@Override
		public void visit(final ToStringHelper helper, final Throwable object) {
			helper.add("message", object.getMessage());
		}

	};

	private static final AuditingToStringVisitor<ServletResponse> SERVLET_RESPONSE_VISITOR = new AbstractAuditingToStringVisitor<ServletResponse>() {

		@Override
		public void visit(final ToStringHelper helper, final ServletResponse object) {
			helper.add("contentType", object.getContentType())
					.add("encoding", object.getCharacterEncoding())
					.add("locale", object.getLocale());
		}

	};

	private static final AuditingToStringVisitor<ServletRequest> SERVLET_REQUEST_VISITOR = new AbstractAuditingToStringVisitor<ServletRequest>() {

		@Override
		public void visit(final ToStringHelper helper, final ServletRequest object) {
			helper.add("contentType", object.getContentType())
					.add("encoding", object.getCharacterEncoding())
					.add("locale", object.getLocale());
		}

	};

	/**
	 * Lookup takes the first assignable key in this insertion order. ImmutableMap and
	 * ImmutableCollection, placed before Map and Collection, therefore print their full toString,
	 * while any other map or collection prints only its size. ImmutableList.of(1, 2) gives [1, 2];
	 * an ArrayList of two gives size=2.
	 */
	private static final ImmutableMap<Class<?>, AuditingToStringVisitor<?>> CASTING_MAP = ImmutableMap
			.<Class<?>, AuditingToStringVisitor<?>> builder()
			.put(ImmutableMap.class, OBJECT_VISITOR)
			.put(ImmutableCollection.class, OBJECT_VISITOR)
			.put(Collection.class, COLLECTION_VISITOR)
			.put(Map.class, MAP_VISITOR)
			.put(Throwable.class, EXCEPTION_VISITOR)
			.put(ServletResponse.class, SERVLET_RESPONSE_VISITOR)
			.put(ServletRequest.class, SERVLET_REQUEST_VISITOR)
			.build();

	private static final Logger LOG = LoggerFactory
			.getLogger(AuditingToStringUtil.class);

	/**
	 * Created lazily by the public toAuditString and removed as soon as no object is left in it.
	 */
	private static final ThreadLocal<AuditingToStringRegistry> THREAD_TO_STRING_REGISTRY = new ThreadLocal<AuditingToStringRegistry>();

	@Nonnull
	public static String toAuditString(final @Nullable Object object) {
		if (object == null) {
			return "null";
		}
		AuditingToStringRegistry registry = THREAD_TO_STRING_REGISTRY.get();
		if (registry == null) {
			registry = new AuditingToStringRegistry();
			THREAD_TO_STRING_REGISTRY.set(registry);
		}
		return toAuditString(registry, object);
	}

	private static @Nonnull ToStringHelper getAuditToStringHelper(
			final @Nonnull Object object) {
		return MoreObjects.toStringHelper(AuditingUtil.getNameFor(object.getClass()));
	}

	private static @Nonnull String toAuditString(
			final @Nonnull AuditingToStringRegistry registry,
			final @Nullable Object object) {
		if (object == null) {
			return "null";
		}
		// The object is still being printed further up this thread's stack, so this is a cycle.
		// Only its name and identity hash code are printed, instead of recursing forever.
		if (registry.isRegistered(object)) {
			return getAuditToStringHelper(object)
					.add("objectId", registry.getId(object).intValue())
					.toString();
		}
		try {
			// The object stays registered only for this call, and the finally block unregisters it
			// even after an error. An object reached twice through different fields without a
			// cycle is therefore printed in full both times. Equal but distinct objects are never
			// taken for a cycle.
			registry.register(object);
			return visitTraversing(object).toString();
		} catch (final RuntimeException e) {
			LOG.error("Error while inspecting object " + object.getClass(), e);
			return "parser error";
		} finally {
			registry.unregister(object);
			if (registry.isClean()) {
				THREAD_TO_STRING_REGISTRY.remove();
			}
		}
	}

	private static boolean shouldVisitReflective(final @Nonnull Class<?> clazz) {
		return clazz.getName().startsWith("de.braretix")
				|| clazz.getName().startsWith("com.ellebex");
	}

	/**
	 * A class annotated AuditIgnore, or one whose name starts with "#", ends the walk up the
	 * hierarchy.
	 */
	private static boolean shouldAppend(final @Nonnull Class<?> clazz) {
		return (!clazz.isAnnotationPresent(AuditIgnore.class))
				&& (!clazz.getName().startsWith("#"));
	}

	@SuppressWarnings({ "unchecked" })
	private static final @Nonnull ToStringHelper visitTraversing(
			final @Nonnull Object object) {
		final ToStringHelper helper = getAuditToStringHelper(object);

		Class<? extends Object> type = object.getClass();
		// Each loop pass handles one class level. For class B extends A, both under the package
		// prefixes, B's fields are added, then A's, and the loop stops at Object. If A were
		// ArrayList instead, B's fields are followed by size from COLLECTION_VISITOR. An ignored
		// level stops the walk but keeps any fields already added.
		while (!Object.class.equals(type)) {
			if (!shouldAppend(type)) {
				break;
			} else if (shouldVisitReflective(type)) {
				visitReflective(helper, type, object, new HashSet<String>());
				type = type.getSuperclass();
			} else {
				for (final Map.Entry<Class<?>, AuditingToStringVisitor<?>> entry : CASTING_MAP
						.entrySet()) {
					if (entry.getKey().isAssignableFrom(type)) {
						((AuditingToStringVisitor<Object>) entry.getValue())
								.visitObject(helper, object);
						return helper;
					}
				}
				OBJECT_VISITOR.visit(helper, object);
				return helper;
			}
		}

		return helper;
	}

	private final static void visitReflective(
			final @Nonnull ToStringHelper helper,
			final @Nonnull Class<?> type,
			final @Nonnull Object object,
			final @Nonnull Set<String> handledFields) {
		final Field[] declaredFields = type.getDeclaredFields();
		AccessibleObject.setAccessible(declaredFields, true);
		for (final Field f : declaredFields) {
			if (AuditingUtil.shouldAppend(f)
					&& !handledFields.contains(f.getName())) {
				final String name = AuditingUtil.getNameFor(f, f.getName());
				final Object value = AuditingUtil.getValueFor(f, object);
				// Reuses the thread's registry, which is present here because the object being
				// visited is still registered.
				helper.add(name, toAuditString(
						THREAD_TO_STRING_REGISTRY.get(), value));
			}
			handledFields.add(f.getName());
		}
	}
}
