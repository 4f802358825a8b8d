package de.braretix.onx.scim.util;

import com.unboundid.scim2.common.GenericScimResource;
import com.unboundid.scim2.common.Path;
import com.unboundid.scim2.common.ScimResource;
import com.unboundid.scim2.common.exceptions.BadRequestException;
import com.unboundid.scim2.common.messages.PatchOperation;
import com.unboundid.scim2.common.types.AttributeDefinition;
import com.unboundid.scim2.common.types.Meta;
import com.unboundid.scim2.common.types.SchemaResource;
import com.unboundid.scim2.common.utils.JsonUtils;
import com.unboundid.scim2.server.utils.ResourceTypeDefinition;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.springframework.web.util.UriComponentsBuilder;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * Prepares a SCIM resource of one resource type for a response (RFC 7644, section 3.9): sets
 * meta.resourceType and meta.location, and keeps only the attributes the response may carry.
 * <ul>
 * <li>attributes returned "never" are always dropped, those returned "always" (and the common
 * attributes id and schemas) are always kept;</li>
 * <li>with the "attributes" parameter only the listed attributes (with their sub-attributes and the
 * complex attributes holding them) are kept;</li>
 * <li>otherwise the "excludedAttributes" are dropped, and attributes returned "request" are kept
 * only when the client named them in its request body or patch operations.</li>
 * </ul>
 * Attribute names and schema URNs compare case-insensitively; value filters in the parameters are
 * ignored.
 */
public class ResourcePreparer<T extends ScimResource> {

	private static final String ID = "id";
	private static final String SCHEMAS = "schemas";

	private final ResourceTypeDefinition _resourceType;
	private final String _coreSchemaUrn;
	private final Set<String> _extensionSchemaUrns = new HashSet<>();
	private final List<List<String>> _attributes;
	private final List<List<String>> _excludedAttributes;
	private final URI _baseUri;

	/**
	 * @param attributes the "attributes" parameter; null or empty when not given. An entry may hold
	 *                   several comma-separated paths.
	 * @param excludedAttributes the "excludedAttributes" parameter; ignored when attributes are
	 *                   given.
	 * @param baseUri the endpoint of the resource type; a resource's location is this URI followed
	 *                   by its id.
	 * @throws BadRequestException when a parameter is no valid attribute path ("invalidPath").
	 */
	public ResourcePreparer(
			final ResourceTypeDefinition resourceType,
			final @Nullable Set<String> attributes,
			final @Nullable Set<String> excludedAttributes,
			final URI baseUri) throws BadRequestException {
		_resourceType = resourceType;
		_coreSchemaUrn = resourceType.getCoreSchema() != null ? resourceType.getCoreSchema().getId() : "";
		for (final SchemaResource extension : resourceType.getSchemaExtensions().keySet()) {
			_extensionSchemaUrns.add(extension.getId().toLowerCase(Locale.ROOT));
		}
		_attributes = parsePaths(attributes);
		_excludedAttributes = parsePaths(excludedAttributes);
		_baseUri = baseUri;
	}

	/**
	 * For GET and search responses: attributes returned "request" appear only when named in the
	 * "attributes" parameter.
	 */
	public GenericScimResource trimRetrievedResource(final T returnedResource) {
		return trim(returnedResource, List.of());
	}

	/**
	 * For POST responses: attributes returned "request" appear when the request body held them.
	 */
	public GenericScimResource trimCreatedResource(final T returnedResource, final T requestResource) {
		return trim(returnedResource, pathsOf(requestResource));
	}

	/**
	 * For PUT responses: attributes returned "request" appear when the request body held them.
	 */
	public GenericScimResource trimReplacedResource(final T returnedResource, final T requestResource) {
		return trim(returnedResource, pathsOf(requestResource));
	}

