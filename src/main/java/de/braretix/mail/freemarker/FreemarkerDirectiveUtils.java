/*
 * Static helpers for FreeMarker directives in mail templates. They read typed parameters from a
 * directive's parameter map, store and fetch the mail render context as a custom attribute on the
 * Environment, and escape output for the render mode. Parameter lookups funnel through
 * getNullableValueRecursive, which unwraps FreeMarker template models into Java values. For text
 * mode, escape swaps out characters that the context's charset cannot encode, using per-charset
 * maps cached in a concurrent map. setContext must run before getContext, escapeText or any
 * directive that needs the context.
 */
package de.braretix.mail.freemarker;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.server.util.HTMLEscaper;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import freemarker.core.Environment;
import freemarker.ext.beans.BeanModel;
import freemarker.template.TemplateBooleanModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateNumberModel;
import freemarker.template.TemplateScalarModel;
import freemarker.template.TemplateSequenceModel;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;

public final class FreemarkerDirectiveUtils {
   /**
    * createPlaceholder(3) yields PLACEHOLDER + "3" + PLACEHOLDER; replacePlaceholders finds these
    * markers by index.
    */
   private static final String PLACEHOLDER = "pLaTzHaLtEr";
   
   @Nonnull
   public static <T> T getValue(@Nonnull Class<T> clz, @Nonnull String name,
         @Nonnull Map<String, ?> params, @Nonnull Environment env)
         throws TemplateException {
      // Same lookup as getNullableValue, but a missing or null parameter is an error rather than a
      // null result.
      T result = getNullableValue(clz, name, params, env);
      if (result == null) {
         throw new TemplateException("Paramater \"" + name + "\" is not defined", env);
      }
      return result;
   }
   
   @CheckForNull
   public static <T> T getNullableValue(@Nonnull Class<T> clz,
         @Nonnull String name, @Nonnull Map<String, ?> params,
         @Nonnull Environment env) throws TemplateException {
      // A name absent from the map gives null, which the recursive call passes straight back.
      Object o = params.get(name);
      return getNullableValueRecursive(clz, name, o, env);
   }
   
   @CheckForNull
   @SuppressWarnings("unchecked")
   public static <T> T getNullableValueRecursive(@Nonnull Class<T> clz,
         @Nonnull String name, @Nonnull Object o, @Nonnull Environment env)
         throws TemplateModelException, TemplateException {
      if (o == null) {
         return null;
      }
      // Bean-wrapped Java objects are unwrapped first, and the result is cast to T without an
      // instance check.
      if (o instanceof BeanModel) {
         return (T) ((BeanModel) o).getAdaptedObject(clz);
      }
      // Booleans and strings are converted only when clz can hold them; e.g. clz Object accepts
      // both, since Object.class.isAssignableFrom(Boolean.class) is true.
      if ((o instanceof TemplateBooleanModel) && clz.isAssignableFrom(Boolean.class)) {
         return (T) Boolean.valueOf(((TemplateBooleanModel) o)
               .getAsBoolean());
      }
      if ((o instanceof TemplateScalarModel) && clz.isAssignableFrom(String.class)) {
         return (T) ((TemplateScalarModel) o).getAsString();
      }
      // Numbers are returned as the model's own Number whatever clz is.
      if (o instanceof TemplateNumberModel) {
         
         return (T) ((TemplateNumberModel) o).getAsNumber();
      }
      // Builds a new array of clz's component type element by element. Each element recurses under
      // a name like "ids[2]", so an error points at the failing element.
      if ((o instanceof TemplateSequenceModel) && clz.isArray()) {
         TemplateSequenceModel seq = (TemplateSequenceModel) o;
         T result = (T) Array.newInstance(clz.getComponentType(),
               seq.size());
         for (int i = 0; i < seq.size(); i++) {
            Array.set(result, i,
                  getNullableValueRecursive(clz.getComponentType(),
                        name + "[" + i + "]", seq.get(i), env));
         }
         return result;
      }
      // Last resort: a raw Java value already of type clz passes through. Anything else is a
      // wrong-type error that names the expected and the actual class.
      if (clz.isInstance(o)) {
         return (T) o;
      }
      throw new TemplateException("Paramater \"" + name
            + "\" has wrong type, expected " + clz + " but was "
            + o.getClass(), env);
   }
   
   @Nonnull
   @ParametersAreNonnullByDefault
   public static String getStringParameter(String name, Map<String, ?> params,
         String defaultValue, Environment env) throws TemplateException {
      // The default replaces only a missing or null value; a value of the wrong type still throws.
      return MoreObjects.firstNonNull(
            getNullableValue(String.class, name, params, env), defaultValue);
   }
   
   @Nonnull
   public static String getStringParameter(@Nonnull String name,
         @Nonnull Map<String, ?> params, @Nonnull Environment env)
         throws TemplateException {
      return getValue(String.class, name, params, env);
   }
   
