/*
 * GWT deferred-binding generator that writes, for a DynamicI18n interface, a subclass of
 * AbstractDynamicI18n implementing it. generate checks the type, names the class, and writes a
 * constructor bound to the dictionary name. It then uses writeMethod to write one method per
 * overridable interface method. Each generated method forwards its name, default text and
 * arguments to getText, which does the dictionary lookup and fills the placeholders at run time.
 */
package de.braretix.gwt.i18n.dynamic.rebind;

import com.google.gwt.core.ext.Generator;
import com.google.gwt.core.ext.GeneratorContext;
import com.google.gwt.core.ext.TreeLogger;
import com.google.gwt.core.ext.UnableToCompleteException;
import com.google.gwt.core.ext.typeinfo.JClassType;
import com.google.gwt.core.ext.typeinfo.JMethod;
import com.google.gwt.core.ext.typeinfo.JParameter;
import com.google.gwt.user.rebind.ClassSourceFileComposerFactory;
import com.google.gwt.user.rebind.SourceWriter;

import de.braretix.gwt.i18n.dynamic.client.AbstractDynamicI18n;
import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.propeye.property.Properties.DefaultValue;

import java.io.PrintWriter;

import javax.annotation.Nonnull;

/**
 * Makes the client class of a {@link de.braretix.gwt.i18n.dynamic.client.DynamicI18n} interface: an
 * {@link AbstractDynamicI18n} on the interface's dictionary (the name GWTDynamicI18nUtils writes
 * into the host page) whose methods return their text, with the {@link DefaultValue} where the
 * dictionary has none.
 */
public class DynamicI18nGenerator extends Generator {

	@Override
	public String generate(final TreeLogger logger, final GeneratorContext context, final String typeName)
			throws UnableToCompleteException {
		final JClassType type = context.getTypeOracle().findType(typeName);
		if (type == null || type.isInterface() == null) {
			logger.log(TreeLogger.ERROR, "not an interface: " + typeName);
			throw new UnableToCompleteException();
		}
		final String packageName = type.getPackage().getName();
		// Dots of nested names become underscores: Outer.Texts yields Outer_Texts_DynamicI18n in
		// the interface's package.
		final String simpleName = type.getName().replace('.', '_') + "_DynamicI18n";
		// tryCreate gives null when the class was already generated in this compile; the name is
		// still returned so that the existing class is used.
		final PrintWriter printWriter = context.tryCreate(logger, packageName, simpleName);
		if (printWriter != null) {
			final ClassSourceFileComposerFactory factory = new ClassSourceFileComposerFactory(packageName, simpleName);
			factory.setSuperclass(AbstractDynamicI18n.class.getCanonicalName());
			factory.addImplementedInterface(type.getQualifiedSourceName());
			final SourceWriter writer = factory.createSourceWriter(context, printWriter);
			// GWT.create instantiates generated classes through a no-argument constructor, so the
			// dictionary name is fixed inside it.
			writer.println("public %s() { super(\"%s\"); }", simpleName, escape(dictionaryName(type)));
			for (final JMethod method : type.getOverridableMethods()) {
				writeMethod(writer, method);
			}
			writer.commit(logger);
		}
		return packageName + "." + simpleName;
	}

	/**
	 * The name GWTDynamicI18nUtils.getDictionaryNameFromClass gives the interface.
	 */
	@Nonnull
	private static String dictionaryName(@Nonnull final JClassType type) {
		final DynamicI18nDictionaryName name = type.getAnnotation(DynamicI18nDictionaryName.class);
		// Without the annotation the simple name is used; for Outer.Texts that is just Texts.
		return name != null ? name.value() : type.getSimpleSourceName();
	}

	private static void writeMethod(@Nonnull final SourceWriter writer, @Nonnull final JMethod method) {
		final StringBuilder parameters = new StringBuilder();
		final StringBuilder arguments = new StringBuilder();
		for (final JParameter parameter : method.getParameters()) {
			if (parameters.length() > 0) {
				parameters.append(", ");
			}
			parameters.append(parameter.getType().getParameterizedQualifiedSourceName()).append(' ')
				.append(parameter.getName());
			// Each argument is prefixed by a comma, so a method without parameters yields
			// getText("m", "d"), and one with (String a, int b) yields getText("m", "d", a, b),
			// with the int boxed into the Object varargs.
			arguments.append(", ").append(parameter.getName());
		}
		// A method without DefaultValue gets an empty default, so a missing key shows up as an
		// empty string.
		final DefaultValue defaultValue = method.getAnnotation(DefaultValue.class);
		writer.println("public %s %s(%s) {", method.getReturnType().getParameterizedQualifiedSourceName(),
			method.getName(), parameters);
		writer.println("  return getText(\"%s\", \"%s\"%s);", method.getName(),
			escape(defaultValue != null ? defaultValue.value() : ""), arguments);
		writer.println("}");
	}
}
