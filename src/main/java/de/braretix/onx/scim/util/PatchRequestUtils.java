/*
 * Validates SCIM PATCH requests and applies them to user resources. patchUser first rewrites the
 * request in three ways. Operations without a path are split into one operation per key of their
 * object value. A replace on an attribute the user lacks becomes an add. Manager operations whose
 * value does not read as a Manager are dropped. The rewritten request is then applied to the
 * user's generic form, and the result is parsed back into a UserResource. patchUser does not call
 * validateOperationCount.
 */
package de.braretix.onx.scim.util;

import com.unboundid.scim2.common.GenericScimResource;
import com.unboundid.scim2.common.Path;
import com.unboundid.scim2.common.exceptions.BadRequestException;
import com.unboundid.scim2.common.exceptions.ScimException;
import com.unboundid.scim2.common.messages.PatchOpType;
import com.unboundid.scim2.common.messages.PatchOperation;
import com.unboundid.scim2.common.messages.PatchRequest;
import com.unboundid.scim2.common.types.Manager;
import com.unboundid.scim2.common.types.UserResource;
import com.unboundid.scim2.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.node.NullNode;

public class PatchRequestUtils {

	private static final Logger LOG = LoggerFactory.getLogger(PatchRequestUtils.class);

	public static void validateOperationCount(final PatchRequest request) throws BadRequestException {
		final List<PatchOperation> operations = request.getOperations();
		// A request with no operation list counts as zero operations.
		final int operationCount = operations != null ? operations.size() : 0;

		// Exactly 100 operations pass, while 101 fail with scimType invalidValue.
		if (operationCount > Constants.Scim.PATCH_MAX_OPERATIONS) {
			throw new BadRequestException(
					String.format("PATCH request contains too many operations: %d. The maximum allowed is %d.", operationCount, Constants.Scim.PATCH_MAX_OPERATIONS),
					"invalidValue");

		}
	}

	public static UserResource patchUser(final UserResource user, final PatchRequest patch) throws ScimException, JacksonException {
		final var fixedPatch = fixPatchRequest(user, patch);
		final GenericScimResource genericResource = user.asGenericScimResource();
		// Apply mutates the generic resource, and reading its JSON back gives the patched
		// UserResource.
		fixedPatch.apply(genericResource);
		return JsonUtils.getObjectReader().forType(UserResource.class).readValue(genericResource.getObjectNode().toString());
	}

	/**
	 * Type fixing runs before filtering, and both act on the operations produced by path
	 * expansion.
	 */
	private static PatchRequest fixPatchRequest(final UserResource user, final PatchRequest request) {
		final var fixedOperations = fixOperations(user, request);
		return new PatchRequest(filterInvalidValues(fixedOperations));
	}

	private static List<PatchOperation> fixOperations(final UserResource user, final PatchRequest request) {
		return fixMissingPath(request).stream()
				.map(operation -> fixOperationType(user, operation))
				.toList();
	}

	private static PatchOperation fixOperationType(final UserResource user, final PatchOperation operation) {
		// A replace that has a value, on an absent attribute, becomes an add with the same path
		// and value. A replace without a value is left unchanged.
		if (PatchOpType.REPLACE.equals(operation.getOpType()) && !hasAttributeValue(user, operation.getPath()) && operation.getJsonNode() != null) {
			return PatchOperation.add(operation.getPath(), operation.getJsonNode());
		}

		return operation;
	}

	private static boolean hasAttributeValue(final UserResource user, final @Nullable Path path) {
		try {
			// A NullNode result counts as no value, and so does a null path.
			return path != null && !(user.asGenericScimResource().getValue(path) instanceof NullNode);
		} catch (ScimException e) {
			// Only a redacted form of the user is logged. A failed lookup counts as no value,
			// which turns a replace into an add.
			LOG.error("Error parsing user resource: {}", ScimLoggingUtils.toRedactedString(user));
			return false;
		}
	}

	private static List<PatchOperation> fixMissingPath(final PatchRequest request) {
		final var fixedOperations = new ArrayList<PatchOperation>();
		final List<PatchOperation> originalOperations = request.getOperations();
		originalOperations.forEach(operation -> {
			// Operations that already name a path are kept unchanged and in their order.
			if (operation.getPath() != null) {
				fixedOperations.add(operation);
				return;
			}

			try {
				// A path-less value is read as a map. For example, replace with {displayName: A,
				// active: false} yields replace displayName A and replace active false. The
				// HashMap fixes no order among these generated operations.
				final HashMap<String, Object> values = operation.getValue(HashMap.class);
				if (values == null) {
					// A null value drops the operation entirely.
					return;
				}
				values.forEach((key, value) -> {
					final var fixedOp = fixOperation(operation.getOpType(), key, value);
					if (fixedOp != null) {
						fixedOperations.add(fixedOp);
					}
				});
			} catch (JacksonException e) {
				// A value that cannot be read as a map, such as a plain string, aborts the whole
				// request.
				throw new IllegalStateException(String.format("Received incompatible PatchOperation: %s", operation));
			}
		});
		return fixedOperations;
	}

	private static List<PatchOperation> filterInvalidValues(final List<PatchOperation> operations) {
		return operations.stream()
				.filter(operation -> !hasInvalidManagerAttribute(operation))
				.toList();
	}

	private static boolean hasInvalidManagerAttribute(final PatchOperation operation) {
		final var path = operation.getPath();
		// Only an exact match on the full enterprise manager path is checked.
		if (path != null && path.toString().equals("urn:ietf:params:scim:schemas:extension:enterprise:2.0:User:manager")) {
			try {
				// Reading the value as a Manager only tests its shape, and the result is
				// discarded.
				operation.getValue(Manager.class);
				return false;
			} catch (JacksonException e) {
				LOG.info("Found invalid manager attribute. Ignoring. Operation: {}", operation);
				// An unreadable manager value drops just that operation and logs it at info level.
				return true;
			}
		}

		return false;
	}

	private static @Nullable PatchOperation fixOperation(final PatchOpType opType, final String key, final Object value) {
		try {
			// If the key does not parse as a path or the operation cannot be created, the error is
			// logged and null is returned, so that key is skipped.
			final var path = Path.fromString(key);
			final var valueNode = JsonUtils.valueToNode(value);
			return PatchOperation.create(opType, path, valueNode);
		} catch (BadRequestException | IllegalArgumentException e) {
			LOG.error("Could not fix operation", e);
			return null;
		}
	}

}
