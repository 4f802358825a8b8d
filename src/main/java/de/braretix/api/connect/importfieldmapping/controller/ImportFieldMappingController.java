/*
 * Exposes a tenant's import field mappings over REST: listing, fetching, creating, replacing and
 * deleting them, and migrating configured fieldmapping files into stored mappings. Every endpoint
 * first resolves the tenant through tenantManagedBy, which runs the tenant-manager check on the
 * caller's authorization context and only then reads that context's tenant id, so each service
 * call receives that tenant. Mappings returned by PersonImportFieldMappingService and
 * PersonImportFieldMappingFileMigration are converted to ImportFieldMappingResponse records.
 * Absent results become NoSuchElementApiException, and duplicate import keys become
 * InconsistentStateException.
 */
package de.braretix.api.connect.importfieldmapping.controller;

import de.braretix.api.connect.common.exception.InconsistentStateException;
import de.braretix.api.connect.common.exception.NoSuchElementApiException;
import de.braretix.api.connect.importfieldmapping.model.ImportFieldMappingRequest;
import de.braretix.api.connect.importfieldmapping.model.ImportFieldMappingResponse;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.fieldmapping.ImportKeyAlreadyExistsException;
import de.braretix.onx.migration.fieldmapping.PersonImportFieldMappingFileMigration;
import de.braretix.onx.migration.fieldmapping.PersonImportFieldMappingService;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMappingEntry;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMappingId;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Manages the field mappings of a tenant, i.e. how the imports map their source
 * attributes onto Just profile attributes. All endpoints are bound to the tenant the requesting
 * user manages.
 */
@RestController
@RequestMapping(path = "/api/v1/import/fieldmappings", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "Import Field Mappings")
@ApiResponses({@ApiResponse(responseCode = "401", description = "not logged in"),
		@ApiResponse(responseCode = "403", description = "the user is not a manager of the tenant")})
public class ImportFieldMappingController {

	// Backs the list, get, create, update and delete endpoints; each call receives the tenant id
	// resolved from the caller's context.
	private final PersonImportFieldMappingService _fieldMappingService;

	// Used only by migrateFiles.
	private final PersonImportFieldMappingFileMigration _fileMigration;

	@Autowired
	public ImportFieldMappingController(final PersonImportFieldMappingService fieldMappingService,
			final PersonImportFieldMappingFileMigration fileMigration) {

		_fieldMappingService = fieldMappingService;
		_fileMigration = fileMigration;
	}

	@GetMapping
	@Operation(
			description = "Lists the field mappings of all imports of the tenant.")
	public List<ImportFieldMappingResponse> list(@AuthorizedContext final AuthorizationContext authCtx) {

		// Each mapping the service returns becomes one response, in the same order; a tenant with
		// no mappings yields an empty list rather than a not-found error.
		return _fieldMappingService.list(tenantManagedBy(authCtx)).stream()
				.map(ImportFieldMappingResponse::from)
				.toList();
	}

	@GetMapping("/{id}")
	@Operation(
			description = "Fetches a single field mapping.")
	@ApiResponse(responseCode = "404", description = "field mapping not found")
	public ImportFieldMappingResponse get(@PathVariable("id") final PersonImportFieldMappingId id,
			@AuthorizedContext final AuthorizationContext authCtx) {

		// An empty Optional from find is turned into NoSuchElementApiException carrying the id;
		// the supplier builds it only on that path.
		return _fieldMappingService.find(tenantManagedBy(authCtx), id)
				.map(ImportFieldMappingResponse::from)
				.orElseThrow(() -> notFound(id));
	}

