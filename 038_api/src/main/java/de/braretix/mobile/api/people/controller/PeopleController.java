package de.braretix.mobile.api.people.controller;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.mobile.api.common.JustMobileApiIdCustomEditors;
import de.braretix.mobile.api.common.utils.Controllers;
import de.braretix.mobile.api.common.utils.Responses;
import de.braretix.mobile.api.people.model.ProfileDetails;
import de.braretix.mobile.api.people.model.ProfileValidationException;
import de.braretix.mobile.api.people.model.UpdatedProfile;
import de.braretix.mobile.api.people.service.PeopleService;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.ProfileId;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * The people endpoint of the API.
 * 
 * <h2>Routes:</h2>
 * <ol>
 * <li>{@code PUT /:id}: updates base data and profile attributes of the given user</li>
 * <li>{@code POST /:id/image}: updates the profile image.</li>
 * <li>{@code DELETE /:id/image}: deletes the profile image.</li>
 * </ol>
 *
 * @see PeopleService
 */
@RestController
@RequestMapping(path = Controllers.PATH + "/people")
@Tag(name = "People")
public class PeopleController extends JustMobileApiIdCustomEditors {
    private final PeopleService _peopleService;

    @Autowired
    public PeopleController(final PeopleService peopleService) {
        _peopleService = peopleService;
    }

    /**
     * Updates the base data and profile attributes of the user identified by
     * {@code profileId}.
     *
     * @param profileId      the ID of the user to update.
     * @param updatedProfile the new base and attributes.
     * @param authContext    the context providing the user used for perform this
     *                       request and all dependent code.
     *
     * @return the updates profile details.
     *
     * @throws ProfileValidationException if the data of {@code updatedProfile}
     *                                    invalid.
     * @throws PermissionDeniedException  if the user in {@code authContext} is not
     *                                    allowed to update the base data or the
     *                                    one identified by {@code profileId} may not be
     *                                    updated.
     */
    @PutMapping(
        path = "/{id}",
        headers = "content-type=application/json",
        consumes = "application/json")
    @Operation(description = "Updates base data and profile attributes.")
    public ResponseEntity<ProfileDetails> updateProfile(
            @PathVariable("id") final ProfileId profileId,
            @RequestBody final UpdatedProfile updatedProfile,
            @AuthorizedContext final AuthorizationContext authContext)
            throws ProfileValidationException, PermissionDeniedException {
        // Updates first, then reloads the details with the same context, so the response reflects
        // the state after the update. If the reload yields null the client gets 404 even though
        // the update went through. ProfileValidationException and PermissionDeniedException
        // propagate to the exception advice, which answers 400 and 403 respectively.
        _peopleService.updateProfile(profileId, updatedProfile, authContext);
        
        // Any service exception from the reload also reaches the advice after the update has
        // already been applied.
        return Responses.okOrNotFound(_peopleService.getProfileDetails(profileId, authContext));
    }

    /**
     * Updates the profile image of user identified by
     * {@code profileId} to the given {@code image}.
     *
     * @param profileId the ID of the user for which the image is updated.
     * @param image     the new image
     * @param authCtx   the context providing the user used for perform this request
     *                  and all dependent code.
     *
     * @return the details of the updated profile.
     */
    @PostMapping(
        value = "/{id}/image",
        headers = "content-type=multipart/*",
        produces = "application/json")
    @Operation(description = "Updates the user's profile image with the uploaded image.")
    public ResponseEntity<ProfileDetails> updateImage(
            @PathVariable("id") final ProfileId profileId,
            @RequestPart("image") final MultipartFile image,
            @AuthorizedContext final AuthorizationContext authCtx) {
        // The request must carry a multipart content type and a part named image. A null result
        // from the service answers 404.
        return Responses.okOrNotFound(_peopleService.updateImage(profileId, image, authCtx));
    }

    /**
     * Deletes the profile image of user identified by
     * {@code profileId}.
     *
     * @param profileId the ID of the user for which the image is deleted.
     * @param authCtx   the context providing the user used for perform this request
     *                  and all dependent code.
     *
     * @return the details of the updated profile.
     */
    @DeleteMapping(value = "/{id}/image", produces = "application/json")
    @Operation(description = "Deletes the user's profile image.")
    public ResponseEntity<ProfileDetails> deleteImage(
            @PathVariable("id") final ProfileId profileId,
            @AuthorizedContext final AuthorizationContext authCtx) {
        // A null result from the service answers 404. Exceptions go to the advice.
        return Responses.okOrNotFound(_peopleService.deleteImage(profileId, authCtx));
    }
}
