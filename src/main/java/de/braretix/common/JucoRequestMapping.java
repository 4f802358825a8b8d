/*
 * Holds request path constants for the RPC endpoint, document upload and search synonym file
 * upload.
 */
package de.braretix.common;

/**
 * List of JucoUtils Request Mappings
 */
public final class JucoRequestMapping {
	
	public static final String GWT_RPC = "/rpc";
	public static final String UPLOAD_DOCUMENT = "/upload/document";
	public static final String UPLOAD_SYNONYM_FILE = "/upload/searchSynonym";

}
