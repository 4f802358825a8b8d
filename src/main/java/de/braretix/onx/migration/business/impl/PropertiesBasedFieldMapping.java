/*
 * Builds a field mapping from properties in which each key is a source attribute and its value
 * lists target field names separated by commas. Keys ending in ".parameter" instead hold
 * parameters for the attribute named by the rest of the key. For example, "mail=email, login" maps
 * mail to email and login. The entry "mail.parameter=a=1, b=2" stores the properties {a=1, b=2}
 * under mail. All lookups read the two maps filled in the constructor.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import de.braretix.onx.migration.business.FieldMapping;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ResourceUtils;

@ParametersAreNonnullByDefault
public class PropertiesBasedFieldMapping implements FieldMapping {
	private static final Logger LOG = LoggerFactory.getLogger(PropertiesBasedFieldMapping.class);
	private static final String PARAMETER_SUFFIX = ".parameter";
	/**
	 * Splits on commas, trims each part and drops empty parts, so "a,,b " becomes [a, b]; a value
	 * cannot itself contain a comma.
	 */
	private static final Splitter VALUE_SPLITTER = Splitter.on(',').omitEmptyStrings().trimResults();

	/**
	 * HashMultimap drops duplicate pairs and keeps no order, so a field listed twice for an
	 * attribute is stored once.
	 */
	protected Multimap<String, String> _fieldMapping = HashMultimap.create();
	protected Map<String, Properties> _fieldParameter = new HashMap<>();

	public PropertiesBasedFieldMapping(final Properties fieldMapping) {
		for (final String name : fieldMapping.stringPropertyNames()) {
			if (name.endsWith(PARAMETER_SUFFIX)) {
				final String parameterDefinitions = fieldMapping.getProperty(name);
				if (parameterDefinitions != null) {
					final Properties parameters = new Properties();
					// All items load into one Properties object, so a later item with the same key
					// overwrites an earlier one.
					VALUE_SPLITTER.split(parameterDefinitions).forEach(parameterDefinition ->
							loadPropertiesFromString(parameters, parameterDefinition));
					_fieldParameter.put(StringUtils.removeEnd(name, PARAMETER_SUFFIX), parameters);
				}
			} else {
				final String fieldValuesDefinition = fieldMapping.getProperty(name); // should not be "null"
				_fieldMapping.putAll(
						name,
						fieldValuesDefinition != null
								? VALUE_SPLITTER.split(fieldValuesDefinition)
								: ImmutableSet.of()
				);
			}
		}
	}

	public PropertiesBasedFieldMapping(final String fieldsMappingFile) throws IOException {
		// The location is resolved by Spring's ResourceUtils, so a classpath: prefix, a URL or a
		// file path all work.
		this(loadPropertiesFromFile(fieldsMappingFile));
	}

	private static void loadPropertiesFromString(final Properties properties, final String input) {
		try {
			properties.load(new StringReader(input));
		} catch (IOException ignored) {
			// A failing item is logged and skipped; items already loaded stay in place.
			LOG.error("Error loading properties from input \"{}\"", input);
		}
	}

	@Nonnull
	private static Properties loadPropertiesFromFile(
			final String fieldsMappingFile) throws IOException {
		InputStreamReader reader = null;
		InputStream in = null;

		try {
			final Properties fieldMapping = new Properties();

			in = ResourceUtils.getURL(fieldsMappingFile).openStream();
			// Read as UTF-8 through a reader instead of the ISO-8859-1 that Properties.load uses
			// for a raw stream.
			reader = new InputStreamReader(in, Charsets.UTF_8);

			fieldMapping.load(reader);
			return fieldMapping;
		} finally {
			IOUtils.closeQuietly(reader);
			IOUtils.closeQuietly(in);
		}
	}

	@Override
	public Set<String> getSourceAttributeNames() {
		return _fieldMapping.keySet();
	}

	@Override
	public Iterable<String> getJuCoField(final String sourceAttributeName) {
		// For an unknown attribute the multimap returns an empty collection, not null.
		return _fieldMapping.get(sourceAttributeName);
	}

	@Override
	public ImmutableSet<String> getJuCoFieldNames() {
		return ImmutableSet.copyOf(_fieldMapping.values());
	}

	@Override
	public Properties getAttributeParameters(final String sourceAttributeName) {
		// Returns null when the attribute has no ".parameter" entry.
		return _fieldParameter.get(sourceAttributeName);
	}

	@Override
	public String getSourceAttributeNameByJucoField(final String jucoFieldName) {
		// The inverse is rebuilt on every call. When several attributes map to the same field, the
		// one returned is whichever the hash order yields first, and null is returned when no
		// attribute maps to it.
		final Multimap<String, String> invertedMultimap = Multimaps
				.invertFrom(_fieldMapping, HashMultimap.create());
		return Iterables.getFirst(invertedMultimap.get(jucoFieldName), null);
	}
}
