/*
 * Serves translation data over HTTP in two shapes, a JavaScript file and a JSON map. Both
 * endpoints split the space-separated lng and ns query parameters into lists with one shared
 * splitter. They pass those lists, with the mergeNamespace and addDefaultWording flags, to the
 * injected I18nextService, and the controller does no translation work itself. The JSON endpoint
 * wraps the service result in TranslationMap so the response type carries the
 * JsonPrefixMessageConverter marker annotation.
 */
package de.braretix.api.connect.i18n.controller;

import com.google.common.base.Splitter;

import de.braretix.api.connect.common.JsonPrefixMessageConverter;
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
@RequestMapping("/api/v1/i18n")
@Tag(name = "Translation")
public class I18nController {

	/**
	 * A HashMap subclass that exists only to carry the annotation. The constructor copies the
	 * entries of source into a new map, so a null source fails with a NullPointerException.
	 */
	@JsonPrefixMessageConverter.IgnorePrefixMessageConverter
	private static class TranslationMap<K, V> extends HashMap<K, V> {

		private static final long serialVersionUID = -7078700771810784763L;

		public TranslationMap(final Map<K, V> source) {
			super(source);
		}
	}

	/**
	 * Splits on every single space and keeps empty pieces, so "de en" gives [de, en] while "de
	 * en" with two spaces gives [de, "", en]. Guava splitters are immutable, so one static
	 * instance serves all requests.
	 */
	private static final Splitter SPLITTER = Splitter.on(" ");

	@Autowired
	private I18nextService _i18nextService;

	@ResponseBody
	@RequestMapping(value = "/translation/{varName}.js", method = RequestMethod.GET,
			produces = "application/javascript; charset=UTF-8")
	@Operation(description = "Get the javascript import file" + " which sets the json translation model as global"
			+ " variable $varName.")
	public String translationJs(@RequestParam("lng") final String languagesParam,
			@RequestParam(value = "ns", defaultValue = "translation") final String namespacesParam,
			@RequestParam(value = "mergeNamespace", defaultValue = "true") final boolean mergeNamespace,
			@RequestParam(value = "addDefaultWording", defaultValue = "true") final boolean addDefaultWording,
			@PathVariable("varName") final String varName) throws JacksonException {
		// The lng parameter has no default and is required, while ns falls back to the single
		// namespace "translation". The varName path segment, taken from the name before ".js", is
		// passed on as the variable name for the generated script.
		return _i18nextService.getTranslationAsJavaScript(SPLITTER.splitToList(languagesParam),
				SPLITTER.splitToList(namespacesParam), mergeNamespace, varName, addDefaultWording);
	}

	@ResponseBody
	@RequestMapping(value = "/translation", method = RequestMethod.GET)
	@Operation(description = "Get the json translation model with dynamic" + " attributes translation for entity and"
			+ " profiles.")
	public TranslationMap<String, Object> translation(@RequestParam("lng") final String languagesParam,
			@RequestParam(value = "ns", defaultValue = "translation") final String namespacesParam,
			@RequestParam(value = "mergeNamespace", defaultValue = "true") final boolean mergeNamespace,
			@RequestParam(value = "addDefaultWording", defaultValue = "true") final boolean addDefaultWording) {
		// The two lists are built exactly as in translationJs, so both endpoints read the same
		// query syntax.
		return new TranslationMap<>(
				_i18nextService.getTranslation(SPLITTER.splitToList(languagesParam), SPLITTER.splitToList(namespacesParam),
						mergeNamespace, addDefaultWording));
	}
}