   @CheckForNull
   @ParametersAreNonnullByDefault
   public static String getNullableStringParameter(String name,
         Map<String, ?> params, Environment env) throws TemplateException {
      return getNullableValue(String.class, name, params, env);
   }
   
   public static boolean getBooleanParameter(@Nonnull String name,
         @Nonnull Map<String, ?> params, @Nonnull Environment env)
         throws TemplateException {
      // Unrecognised text counts as undefined: e.g. "maybe" yields null and so raises the same
      // error as a missing parameter.
      Boolean result = getNullableBooleanParameter(name, params);
      if (result == null) {
         throw new TemplateException("Paramater \"" + name + "\" is not defined", env);
      }
      return result;
   }
   
   private static boolean isFalseString(@Nullable String s) {
      return ("FALSE".equalsIgnoreCase(s)) || ("NO".equalsIgnoreCase(s))
            || ("DISABLED".equalsIgnoreCase(s)) || ("OFF".equalsIgnoreCase(s));
   }
   
   private static boolean isTrueString(@Nullable String s) {
      return ("TRUE".equalsIgnoreCase(s)) || ("YES".equalsIgnoreCase(s))
            || ("ENABLED".equalsIgnoreCase(s)) || ("ON".equalsIgnoreCase(s));
   }
   
   @SuppressFBWarnings(value = "NP_BOOLEAN_RETURN_NULL", justification = "therefore i used @CheckFroNull")
   @CheckForNull
   public static Boolean getNullableBooleanParameter(@Nonnull String name,
         @Nonnull Map<String, ?> params) throws TemplateModelException {
      // A real FreeMarker boolean wins. Otherwise the trimmed text is matched case-insensitively
      // against the word lists: " Yes " gives TRUE, "disabled" gives FALSE, and blank or unknown
      // text gives null.
      Object obj = params.get(name);
      if (obj == null) {
         return null;
      }
      if (obj instanceof TemplateBooleanModel) {
         return Boolean.valueOf(((TemplateBooleanModel) obj).getAsBoolean());
      }
      final String text;
      if (obj instanceof TemplateScalarModel) {
         text = StringUtils
               .trimToNull(((TemplateScalarModel) obj).getAsString());
      } else {
         // Other objects are judged by their toString, so any value whose text is not one of the
         // listed words gives null.
         text = StringUtils.trimToNull(obj.toString());
      }
      if (isTrueString(text)) {
         return Boolean.TRUE;
      }
      if (isFalseString(text)) {
         return Boolean.FALSE;
      }
      
      return null;
   }
   
   @CheckForNull
   @ParametersAreNonnullByDefault
   @SuppressWarnings("unchecked")
   public static <E extends Enum<E>> E getEnumValue(Class<E> clz, String name,
         Map<String, ?> params, Environment env) throws TemplateException {
      Object o = params.get(name);
      if (o == null) {
         return null;
      }
      if (o instanceof BeanModel) {
         return (E) ((BeanModel) o).getAdaptedObject(clz);
      }
      // Enum.valueOf is case-sensitive and throws IllegalArgumentException, not TemplateException,
      // for a name that is not a constant of clz.
      if (o instanceof TemplateScalarModel) {
         return Enum.valueOf(clz, ((TemplateScalarModel) o).getAsString());
      }
      if (clz.isInstance(o)) {
         return (E) o;
      }
      throw new TemplateException("Paramater \"" + name
            + "\" has wrong type, expected " + clz + " but was "
            + o.getClass(), env);
   }
   
   private static final String FREEMARKER_RENDER_CONTEXT = "mailTemplateRenderContext";
   
   @Nonnull
   public static IMailTemplateRenderContext getContext(@Nonnull Environment env) {
      // Throws NullPointerException when setContext has not stored a context on this environment.
      return Preconditions.checkNotNull(getContextNullable(env));
   }
   
   @CheckForNull
   private static IMailTemplateRenderContext getContextNullable(
         @Nonnull Environment env) {
      // The attribute lives on the Environment, so each template rendering carries its own
      // context.
      return (IMailTemplateRenderContext) env
            .getCustomAttribute(FREEMARKER_RENDER_CONTEXT);
   }
   
   /**
    * Passing null clears the context; afterwards getRenderMode falls back to HTML and getContext
    * throws.
    */
   public static void setContext(@Nonnull Environment env, @Nullable IMailTemplateRenderContext context) {
      env.setCustomAttribute(FREEMARKER_RENDER_CONTEXT, context);
   }
   
   @Nonnull
   public static final String escape(@Nonnull Environment env,
         @Nonnull String result) throws TemplateException, IOException {
      // Text mode replaces characters the charset cannot encode, while HTML mode escapes markup
      // through HTMLEscaper.
      FreemarkerRenderMode renderMode = getRenderMode(env);
      return renderMode
            .accept(new FreemarkerRenderMode.FreemarkerRenderTypeVisitor<String>() {
               @Override
               public String visitText() {
                  return FreemarkerDirectiveUtils.escapeText(env, result);
               }
               
               @Override
               public String visitHtml() {
                  return FreemarkerDirectiveUtils.escapeHtml(result);
               }
            });
   }
   
