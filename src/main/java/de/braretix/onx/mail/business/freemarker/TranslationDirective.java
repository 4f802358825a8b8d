/*
 * Renders a localized message inside a FreeMarker template. The "key" parameter names a message
 * class and method as "Clz.method". The I18nService creates a proxy for that class and the
 * template locale's language. The method is then found by reflection and invoked with the optional
 * "params" array. String arguments are swapped for placeholders before the call and put back only
 * after the message is processed, so the escaping and newline handling for the render mode touch
 * the message text but not the argument text. Entity-typed messages take their EntityType from the
 * "entityType" parameter or from the global "entity" model.
 */
package de.braretix.onx.mail.business.freemarker;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.mail.freemarker.FreemarkerDirectiveUtils;
import de.braretix.mail.freemarker.FreemarkerRenderMode;
import de.braretix.mail.freemarker.SimpleFreemarkerDirective;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.property.marker.DynamicProperty;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.mail.business.model.EntityMailModel;

import freemarker.core.Environment;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Directive to render translations and evaluate the escape mode
 */
public class TranslationDirective extends SimpleFreemarkerDirective {

  /**
   * Maps each wrapper class to the primitive parameter types its value can be passed to through
   * Method.invoke: its own primitive plus the types reachable by widening. For example, an Integer
   * fits an int, long, float or double parameter but not a short or char parameter.
   */
  private static final ImmutableSetMultimap<Class<?>, Class<?>> CAN_BE_WIDEN_TO =
      ImmutableSetMultimap.<Class<?>, Class<?>> builder().// //
          put(Boolean.class, Boolean.TYPE)//
          .putAll(Byte.class, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE)//
          .putAll(Short.class, Short.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE)//
          .putAll(Character.class, Character.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE)//
          .putAll(Integer.class, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE)//
          .putAll(Long.class, Long.TYPE, Float.TYPE, Double.TYPE)//
          .putAll(Float.class, Float.TYPE, Double.TYPE)//
          .put(Double.class, Double.TYPE)//
          .build();

  /**
   * Decides whether a message class needs an entity type, and builds the message proxy for each
   * call.
   */
  private final I18nService _i18nService;

  @Autowired
  public TranslationDirective(final @Nonnull I18nService i18nService) {
    _i18nService = i18nService;
  }

  /**
   * Any failure in reflection, lookup or a RuntimeException is rethrown as a TemplateException, so
   * the template engine reports it with the template location.
   */
  @Override
  protected String loadString(final Map<String, ?> params, final Environment env) throws TemplateException,
      IOException {
    try {
      final String key = FreemarkerDirectiveUtils.getStringParameter("key", params, env);
      final Boolean raw = FreemarkerDirectiveUtils.getNullableBooleanParameter("raw", params);

      // Commons-lang split drops empty tokens, so "Mail.subject" and "Mail..subject" both give two
      // parts. "subject" and "a.b.c" are rejected.
      final String[] keyArray = StringUtils.split(key, '.');
      if (keyArray.length != 2) {
        throw new TemplateException("Parameter \"key\" (\"" + key + "\") has to contain exact 1 '.'.", env);
      }
      final String clz = keyArray[0];
      final String method = keyArray[1];

      // Stays null unless the service reports the ENTITY_TYPE dimension for this class.
      final EntityType entityType = getEntityType(clz, params, env);

      final DynamicProperty proxy = _i18nService.createProxy(clz, entityType, env.getLocale().getLanguage());
      // A missing "params" value becomes an empty array, which makes findMethod look only for a
      // no-argument method.
      final Object[] paramsWithPlaceHolder =
          MoreObjects.firstNonNull(
              FreemarkerDirectiveUtils.getNullableValue(Object[].class, "params", params, env),
              new Object[0]);
      // replace rewrites the array in place, so it must run before the invoke. With params ["Bob",
      // 3], element 0 becomes createPlaceholder(0) and the map holds that placeholder -> "Bob",
      // while 3 is passed through unchanged.
      final ImmutableMap<String, String> replacementMap = replace(paramsWithPlaceHolder);

      final String msgWithCrNl;
      try {
        // The cast relies on findMethod, which returns only methods whose return type is String.
        msgWithCrNl = (String) findMethod(proxy.getClass(), method, paramsWithPlaceHolder)
            .invoke(proxy, paramsWithPlaceHolder);
      } catch (final NoSuchMethodException e) {
        throw new TemplateException("No method \"" + method + "\" found", env);
      }

      final String result;
      // Only an explicit true skips the processing; both null and false lead to escaping.
      if (Boolean.TRUE.equals(raw)) {
        // no handling
        result = msgWithCrNl;
      } else {
        // remove carriage return
        final String msgWithNl = StringUtils.remove(msgWithCrNl, '\r');

        final FreemarkerRenderMode renderMode = FreemarkerDirectiveUtils.getRenderMode(env);
        result = renderMode.accept(new FreemarkerRenderMode.FreemarkerRenderTypeVisitor<String>() {

          @Override
          public String visitText() {
            return FreemarkerDirectiveUtils.escapeText(env, msgWithNl);
          }

          @Override
          public String visitHtml() {
            // Escaping runs before "\n" is replaced, so the inserted <br/> tags are not escaped
            // themselves.
            return StringUtils.replace(FreemarkerDirectiveUtils.escapeHtml(msgWithNl), "\n", "<br/>");
          }
        });
      }
      // Placeholders are restored last, so argument strings skip escaping, carriage-return removal
      // and newline conversion.
      return FreemarkerDirectiveUtils.replaceEach(result, replacementMap);
    } catch (final IllegalAccessException e) {
      throw new TemplateException(e, env);
    } catch (final InvocationTargetException e) {
      throw new TemplateException(e, env);
    } catch (final RuntimeException e) {
      throw new TemplateException(e, env);
    }
  }

