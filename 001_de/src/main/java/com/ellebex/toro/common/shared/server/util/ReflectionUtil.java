package com.ellebex.toro.common.shared.server.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

public class ReflectionUtil
{


	public static Collection<Method> getSetterMethods(final Class<?> bean)
	{
		return getGetterOrSetterMethods(bean, true, false);
	}

	public static Collection<Method> getGetterMethods(final Class<?> bean, final boolean declared)
	{
		return getGetterOrSetterMethods(bean, false, declared);
	}

	/**
	 * declared=true reads only this class's own methods of any access; false reads public methods,
	 * inherited ones included. Only names starting with "get" or "set" count, so "is" accessors
	 * are not returned. Static methods are skipped.
	 */
	public static Collection<Method> getGetterOrSetterMethods(final Class<?> bean, final boolean setter,
			final boolean declared)
	{
		final Collection<Method> res = new LinkedList<Method>();

		for (final Method m : declared ? bean.getDeclaredMethods() : bean.getMethods())
		{
			// setters return void and take one argument, getters return a value and take none
			if (setter == void.class.equals(m.getReturnType()) && m.getParameterTypes().length == (setter ? 1 : 0) && !Modifier.isStatic(m.getModifiers()) && m.getName().startsWith(setter ? "set" : "get"))
			{
				res.add(m);
			}
		}

		return res;
	}

	/**
	 * Returns a list of all declared Fields from given bean and all ancestors down to {@link Object}.
	 * 
	 * @param bean
	 * @return a list of all declared fields down the hierarchy.
	 */
	@Nonnull
	public static List<Field> getAllFields(@Nonnull final Class<?> bean)
	{
		// Own fields come first, then each superclass up to Object. Static and private fields are
		// included. Interface constants are not, because only getSuperclass is followed.
		final List<Field> result = new ArrayList<Field>();
		result.addAll(Arrays.asList(bean.getDeclaredFields())); // add declared fields from the class

		Class<?> superclass = bean.getSuperclass();
		while (superclass != null)
		{ // adds declared fields from the superclasses
			result.addAll(Arrays.asList(superclass.getDeclaredFields()));
			superclass = superclass.getSuperclass();
		}

		return result;
	}
}
