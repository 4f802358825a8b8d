package de.braretix.onx.migration.fieldmapping;

/**
 * Thrown when a field mapping for the same import key already exists in the targeted tenant.
 */
public class ImportKeyAlreadyExistsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ImportKeyAlreadyExistsException(final String importKey) {
		// A null key ends up as the text 'null' in the message, since Java string concatenation
		// converts it.
		super("A field mapping for import '" + importKey + "' already exists.");
	}
}
