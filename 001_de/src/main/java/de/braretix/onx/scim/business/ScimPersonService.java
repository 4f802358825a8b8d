package de.braretix.onx.scim.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;

/**
 * Person operations triggered by SCIM requests. Of these, only image deletion declares
 * ValidatableException.
 */
public interface ScimPersonService {
    /**
     * Deletes a person by their id.
     *
     * @param id The id of the person to delete.
     */
    void deleteFromScim(PersonId id);

    /**
     * Updates the profile image of a person with image data provided via SCIM.
     *
     * @param id The id of the person for whom to update the image.
     * @param mimeType The MIME type of the image data.
     * @param data The image data to update.
     */
    void updateImageFromScim(PersonId id, String mimeType, byte[] data);

    /**
     * Deletes the profile image for a person by their id.
     *
     * @param id The id of the person whose image is deleted.
     */
    void deleteImageFromScim(PersonId id) throws ValidatableException;
}
