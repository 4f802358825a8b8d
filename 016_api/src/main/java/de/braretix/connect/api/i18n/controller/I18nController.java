/*
 * Serves translation data over HTTP in two forms: a JavaScript file that assigns the model to a
 * named global variable, and the model itself as JSON. Both endpoints split the space-separated
 * lng and ns query values into lists with the shared splitter. They pass those lists, the merge
 * and default-wording flags and, for the script, the variable name straight to I18nextService. The
 * controller keeps no state of its own.
 */
package de.braretix.connect.api.i18n.controller;

import com.google.common.base.Splitter;

import de.braretix.connect.api.common.JsonPrefixMessageConverter;
import de.braretix.onx.common.business.I18nextService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import tools.jackson.core.JacksonException;

@Controller
@RequestMapping(
    "/api/v1/i18n")
@Tag(
    name = "Translation")
public class I18nController
{

  /**
   * Wraps the service result only so that the response type carries the JsonPrefixMessageConverter
   * annotation; the copy constructor puts the same entries into a new map.
   */
  @JsonPrefixMessageConverter.IgnorePrefixMessageConverter
  private static class TranslationMap<K, V> extends HashMap<K, V>
  {

    private static final long serialVersionUID = -7078700771810784763L;

    public TranslationMap(final Map<K, V> source)
    {
      super(source);
    }

  }

  /**
   * Splits on a single space and keeps empty pieces, so "de en" gives [de, en] while "de  en"
   * gives [de, "", en]; a plus sign in the query string is already decoded to a space when it
   * arrives here.
   */
  private static final Splitter SPLITTER = Splitter.on(" ");

  @Autowired
  private I18nextService _i18nextService;

  @ResponseBody
  @RequestMapping(
      value = "/translation/{varName}.js",
      method = RequestMethod.GET,
      produces = "application/javascript; charset=UTF-8")
  @Operation(
      description = "Get the javascript import file which sets the json translation model as global variable $varName.")
  public String translationJs(
      @RequestParam(
          "lng") final String languagesParam,
      @RequestParam(
          value = "ns",
          defaultValue = "translation") final String namespacesParam,
      @RequestParam(
          value = "mergeNamespace",
          defaultValue = "true") final boolean mergeNamespace,
      @RequestParam(
          value = "addDefaultWording",
          defaultValue = "true") final boolean addDefaultWording,
      @PathVariable(
          "varName") final String varName)
      throws JacksonException
  {

    // The returned String becomes the response body with the declared JavaScript content type; lng
    // has no default, so a request without it fails before the service is called.
    return _i18nextService.getTranslationAsJavaScript(SPLITTER.splitToList(languagesParam),
        SPLITTER.splitToList(namespacesParam), mergeNamespace, varName, addDefaultWording);
  }

  @ResponseBody
  @RequestMapping(
      value = "/translation",
      method = RequestMethod.GET)
  @Operation(
      description = "Get the json translation model with dynamic attributes translation for entity and profiles.")
  public TranslationMap<String, Object> translation(
      @RequestParam(
          "lng") final String languagesParam,
      @RequestParam(
          value = "ns",
          defaultValue = "translation") final String namespacesParam,
      @RequestParam(
          value = "mergeNamespace",
          defaultValue = "true") final boolean mergeNamespace,
      @RequestParam(
          value = "addDefaultWording",
          defaultValue = "true") final boolean addDefaultWording)
  {

    return new TranslationMap<>(_i18nextService.getTranslation(SPLITTER.splitToList(languagesParam),
        SPLITTER.splitToList(namespacesParam), mergeNamespace, addDefaultWording));
  }

}
