/*
 * Shared SCIM constants in nested interfaces, whose fields are implicitly public, static and
 * final: a deletion marker, the SCIM media type, a help link and two request limits.
 */
package de.braretix.onx.scim.util;

public interface Constants {

	public interface Scim {

		// value to mark attribute deletion
		public static final String DELETE_ATTRIBUTE_VALUE_MARKER = "JUST_SOCIAL_DELETE_ATTRIBUTE";

		public static final String MEDIA_TYPE_SCIM_JSON = "application/scim+json";

		public static final String DOCUMENTATION_URL = "https://support.example/hc/de/articles/14798826209426";

		// --- Filter limits ---
		public static final int FILTER_MAX_RESULTS = 1000;

		// --- PATCH request limits ---
		public static final int PATCH_MAX_OPERATIONS = 100;

	}

}
