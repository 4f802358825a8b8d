// Stand-in for the maker's i18n property library (not served by any registry): creates the
// objects behind the text interfaces, answering each method with the handler's value for its key.
package de.braretix.propeye.factory;

import de.braretix.propeye.handler.InitPropertyException;
import de.braretix.propeye.handler.PropertiesHandler;
import de.braretix.propeye.property.Properties;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jspecify.annotations.Nullable;

/**
 * Creates {@link Proxy} instances of a {@link Properties} interface. Every abstract method carrying
 * {@link Properties.DefaultValue} is a property whose key is the interface's
 * {@link Properties.KeyPrefix} followed by the method name. A factory may know dimensions (e.g. an
 * entity type): a proxy created for a known dimension reads the keys that combine dimension and
 * method name as the {@link DimensionStrategy} says, e.g. "Entity/Messages/title/Article" with
 * {@link DimensionStrategy#APPEND}. Each key is registered with the handler once, through
 * {@link PropertiesHandler#initProperty}.
 *
 * @param <T> the properties interface
 */
public class PropertiesProxyFactory<T extends Properties> {

    private static final String SEPARATOR = "/";

    /**
     * Where the dimension goes in relation to the method name within a key.
     */
    public enum DimensionStrategy {
        /** "prefix" + "dimension/method". */
        PREPEND,
        /** "prefix" + "method/dimension". */
        APPEND;

        String combine(final String dimension, final String name) {
            return this == PREPEND ? dimension + SEPARATOR + name : name + SEPARATOR + dimension;
        }
    }

    private final Class<T> _type;
    private final PropertiesHandler _handler;
    private final DimensionStrategy _strategy;
    private final boolean _initPropertiesWithoutDimension;
    /** Property methods with their prefix and declared texts, in method name order. */
    private final Map<Method, PropertyMethod> _properties;
    private final Set<String> _dimensions = new CopyOnWriteArraySet<>();

    /**
     * A factory without dimensions; the plain keys are registered with the handler.
     */
    public PropertiesProxyFactory(final Class<T> type, final PropertiesHandler handler) {
        this(type, handler, List.of(), DimensionStrategy.APPEND, true);
    }

    /**
     * @param optionalDimensions the dimensions known from the start, more come with {@link #addDimension}
     * @param initPropertiesWithoutDimension whether the plain keys (without dimension) are
     *            registered with the handler and listed in the dictionary
     * @throws IllegalArgumentException if the type is no interface or the handler refuses a property
     */
    public PropertiesProxyFactory(final Class<T> type,
                                  final PropertiesHandler handler,
                                  final Iterable<String> optionalDimensions,
                                  final DimensionStrategy strategy,
                                  final boolean initPropertiesWithoutDimension) {
        if (!type.isInterface()) {
            throw new IllegalArgumentException(type.getName() + " is no interface");
        }
        _type = type;
        _handler = handler;
        _strategy = strategy;
        _initPropertiesWithoutDimension = initPropertiesWithoutDimension;
        _properties = collectProperties(type);
        if (initPropertiesWithoutDimension) {
            initProperties(null);
        }
        for (final String dimension : optionalDimensions) {
            addDimension(dimension);
        }
    }

    /**
     * Makes the dimension known and registers its keys with the handler; a known dimension is left
     * as it is.
     */
    public void addDimension(final String dimension) {
        if (_dimensions.add(dimension)) {
            initProperties(dimension);
        }
    }

    /**
     * Creates an object of the interface answering in the given domain (locale code). With a known
     * dimension the methods read the dimension's keys; with null or an unknown dimension they read
     * the plain keys.
     */
    public T createPropertiesProxy(@Nullable final String domain, @Nullable final String dimension) throws Exception {
        final String effectiveDimension = dimension != null && _dimensions.contains(dimension) ? dimension : null;
        return _type.cast(Proxy.newProxyInstance(_type.getClassLoader(),
                new Class<?>[] {_type},
                new PropertiesInvocationHandler(domain, effectiveDimension)));
    }

    /**
     * The unformatted values for the domain by method name: plain method names (if the plain keys
     * are registered) and, per known dimension, dimension and method name combined as the
     * strategy says. With {@code displayPropertyKeys} each value is the full property key instead.
     */
    public Map<String, String> createMethodNameKeyPropertyStringRepresentationMap(@Nullable final String domain,
                                                                                  final boolean displayPropertyKeys) {
        final Map<String, String> result = new HashMap<>();
        for (final PropertyMethod property : _properties.values()) {
            if (_initPropertiesWithoutDimension) {
                final String key = key(property, null);
                result.put(property._name, displayPropertyKeys ? key : value(property, key, domain));
            }
            for (final String dimension : _dimensions) {
                final String key = key(property, dimension);
                result.put(_strategy.combine(dimension, property._name),
                        displayPropertyKeys ? key : value(property, key, domain));
            }
        }
        return result;
    }

