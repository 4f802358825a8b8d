/*
 * Renders theme stylesheets and other templates with FreeMarker. TO_LESS_VARIABLE turns each theme
 * attribute into a name/value pair, choosing the text form by the attribute's element type.
 * renderTheme feeds those pairs, the theme id and computed header values into defaultTheme.ftl,
 * and renderTemplateWithGlobalVariables feeds the pairs into any named template. Templates are
 * looked up first on the classpath and then through JucoTemplateLoader, using one FreeMarker
 * Configuration built in the constructor and shared by all renders.
 */
package de.braretix.web.design.theme;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.design.shared.ImageAttributeToStorageServerUrlVisitor;
import de.braretix.onx.design.shared.model.IThemeAttribute;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeVariableType;
import de.braretix.onx.server.resource.JucoTemplateLoader;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ThemeRendererImpl implements ThemeRenderer {
   /**
    * Maps an attribute to a LessVariable named after its attribute type's variable name, with the
    * value formatted by element type; a null attribute maps to null.
    */
   private static final Function<IThemeAttribute, LessVariable> TO_LESS_VARIABLE =
             new Function<IThemeAttribute, LessVariable>() {

                @Override
                public LessVariable apply(final IThemeAttribute input) {

                   return input == null
                         ? null
                         : input.getAttributeType().getElementType().accept(
                                   new ThemeVariableType.ThemeElementVisitor<LessVariable>() {

                                      @Override
                                      public LessVariable visitImage() {
                                         final String value;

                                         // An image attribute without a value becomes "none"; one
                                         // with a value becomes url('P'), where P is the storage
                                         // URL computed by
                                         // ImageAttributeToStorageServerUrlVisitor.
                                         if (input.getValue() == null) {
                                            value = "none";
                                         } else {
                                            final String imagePath = input.getAttributeType().accept(
                                                  new ImageAttributeToStorageServerUrlVisitor(
                                                             input.getValue()));

                                            value = "url('" + imagePath + "')";
                                         }

                                         return new LessVariable(input.getAttributeType()
                                               .getVariableName(), value);
                                      }

                                      @Override
                                      public LessVariable visitColor() {
                                         // Color, pixel and boolean values pass through unchanged,
                                         // with a missing value becoming an empty string.
                                         return new LessVariable(input.getAttributeType()
                                               .getVariableName(),
                                                  MoreObjects.firstNonNull(input.getValue(), ""));
                                      }

                                      @Override
                                      public LessVariable visitPixel() {
                                         return new LessVariable(input.getAttributeType()
                                               .getVariableName(),
                                                  MoreObjects.firstNonNull(input.getValue(), ""));
                                      }

                                      @Override
                                      public LessVariable visitBoolean() {
                                         return new LessVariable(input.getAttributeType()
                                               .getVariableName(),
                                                  MoreObjects.firstNonNull(input.getValue(), ""));
                                      }
                                   });
                }
             };

   /**
    * Both template loaders are set in the constructor before any render, and all renders share
    * this configuration.
    */
   private final Configuration _freemarkerConfiguration = new Configuration();
   private final ConfigService _configService;

   @Autowired
   public ThemeRendererImpl(final ConfigService configService) {
      _configService = configService;

      final ClassTemplateLoader classTemplateLoader =
                        new ClassTemplateLoader(ThemeRendererImpl.class, "templates");
      final JucoTemplateLoader customLoader = new JucoTemplateLoader();

      // MultiTemplateLoader asks the loaders in order, so a template in the "templates" folder
      // next to this class takes precedence over one that JucoTemplateLoader provides under the
      // same name.
      _freemarkerConfiguration.setTemplateLoader(new MultiTemplateLoader(new TemplateLoader[] { classTemplateLoader,
               customLoader }));
      // DefaultObjectWrapper exposes maps, lists and the getters of LessVariable to templates.
      _freemarkerConfiguration.setObjectWrapper(new DefaultObjectWrapper());

   }

   @Override
   public String renderTheme(final Theme theme) throws TemplateException, IOException {

      final StringWriter writer = new StringWriter();
      final Template themeTemplate = _freemarkerConfiguration.getTemplate("defaultTheme.ftl");
      // The model comes from toThemeMap: theme id, header values and one entry per attribute.
      themeTemplate.process(toThemeMap(theme), writer);

      return writer.toString();
   }

   @Override
   public String renderTemplateWithGlobalVariables(final Theme theme, final String templateName)
            throws TemplateException,
            IOException {

      final StringWriter writer = new StringWriter();
      final Template themeTemplate = _freemarkerConfiguration.getTemplate(templateName);
      // The attributes are converted once, then used twice: as a list and as one entry per name.
      final ImmutableList<LessVariable> globalVariables =
                                                FluentIterable.from(theme.getThemeAttributes())
                                                      .transform(TO_LESS_VARIABLE).toList();

      final HashMap<String, Object> model = new HashMap<>();

      // The whole list is offered under this reserved key, so a template can iterate over every
      // variable without knowing the names.
      model.put("__globalAttributes__", globalVariables);

      for (final LessVariable globalVariable : globalVariables) {
         // Entries are put after the list, so a later variable overwrites an earlier one with the
         // same name, and a variable named "__globalAttributes__" would replace the list.
         model.put(globalVariable.getName(), globalVariable.getValue());
      }

      themeTemplate.process(model, writer);

      return writer.toString();
   }

   /**
    * Computes header sizing values from the theme rather than from stored attributes:
    * brandLogoWidth is "0" without a logo attribute or value, and otherwise a LESS expression
    * passed through as text. calendarIconWidth is always "0".
    */
   private ImmutableMap<String, LessVariable> computeVariablesFromConfiguration(final Theme theme) {
      final ImmutableMap.Builder<String, LessVariable> variableBuilder = ImmutableMap.builder();

      final ThemeAttribute brandLogoAttribute = theme.getAttribute(ThemeAttributeType.BRAND_LOGO);
      final String brandLogoWidth;

      if ((brandLogoAttribute == null) || (brandLogoAttribute.getValue() == null)) {
         brandLogoWidth = "0";
      } else {
         brandLogoWidth = "280px + @header-item-padding";
      }

      variableBuilder.put("brandLogoWidth", new LessVariable("brandLogoWidth", brandLogoWidth)).put(
            "calendarIconWidth", new LessVariable("calendarIconWidth", "0"));

      return variableBuilder.build();
   }

   /**
    * The model holds "id", the header values map under "responsiveHeaderVars", then each attribute
    * value by name; an attribute named "id" or "responsiveHeaderVars" would overwrite those
    * entries.
    */
   private Map<String, Object> toThemeMap(final Theme theme) {
      final Map<String, Object> map = Maps.newHashMap();

      map.put("id", theme.getId());
      map.put("responsiveHeaderVars", computeVariablesFromConfiguration(theme));

      // FluentIterable transforms lazily, so each attribute is converted while the loop below
      // walks it.
      final FluentIterable<LessVariable> lessVariables =
                                                FluentIterable.from(theme.getThemeAttributes())
                                                      .transform(TO_LESS_VARIABLE);

      for (final LessVariable var : lessVariables) {
         map.put(var.getName(), var.getValue());
      }

      return map;
   }

   /**
    * Immutable name and value pair handed to templates, which read it through its getters as name
    * and value.
    */
   public static final class LessVariable {
      private final String _name;
      private final String _value;

      public LessVariable(final String name, final String value) {
         _name = name;
         _value = value;
      }

      public String getName() {
         return _name;
      }

      public String getValue() {
         return _value;
      }
   }

}
