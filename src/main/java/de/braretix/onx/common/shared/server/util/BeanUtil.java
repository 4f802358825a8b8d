package de.braretix.onx.common.shared.server.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Helpers for beans that extend the persisted beans with data for the caller.
 */
@ParametersAreNonnullByDefault
public final class BeanUtil {

    private BeanUtil() {
    }

    /**
     * Creates a new instance of the child bean class (through its no-argument constructor) and
     * copies into it every instance field the given bean and the child class have in common, that
     * is all fields declared in the bean's class hierarchy that the child class inherits. Fields
     * only the child class declares keep their initial values.
     *
     * @param childBeanClass class extending the class of the given bean
     * @param bean the bean whose state is copied
     */
    @Nonnull
    public static <P, C extends P> C createBeanFromChildBean(final Class<C> childBeanClass, final P bean) {
        final C child = newInstance(childBeanClass);
        for (Class<?> type = bean.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            if (!type.isAssignableFrom(childBeanClass)) {
                continue;
            }
            for (final Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                copyField(field, bean, child);
            }
        }
        return child;
    }

    @Nonnull
    private static <C> C newInstance(final Class<C> beanClass) {
        try {
            final Constructor<C> constructor = beanClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (final NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create an instance of " + beanClass.getName(), e);
        } catch (final InvocationTargetException e) {
            throw new IllegalStateException("Constructor of " + beanClass.getName() + " failed", e.getCause());
        }
    }

    private static void copyField(final Field field, final Object from, final Object to) {
        try {
            field.setAccessible(true);
            field.set(to, field.get(from));
        } catch (final IllegalAccessException e) {
            throw new IllegalStateException("Cannot copy field " + field.getName() + " of "
                    + field.getDeclaringClass().getName(), e);
        }
    }
}