  /**
   * Looks in order at the explicit "entityType" parameter, either an EntityType object or a type
   * name, and then at the type of the global "entity" model. It throws when a class that needs an
   * entity type gets neither.
   */
  @CheckForNull
  private EntityType getEntityType(final @Nonnull String clz, final @Nonnull Map<String, ?> params,
      final @Nonnull Environment env) throws TemplateException {
    if (_i18nService.getDimensionType(clz) != I18nService.DimensionType.ENTITY_TYPE) {
      return null;
    }
    final Object rawEntityType = //
    FreemarkerDirectiveUtils.getNullableValue(Object.class, "entityType", params, env);
    if (rawEntityType != null) {
      if (rawEntityType instanceof EntityType) {
        // parameter is defined and it is an entity type object
        return (EntityType) rawEntityType;
      }
      // parameter is defined as plain string value
      final EntityType result = EntityType.getEntityTypeByName(rawEntityType.toString());
      // The value was given but names no known entity type.
      if (result == null) {
        throw new TemplateException("Paramater \"entityType\" is not defined", env);
      }
      return result;
    }
    // use entityType of the currently in freemarker defined parameter
    final TemplateModel global = env.getGlobalVariable("entity");
    // Falls back to the template's global "entity" variable. It throws if that variable cannot be
    // read as an EntityMailModel.
    final EntityMailModel entityMailModel = FreemarkerDirectiveUtils.getNullableValueRecursive(EntityMailModel.class,
        "entity", global, env);
    if (entityMailModel == null) {
      throw new TemplateException("Paramater \"entityType\" is not defined", env);
    }
    return entityMailModel.getType();
  }

  /**
   * Replace each string with a place holder and return a map to replace place holder again. This implementation
   * replaces the method call arguments during freemarker rendering and replaces them later again.
   * 
   * @param paramsWithPlaceHolder
   * @return a map for {@link FreemarkerDirectiveUtils#replaceEach(String, Map)}.
   */
  @Nonnull
  private static ImmutableMap<String, String> replace(final @Nonnull Object[] paramsWithPlaceHolder) {
    final ImmutableMap.Builder<String, String> result = ImmutableMap.builder();
    // Placeholders are keyed by array index, so each string argument gets its own key. Non-strings
    // such as numbers and nulls stay in the array for the method itself.
    for (int i = 0; i < paramsWithPlaceHolder.length; i++) {
      if (paramsWithPlaceHolder[i] instanceof String) {
        final String placeHolder = FreemarkerDirectiveUtils.createPlaceholder(i);
        result.put(placeHolder, (String) paramsWithPlaceHolder[i]);
        paramsWithPlaceHolder[i] = placeHolder;
      }
    }
    return result.build();
  }

  /**
   * Find a method in Class clz with the name methodName which matches the given params.
   * 
   * @param clz
   *          class to search in
   * @param methodName
   *          name of the searched method
   * @param params
   *          arguments for the method
   * @return the matched method
   * @throws NoSuchMethodException
   */
  @ParametersAreNonnullByDefault
  @Nonnull
  @VisibleForTesting
  static Method findMethod(final Class<?> clz, final String methodName, final Object[] params)
      throws NoSuchMethodException {
    // With no arguments, getMethod throws NoSuchMethodException itself when the name is missing. A
    // method that is found but does not return String falls through to the throw below.
    if (params.length == 0) {
      final Method m = clz.getMethod(methodName);
      if (String.class.isAssignableFrom(m.getReturnType())) {
        return m;
      }
    } else {
      // Scans the public methods and returns the first callable match. getMethods has no defined
      // order, so if several overloads fit, any of them may be chosen.
      for (final Method m : clz.getMethods()) {
        if (isCallable(methodName, params, m)) {
          return m;
        }
      }
    }
    throw new NoSuchMethodException();
  }

  @ParametersAreNonnullByDefault
  private static boolean isCallable(final String methodName, final Object[] params, final Method m) {
    // A match needs the same name, a String-compatible return type, exactly as many parameters as
    // arguments, and each argument accepted by canBeWidenTo.
    if (m.getName().equals(methodName) && String.class.isAssignableFrom(m.getReturnType())) {
      final Class<?>[] parameterTypes = m.getParameterTypes();
      if (parameterTypes.length != params.length) {
        return false;
      }
      for (int i = 0; i < parameterTypes.length; i++) {
        if (!canBeWidenTo(parameterTypes[i], params[i])) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Class.isInstance is always false for primitive types, so primitives match only through the
   * widening map. For example, Integer 5 against a long parameter finds long among Integer's
   * entries and is accepted. A null argument is accepted for String but rejected for int.
   */
  private static boolean canBeWidenTo(final @Nonnull Class<?> type, final @Nullable Object param) {
    return (param != null
        && // not null: instance of the type or a widenable boxed primitive
        (type.isInstance(param) || CAN_BE_WIDEN_TO.get(param.getClass()).contains(type)))
        || (param == null && !type.isPrimitive()); // null can only be passed to non primitive types
  }
}
