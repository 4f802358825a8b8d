/*
 * A FreeMarker directive that prints the Joda DateTime parameter "value" in one of six Joda locale
 * styles, chosen by the "format" parameter. loadString is the hook called by
 * SimpleFreemarkerDirective. It formats with the environment's locale and the render context's
 * time zone, then escapes the text for the current render mode.
 */
package de.braretix.mail.freemarker;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class FreemarkerDateFormatDirective extends SimpleFreemarkerDirective {
   /**
    * One shared instance is enough, since the Joda formatters are immutable and the directive
    * keeps no per-call state.
    */
   public static final FreemarkerDateFormatDirective INSTANCE = new FreemarkerDateFormatDirective();
   
   public static final String NAME = "date";
   
   private static final DateTimeFormatter SHORT_DATE_FORMAT = DateTimeFormat
         .shortDate();
   
   private static final DateTimeFormatter SHORT_DATETIME_FORMAT = DateTimeFormat
         .shortDateTime();
   
   private static final DateTimeFormatter SHORT_TIME_FORMAT = DateTimeFormat
         .shortTime();
   private static final DateTimeFormatter LONG_DATE_FORMAT = DateTimeFormat
         .longDate();
   
   private static final DateTimeFormatter LONG_DATE_TIME_FORMAT = DateTimeFormat
         .longDateTime();
   
   private static final DateTimeFormatter LONG_TIME_FORMAT = DateTimeFormat
         .longTime();
   
   @Override
   protected String loadString(Map<String, ?> params, Environment env)
         throws TemplateException, IOException {
      final DateTimeFormatter formatter;
      // format is matched case-insensitively; a missing parameter, or an unrecognised one such as
      // "medium", falls through to the short date style.
      String format = FreemarkerDirectiveUtils.getStringParameter("format", params, "shortDate", env);
      if ("shortDateTime".equalsIgnoreCase(format)) {
         formatter = SHORT_DATETIME_FORMAT;
      } else if ("shortTime".equalsIgnoreCase(format)) {
         formatter = SHORT_TIME_FORMAT;
      } else if ("longDate".equalsIgnoreCase(format)) {
         formatter = LONG_DATE_FORMAT;
      } else if ("longDateTime".equalsIgnoreCase(format)) {
         formatter = LONG_DATE_TIME_FORMAT;
      } else if ("longTime".equalsIgnoreCase(format)) {
         formatter = LONG_TIME_FORMAT;
      } else {
         formatter = SHORT_DATE_FORMAT;
      }
      IMailTemplateRenderContext context = FreemarkerDirectiveUtils
            .getContext(env);
      // value is required: getValue throws a TemplateException when it is missing or is not a
      // DateTime.
      DateTime value = FreemarkerDirectiveUtils.getValue(DateTime.class, "value", params, env);
      // withLocale and withZone return new formatter copies, so the shared constants are never
      // changed by a render.
      return FreemarkerDirectiveUtils.escape(env, formatter.withLocale(env.getLocale())
            .withZone(context.getTimeZone()).print(value));
   }
   
}