	/**
	 * For PATCH responses: attributes returned "request" appear when an operation targeted them,
	 * by its path or, for operations without a path, by the attributes of its value.
	 */
	public GenericScimResource trimModifiedResource(
			final T returnedResource,
			final @Nullable Iterable<PatchOperation> patchOperations) {
		final List<List<String>> specified = new ArrayList<>();
		if (patchOperations != null) {
			for (final PatchOperation operation : patchOperations) {
				final Path path = operation.getPath();
				if (path != null && !path.isRoot()) {
					specified.add(key(path));
				} else if (operation.getJsonNode() instanceof ObjectNode value) {
					collectPaths(value, Path.root(), specified);
				}
			}
		}
		return trim(returnedResource, specified);
	}

	/**
	 * Sets meta.resourceType to the resource type's name and meta.location to the base URI followed
	 * by the resource's id, where they are not set yet. Changes the given resource.
	 */
	public void setResourceTypeAndLocation(final T resource) {
		final Meta meta = resource.getMeta() != null ? resource.getMeta() : new Meta();
		if (meta.getResourceType() == null) {
			meta.setResourceType(_resourceType.getName());
		}
		if (meta.getLocation() == null && resource.getId() != null) {
			meta.setLocation(UriComponentsBuilder.fromUri(_baseUri).pathSegment(resource.getId()).build().toUri());
		}
		resource.setMeta(meta);
	}

	private GenericScimResource trim(final T resource, final List<List<String>> specifiedByClient) {
		setResourceTypeAndLocation(resource);
		final ObjectNode source = resource.asGenericScimResource().getObjectNode();
		final ObjectNode target = JsonUtils.getJsonNodeFactory().objectNode();
		for (final Map.Entry<String, JsonNode> property : source.properties()) {
			final String name = property.getKey();
			final JsonNode value = property.getValue();
			if (isExtensionUrn(name) && value instanceof ObjectNode extension) {
				final ObjectNode trimmed = trimObject(extension, Path.root(name), specifiedByClient);
				if (!trimmed.isEmpty()) {
					target.set(name, trimmed);
				}
			} else {
				final JsonNode trimmed = trimValue(value, Path.root().attribute(name), specifiedByClient);
				if (trimmed != null) {
					target.set(name, trimmed);
				}
			}
		}
		return new GenericScimResource(target);
	}

	private ObjectNode trimObject(final ObjectNode node, final Path parent, final List<List<String>> specifiedByClient) {
		final ObjectNode target = JsonUtils.getJsonNodeFactory().objectNode();
		for (final Map.Entry<String, JsonNode> property : node.properties()) {
			final JsonNode trimmed = trimValue(property.getValue(), parent.attribute(property.getKey()), specifiedByClient);
			if (trimmed != null) {
				target.set(property.getKey(), trimmed);
			}
		}
		return target;
	}

	/**
	 * The value to return for the attribute at the path, or null when it is left out. A complex
	 * value whose sub-attributes are all left out is left out too, unless it was empty already.
	 */
	private @Nullable JsonNode trimValue(final JsonNode value, final Path path, final List<List<String>> specifiedByClient) {
		if (!shouldReturn(path, specifiedByClient)) {
			return null;
		}
		if (value instanceof ObjectNode object) {
			final ObjectNode trimmed = trimObject(object, path, specifiedByClient);
			return trimmed.isEmpty() && !object.isEmpty() ? null : trimmed;
		}
		if (value instanceof ArrayNode array) {
			final ArrayNode trimmed = JsonUtils.getJsonNodeFactory().arrayNode();
			for (final JsonNode element : array) {
				if (element instanceof ObjectNode object) {
					final ObjectNode trimmedElement = trimObject(object, path, specifiedByClient);
					if (!trimmedElement.isEmpty() || object.isEmpty()) {
						trimmed.add(trimmedElement);
					}
				} else {
					trimmed.add(element);
				}
			}
			return trimmed.isEmpty() && !array.isEmpty() ? null : trimmed;
		}
		return value;
	}