   @Nonnull
   public static String escapeHtml(@Nonnull String text) {
      return HTMLEscaper.escape(text);
   }
   
   @Nonnull
   public static String escapeText(@Nonnull Environment env,
         @Nonnull String text) {
      // The map depends only on the charset and is built once per charset, so repeated calls cost
      // one map lookup.
      Map<String, String> replacements = getOrCreateReplacementMap(getContext(
            env).getCharset());
      // For a charset that encodes every listed character, such as UTF-8, the map is empty and the
      // text comes back unchanged.
      if (!replacements.isEmpty()) {
         return replaceEach(text, replacements);
      } else {
         return text;
      }
   }
   
   @Nonnull
   public static String createPlaceholder(int i) {
      return PLACEHOLDER + i + PLACEHOLDER;
   }
   
   @Nonnull
   public static String replaceEach(@Nonnull String s,
         @Nonnull Map<String, String> replacements) {
      // Flattens the map into parallel arrays. StringUtils.replaceEach makes a single pass, so
      // replaced output is never searched again; e.g. "a"->"b" and "b"->"c" turn "ab" into "bc".
      String[] searchStrings = new String[replacements.size()];
      String[] replaceStrings = new String[replacements.size()];
      int i = 0;
      for (Map.Entry<String, String> entry : replacements.entrySet()) {
         searchStrings[i] = entry.getKey();
         replaceStrings[i] = entry.getValue();
         i++;
      }
      
      return StringUtils.replaceEach(s, searchStrings, replaceStrings);
   }
   
   @Nonnull
   public static String replacePlaceholders(@Nonnull String s,
         @Nonnull String... replacements) {
      // Placeholder i maps to replacements[i]; e.g. createPlaceholder(0) + "-" +
      // createPlaceholder(1) with "x", "y" gives "x-y".
      String[] searchStrings = new String[replacements.length];
      for (int i = 0; i < replacements.length; i++) {
         searchStrings[i] = createPlaceholder(i);
      }
      
      return StringUtils.replaceEach(s, searchStrings, replacements);
   }
   
   @Nonnull
   public static String replacePlaceholders(@Nonnull String s,
         @Nonnull Iterable<String> replacements) {
      return replacePlaceholders(s, Iterables.toArray(replacements,
            String.class));
   }
   
   private static final ConcurrentMap<Charset, Map<String, String>> REPLACEMENT_MAPS = Maps
         .newConcurrentMap();
   
   @Nonnull
   private static Map<String, String> getOrCreateReplacementMap(
         @Nonnull Charset charset) {
      // Lock-free get-then-putIfAbsent: two threads may both build a map, but whichever is stored
      // first is returned to both, so all callers share one map per charset.
      Map<String, String> result = REPLACEMENT_MAPS.get(charset);
      if (result != null) {
         return result;
      }
      
      Map<String, String> newResult = createReplacementMap(charset);
      Map<String, String> existing = REPLACEMENT_MAPS.putIfAbsent(charset,
            newResult);
      if (existing != null) {
         return existing;
      }
      return newResult;
      
   }
   
   @Nonnull
   private static Map<String, String> createReplacementMap(
         @Nonnull Charset charset) {
      CharsetEncoder encoder = charset.newEncoder();
      Map<String, String> replacements = Maps.newConcurrentMap();
      addReplacement(encoder, replacements, "\u20ac", "EUR");
      addReplacement(encoder, replacements, "\u2013", "-");
      addReplacement(encoder, replacements, "\u201C", "\"");
      addReplacement(encoder, replacements, "\u00A8", "\"");
      addReplacement(encoder, replacements, "\u201E", "\"");
      addReplacement(encoder, replacements, "\u00B4", "'");
      addReplacement(encoder, replacements, "\u00E4", "ae");
      addReplacement(encoder, replacements, "\u00F6", "oe");
      addReplacement(encoder, replacements, "\u00FC", "ue");
      addReplacement(encoder, replacements, "\u00DF", "ss");
      addReplacement(encoder, replacements, "\u00C4", "Ae");
      addReplacement(encoder, replacements, "\u00d6", "Oe");
      addReplacement(encoder, replacements, "\u00DC", "Ue");
      
      return replacements;
   }
   
   @ParametersAreNonnullByDefault
   private static void addReplacement(CharsetEncoder encoder,
         Map<String, String> replacements, String ch, String replacement) {
      if (!encoder.canEncode(ch)) {
         replacements.put(ch, replacement);
      }
   }
   
   @Nonnull
   public static FreemarkerRenderMode getRenderMode(@Nonnull Environment env) {
      IMailTemplateRenderContext context = getContextNullable(env);
      
      if (context == null) {
         // Without a context, output is treated as HTML, so escape still works outside mail
         // rendering.
         return FreemarkerRenderMode.HTML;
      } else {
         return context.getRenderMode();
      }
   }
}
