package de.braretix.gwt.i18n.dynamic.server;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Builds {@link I18nMessage}s on the server without translating them. A proxy of a text interface returns, for each
 * call, the encoded form of the message (dictionary, key, arguments) instead of a text; {@link #getMessage(String)}
 * turns that form back into the message, which is translated where it is shown.
 */
public class I18nMessagesFactory {

	private static final String PREFIX = "i18n:";

	private static final char SEPARATOR = ':';

	/**
	 * @return a proxy whose methods return encoded messages of the given text interface
	 */
	@Nonnull
	public <T extends DynamicI18n> T createProxy(@Nonnull final Class<T> i18nClass) {
		final String dictionaryName = GWTDynamicI18nUtils.getDictionaryNameFromClass(i18nClass);
		final Object proxy = Proxy.newProxyInstance(i18nClass.getClassLoader(), new Class<?>[] { i18nClass },
				(self, method, args) -> invoke(dictionaryName, self, method, args));
		return i18nClass.cast(proxy);
	}

	/**
	 * @param encodedMessage
	 *            a value returned by a proxy of {@link #createProxy(Class)}
	 * @return the message it stands for
	 * @throws IllegalArgumentException
	 *             if the value is no encoded message
	 */
	@Nonnull
	public I18nMessage getMessage(@Nonnull final String encodedMessage) {
		if (!encodedMessage.startsWith(PREFIX)) {
			throw new IllegalArgumentException("Not an encoded i18n message: '" + encodedMessage + "'");
		}
		final String[] parts = encodedMessage.substring(PREFIX.length()).split(String.valueOf(SEPARATOR), -1);
		if (parts.length < 2) {
			throw new IllegalArgumentException("Not an encoded i18n message: '" + encodedMessage + "'");
		}
		final List<String> arguments = new ArrayList<>();
		for (int i = 2; i < parts.length; i++) {
			arguments.add(decode(parts[i]));
		}
		return new I18nMessage(decode(parts[0]), decode(parts[1]), arguments);
	}

	/**
	 * @return the encoded form of the message, to be passed as argument to another message
	 */
	@Nonnull
	public String messageAsArgument(@Nonnull final I18nMessage message) {
		return encode(message.getDictionaryName(), message.getKey(), message.getArguments());
	}

	private static Object invoke(final String dictionaryName, final Object self, final Method method, final Object[] args) {
		if (method.getDeclaringClass() == Object.class) {
			switch (method.getName()) {
				case "equals":
					return self == args[0];
				case "hashCode":
					return System.identityHashCode(self);
				default:
					return "I18nMessagesFactory proxy of " + dictionaryName;
			}
		}
		if (method.getReturnType() != String.class) {
			throw new IllegalStateException("Text method " + method + " does not return a String");
		}
		final List<String> arguments = new ArrayList<>();
		if (args != null) {
			for (final Object arg : args) {
				arguments.add(String.valueOf(arg));
			}
		}
		return encode(dictionaryName, method.getName(), arguments);
	}

	@Nonnull
	private static String encode(final String dictionaryName, final String key, final List<String> arguments) {
		final StringBuilder result = new StringBuilder(PREFIX);
		result.append(encode(dictionaryName)).append(SEPARATOR).append(encode(key));
		for (final String argument : arguments) {
			result.append(SEPARATOR).append(encode(argument));
		}
		return result.toString();
	}

	private static String encode(final String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static String decode(final String value) {
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}
}