	private boolean shouldReturn(final Path path, final List<List<String>> specifiedByClient) {
		final AttributeDefinition.Returned returned = returnedOf(path);
		if (returned == AttributeDefinition.Returned.NEVER) {
			return false;
		}
		if (returned == AttributeDefinition.Returned.ALWAYS) {
			return true;
		}
		final List<String> key = key(path);
		if (!_attributes.isEmpty()) {
			return related(key, _attributes);
		}
		for (final List<String> excluded : _excludedAttributes) {
			if (isPrefix(excluded, key)) {
				return false;
			}
		}
		return returned != AttributeDefinition.Returned.REQUEST || related(key, specifiedByClient);
	}

	private AttributeDefinition.Returned returnedOf(final Path path) {
		final AttributeDefinition definition = _resourceType.getAttributeDefinition(path);
		if (definition != null && definition.getReturned() != null) {
			return definition.getReturned();
		}
		// common attributes not described by the schemas
		if (path.size() == 1 && path.getSchemaUrn() == null) {
			final String attribute = path.getElement(0).getAttribute();
			if (ID.equalsIgnoreCase(attribute) || SCHEMAS.equalsIgnoreCase(attribute)) {
				return AttributeDefinition.Returned.ALWAYS;
			}
		}
		return AttributeDefinition.Returned.DEFAULT;
	}

	/**
	 * The paths of all attributes and sub-attributes the resource holds.
	 */
	private List<List<String>> pathsOf(final @Nullable T resource) {
		final List<List<String>> paths = new ArrayList<>();
		if (resource != null) {
			collectPaths(resource.asGenericScimResource().getObjectNode(), Path.root(), paths);
		}
		return paths;
	}

	private void collectPaths(final ObjectNode node, final Path parent, final List<List<String>> paths) {
		for (final Map.Entry<String, JsonNode> property : node.properties()) {
			final String name = property.getKey();
			final JsonNode value = property.getValue();
			final Path path;
			if (parent.isRoot() && parent.getSchemaUrn() == null && isExtensionUrn(name)) {
				path = Path.root(name);
			} else {
				path = parent.attribute(name);
				paths.add(key(path));
			}
			if (value instanceof ObjectNode object) {
				collectPaths(object, path, paths);
			} else if (value instanceof ArrayNode array) {
				for (final JsonNode element : array) {
					if (element instanceof ObjectNode object) {
						collectPaths(object, path, paths);
					}
				}
			}
		}
	}

	private boolean isExtensionUrn(final String name) {
		return _extensionSchemaUrns.contains(name.toLowerCase(Locale.ROOT));
	}

	/**
	 * The schema URN (the core schema's when the path names none) followed by the attribute names,
	 * all in lower case and without value filters.
	 */
	private List<String> key(final Path path) {
		final List<String> key = new ArrayList<>();
		key.add((path.getSchemaUrn() != null ? path.getSchemaUrn() : _coreSchemaUrn).toLowerCase(Locale.ROOT));
		for (final Path.Element element : path) {
			key.add(element.getAttribute().toLowerCase(Locale.ROOT));
		}
		return key;
	}

	/**
	 * True when the path is one of the given paths, lies below one or holds one.
	 */
	private static boolean related(final List<String> key, final List<List<String>> paths) {
		for (final List<String> path : paths) {
			if (isPrefix(path, key) || isPrefix(key, path)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isPrefix(final List<String> prefix, final List<String> key) {
		return prefix.size() <= key.size() && key.subList(0, prefix.size()).equals(prefix);
	}

	private List<List<String>> parsePaths(final @Nullable Set<String> values) throws BadRequestException {
		final List<List<String>> paths = new ArrayList<>();
		if (values == null) {
			return paths;
		}
		for (final String value : values) {
			if (value == null) {
				continue;
			}
			for (final String part : value.split(",")) {
				final String trimmed = part.trim();
				if (!trimmed.isEmpty()) {
					paths.add(key(Path.fromString(trimmed)));
				}
			}
		}
		return paths;
	}
}
