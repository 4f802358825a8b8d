/*
 * Uses Java reflection to find bean-style accessor methods and to gather fields across a class
 * hierarchy. Both accessor finders delegate to one shared filter, which reads either the declared
 * or the public methods of the class. The field collector walks the superclass chain upward.
 */
package com.ellebex.toro.common.shared.server.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ReflectionUtil {

	/**
	 * Searches the public methods only, which include inherited ones.
	 */
	public static Collection<Method> getSetterMethods(final Class<?> bean) {
		return getGetterOrSetterMethods(bean, true, false);
	}

	public static Collection<Method> getGetterMethods(final Class<?> bean, final boolean declared) {
		return getGetterOrSetterMethods(bean, false, declared);
	}

	/**
	 * Collects methods in a given bean. Those method are setter if <code>setter
	 * == true</code> or getter otherwise. Those methods are either declared
	 * <code>declared == true</code> or public otherwise.
	 */
	public static Collection<Method> getGetterOrSetterMethods(final Class<?> bean, final boolean setter, final boolean declared) {
		Collection<Method> res = new LinkedList<>();

		for (Method m : declared ? bean.getDeclaredMethods() : bean.getMethods()) {
			// A setter must return void and take exactly one parameter, while a getter must return
			// a non-void type and take none. Both must be instance methods with the prefix, so a
			// boolean isX method is never matched.
			if (setter == void.class.equals(m.getReturnType()) && m.getParameterTypes().length == (setter ? 1 : 0) && !Modifier.isStatic(m.getModifiers())
					&& m.getName().startsWith(setter ? "set" : "get")) {
				res.add(m);
			}
		}
		return res;
	}

	public static List<Field> getAllFields(final Class<?> bean) {
		List<Field> result = new ArrayList<Field>();

		// The class's own fields come first, then each superclass's fields in turn up to Object.
		// Private fields are included, and a field name that also appears in a superclass is kept
		// twice.
		result.addAll(Arrays.asList(bean.getDeclaredFields()));

		for (Class<?> superclass = bean.getSuperclass(); superclass != null; superclass = superclass.getSuperclass()) {
			result.addAll(Arrays.asList(superclass.getDeclaredFields()));
		}

		return result;
	}

}