    private void initProperties(@Nullable final String dimension) {
        for (final PropertyMethod property : _properties.values()) {
            final String key = key(property, dimension);
            try {
                _handler.initProperty(_type, key, property._defaultValue, property._description,
                        property._method.getReturnType(), null, null, null);
            } catch (final InitPropertyException e) {
                throw new IllegalArgumentException("Property " + key + " of " + _type.getName() + " is not usable", e);
            }
        }
    }

    private String key(final PropertyMethod property, @Nullable final String dimension) {
        return property._prefix + (dimension == null ? property._name : _strategy.combine(dimension, property._name));
    }

    private String value(final PropertyMethod property, final String key, @Nullable final String domain) {
        // Without a domain (a person without a language of its own) the declared default answers.
        final String value = domain != null ? _handler.getPropertyStringRepresentation(_type, key, domain) : null;
        return value != null ? value : property._defaultValue;
    }

    private static Map<Method, PropertyMethod> collectProperties(final Class<?> type) {
        final Properties.KeyPrefix typePrefix = type.getAnnotation(Properties.KeyPrefix.class);
        final Map<Method, PropertyMethod> properties = new LinkedHashMap<>();
        final Method[] methods = type.getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (final Method method : methods) {
            final Properties.DefaultValue defaultValue = method.getAnnotation(Properties.DefaultValue.class);
            if (defaultValue == null || !Modifier.isAbstract(method.getModifiers())) {
                continue;
            }
            // A method inherited from another properties interface keeps that interface's prefix.
            final Properties.KeyPrefix declaredPrefix = method.getDeclaringClass().getAnnotation(Properties.KeyPrefix.class);
            final Properties.KeyPrefix prefix = declaredPrefix != null ? declaredPrefix : typePrefix;
            final Properties.Description description = method.getAnnotation(Properties.Description.class);
            properties.put(method, new PropertyMethod(method,
                    prefix != null ? prefix.value() : "",
                    defaultValue.value(),
                    description != null ? description.value() : null));
        }
        return properties;
    }

    /**
     * Fills the arguments into the pattern with {@link MessageFormat}. A pattern without arguments
     * is formatted only if it holds an escaped quote (''), the mark of a message pattern; otherwise
     * it is returned as it is, so constants such as date patterns keep their single quotes.
     */
    private static String format(final String pattern, final Object @Nullable [] args, @Nullable final String domain) {
        final boolean hasArgs = args != null && args.length > 0;
        if (!hasArgs && !pattern.contains("''")) {
            return pattern;
        }
        final Locale locale = domain != null ? Locale.forLanguageTag(domain.replace('_', '-')) : Locale.ROOT;
        return new MessageFormat(pattern, locale).format(hasArgs ? args : new Object[0]);
    }

    private static final class PropertyMethod {
        private final Method _method;
        private final String _prefix;
        private final String _name;
        private final String _defaultValue;
        private final @Nullable String _description;

        PropertyMethod(final Method method, final String prefix, final String defaultValue, @Nullable final String description) {
            _method = method;
            _prefix = prefix;
            _name = method.getName();
            _defaultValue = defaultValue;
            _description = description;
        }
    }

    /**
     * Answers the property methods of one proxy with the handler's value for the domain, formatted
     * with the call's arguments.
     */
    private final class PropertiesInvocationHandler implements InvocationHandler {
        private final @Nullable String _domain;
        private final @Nullable String _dimension;

        PropertiesInvocationHandler(@Nullable final String domain, @Nullable final String dimension) {
            _domain = domain;
            _dimension = dimension;
        }

        @Override
        public Object invoke(final Object proxy, final Method method, final Object @Nullable [] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    default -> _type.getName() + "[domain=" + _domain + ", dimension=" + _dimension + "]";
                };
            }
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            final PropertyMethod property = _properties.get(method);
            if (property == null) {
                throw new IllegalStateException(method + " is no property: it has no @DefaultValue");
            }
            return format(value(property, key(property, _dimension), _domain), args, _domain);
        }
    }
}