	@PostMapping(consumes = MediaType.APPLICATION_JSON_VALUE)
	@ResponseStatus(HttpStatus.CREATED)
	@Operation(
			description = "Creates the field mapping of an import.")
	@ApiResponses({
			@ApiResponse(responseCode = "400", description = "invalid field mapping"),
			@ApiResponse(responseCode = "409", description = "there already is a field mapping for the import key")})
	public ImportFieldMappingResponse create(@RequestBody final ImportFieldMappingRequest request,
			@AuthorizedContext final AuthorizationContext authCtx) {

		try {
			// Arguments are evaluated left to right, so tenantManagedBy's manager check runs
			// before the entries are defaulted and before the user id is read.
			return ImportFieldMappingResponse.from(_fieldMappingService.create(tenantManagedBy(authCtx),
					request.importKey(), request.importMethod(), request.description(), entriesOf(request),
					authCtx.getUserId()));
		} catch (final ImportKeyAlreadyExistsException e) {
			// The service's duplicate-key exception is rethrown as the API's
			// InconsistentStateException with the same message and the original as cause; no other
			// exception is caught here.
			throw new InconsistentStateException(e.getMessage(), e);
		}
	}

	@PutMapping(path = "/{id}", consumes = MediaType.APPLICATION_JSON_VALUE)
	@Operation(
			description = "Replaces a field mapping. Takes effect with the next import run.")
	@ApiResponses({
			@ApiResponse(responseCode = "400", description = "invalid field mapping"),
			@ApiResponse(responseCode = "404", description = "field mapping not found"),
			@ApiResponse(responseCode = "409", description = "another field mapping uses the import key")})
	public ImportFieldMappingResponse update(@PathVariable("id") final PersonImportFieldMappingId id,
			@RequestBody final ImportFieldMappingRequest request,
			@AuthorizedContext final AuthorizationContext authCtx) {

		try {
			// An empty Optional from update is reported as not found, while a key clash is handled
			// by the catch below, so the two failures stay distinct.
			return _fieldMappingService.update(tenantManagedBy(authCtx), id, request.importKey(),
							request.importMethod(), request.description(), entriesOf(request), authCtx.getUserId())
					.map(ImportFieldMappingResponse::from)
					.orElseThrow(() -> notFound(id));
		} catch (final ImportKeyAlreadyExistsException e) {
			throw new InconsistentStateException(e.getMessage(), e);
		}
	}

	@DeleteMapping("/{id}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@Operation(
			description = "Deletes a field mapping. Imports fall back to their configured fieldmapping file, if any.")
	@ApiResponse(responseCode = "404", description = "field mapping not found")
	public void delete(@PathVariable("id") final PersonImportFieldMappingId id,
			@AuthorizedContext final AuthorizationContext authCtx) {

		// The service reports the outcome as a boolean; false becomes NoSuchElementApiException,
		// and on true the method returns with no body.
		if (!_fieldMappingService.delete(tenantManagedBy(authCtx), id)) {
			throw notFound(id);
		}
	}

	@PostMapping("/migrate")
	@Operation(
			description = "Copies the fieldmapping files of the configured imports that run for the tenant into "
					+ "its field mappings. Imports that already have a field mapping are skipped. Returns the "
					+ "created field mappings.")
	@ApiResponse(responseCode = "500", description = "some files could not be migrated, the others are kept")
	public List<ImportFieldMappingResponse> migrateFiles(@AuthorizedContext final AuthorizationContext authCtx) {

		// The migration receives the tenant and the calling user's id; only the mappings it
		// returns are converted and listed, in its order.
		return _fileMigration.migrate(tenantManagedBy(authCtx), authCtx.getUserId()).stream()
				.map(ImportFieldMappingResponse::from)
				.toList();
	}

	// Called at the start of every endpoint; if checkTenantManager throws, no tenant id is read
	// and no service call is made.
	private static TenantId tenantManagedBy(final AuthorizationContext authCtx) {

		authCtx.checkTenantManager();
		return authCtx.getTenantId();
	}

	private static List<PersonImportFieldMappingEntry> entriesOf(final ImportFieldMappingRequest request) {

		// A request whose entries component is null, for example JSON lacking the entries field,
		// is treated as an empty list, so the service never receives null entries from this
		// controller.
		return Objects.requireNonNullElse(request.entries(), List.of());
	}

	private static NoSuchElementApiException notFound(final PersonImportFieldMappingId id) {

		// Builds but does not throw the exception; callers either throw it directly or hand it to
		// orElseThrow.
		return new NoSuchElementApiException("No field mapping with id " + id);
	}
}
