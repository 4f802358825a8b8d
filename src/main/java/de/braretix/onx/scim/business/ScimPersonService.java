package de.braretix.onx.scim.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;

/**
 * Provides domain operations triggered by SCIM.
 */
public interface ScimPersonService {
    /**
     * Deletes a person via SCIM, bypassing the protection of SCIM-managed profiles.
     *
     * @param personId identifier of the person to delete
     */
    void deleteBypassingScimProtection(final PersonId personId);

    /**
     * Deletes a person on request of the SCIM client that manages it; like
     * {@link #deleteBypassingScimProtection(PersonId)}, the SCIM protection does not apply.
     *
     * @param personId identifier of the person to delete
     */
    void deleteFromScim(final PersonId personId);

    /**
     * Updates a person's image via SCIM.
     *
     * @param personId  identifier of the person
     * @param mimeType  MIME type of the image
     * @param imageData raw image bytes
     */
    void updateImageFromScim(final PersonId personId, final String mimeType, final byte[] imageData);

    /**
     * Deletes a person's image via SCIM.
     *
     * @param personId identifier of the person
     */
    void deleteImageFromScim(final PersonId personId) throws ValidatableException;
}
