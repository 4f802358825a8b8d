/*
 * Serves translation data over HTTP GET in two forms: a JavaScript file that assigns the model to
 * a global variable the caller names, and a JSON map. Both handlers split the space-delimited lng
 * and ns parameters with one shared splitter. They hand the resulting lists and the merge and
 * default-wording flags to the injected translation service. The controller keeps no state besides
 * that service.
 */
package de.braretix.connect.api.i18n.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Splitter;

import de.braretix.connect.api.common.JsonPrefixMessageConverter;
import de.braretix.onx.common.business.I18nextService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("${api.root}/v1/i18n")
@Api(tags = {"Translation"})
@ParametersAreNonnullByDefault
public class I18nController {

  // Response type of the JSON endpoint: a HashMap subclass that carries the prefix-converter
  // marker annotation, so the annotation is present on the class of the object the handler returns
  // rather than on a plain map.
  @JsonPrefixMessageConverter.IgnorePrefixMessageConverter
  private static class TranslationMap<K, V> extends HashMap<K, V> {

    /**
     * Declared because HashMap is Serializable and this subclass inherits that.
     */
    private static final long serialVersionUID = -7078700771810784763L;

    @ParametersAreNonnullByDefault
    public TranslationMap(Map<K, V> source) {
      // Copies every entry of source into this map, so the returned object does not share storage
      // with the map the service produced.
      super(source);
    }
  }

  /**
   * The space delimiter.
   */
  private static final Splitter SPLITTER = Splitter.on(" ");

  @Autowired
  // @formatter:off
  private I18nextService _i18nextService;
  // @formatter:on

  @ResponseBody
  @RequestMapping(value = "/translation/{varName}.js", method = RequestMethod.GET, produces = "application/javascript; charset=UTF-8")
  @ApiOperation(value = "Get the javascript import file which sets the json translation model as global variable $varName.")
  @Nonnull
  public String translationJs(
      @RequestParam(value = "lng") String languagesParam,
      @RequestParam(value = "ns", defaultValue = "translation") final String namespacesParam,
      @RequestParam(value = "mergeNamespace", defaultValue = "true") final boolean mergeNamespace,
      @RequestParam(value = "addDefaultWording", defaultValue = "true") final boolean addDefaultWording,
      @PathVariable(value = "varName") final String varName) throws JsonProcessingException

  {

    // Splitting is on each single space, so lng "en de" gives [en, de]; two spaces in a row yield
    // an empty entry because the splitter does not omit empty strings. varName is the path segment
    // before ".js" and is passed through unchanged.
    return _i18nextService.getTranslationAsJavaScript(SPLITTER.splitToList(languagesParam), SPLITTER.splitToList(namespacesParam), mergeNamespace,
            varName, addDefaultWording);
  }

  /**
   * Gets i18next json model.
   *
   * @param languagesParam
   *          list of languages delimited by ' '.
   * @return translation json model
   */
  @ResponseBody
  @RequestMapping(value = "/translation", method = RequestMethod.GET)
  @ApiOperation(value = "Get the json translation model with dynamic attributes translation for entity and profiles.")
  @Nonnull
  public TranslationMap<String, Object> translation(
      @RequestParam(value = "lng") String languagesParam,
      @RequestParam(value = "ns", defaultValue = "translation") final String namespacesParam,
      @RequestParam(value = "mergeNamespace", required = true, defaultValue = "true") final boolean mergeNamespace,
      @RequestParam(value = "addDefaultWording", defaultValue = "true") final boolean addDefaultWording) {
    // @formatter:on

    return new TranslationMap<>(
            _i18nextService.getTranslation(SPLITTER.splitToList(languagesParam), SPLITTER.splitToList(namespacesParam), mergeNamespace,
                    addDefaultWording));
  }

}
