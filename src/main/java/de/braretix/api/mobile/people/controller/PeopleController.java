/*
 * REST endpoints under the people path for changing a profile's data and its image. Each handler
 * passes the path id and the caller's authorization context to PeopleService, then turns the
 * service result into a response with okOrNotFound. A null result from the service therefore
 * becomes 404, and a non-null one becomes 200 with the profile details as the body. The profile
 * update runs as two service calls, a write followed by a read, while the image handlers take
 * their response straight from one service call.
 */
package de.braretix.api.mobile.people.controller;

import static de.braretix.api.mobile.common.utils.Controllers.PATH;
import static de.braretix.api.mobile.common.utils.Responses.okOrNotFound;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.api.mobile.common.JustMobileApiIdCustomEditors;
import de.braretix.api.mobile.people.model.ProfileDetails;
import de.braretix.api.mobile.people.model.ProfileValidationException;
import de.braretix.api.mobile.people.model.UpdatedProfile;
import de.braretix.api.mobile.people.service.PeopleService;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.ProfileId;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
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

@RestController
@RequestMapping(path = PATH + "/people")
@Tag(name = "People")
public class PeopleController extends JustMobileApiIdCustomEditors {

  /**
   * The one collaborator; every handler delegates to it, and the controller keeps no state of its
   * own.
   */
  private final PeopleService _peopleService;

  @Autowired
  public PeopleController(final PeopleService peopleService) {
    _peopleService = peopleService;
  }

  /**
   * Both the headers condition and consumes restrict this mapping to JSON request bodies, so
   * requests with another content type do not reach this handler.
   */
  @PutMapping(
    path = "/{id}",
    headers = "content-type=application/json",
    consumes = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Updates base data and profile attributes.")
  public ResponseEntity<ProfileDetails> updateProfile(
      @PathVariable("id") final ProfileId profileId,
      @RequestBody final UpdatedProfile updatedProfile,
      @AuthorizedContext final AuthorizationContext authContext)
      throws ProfileValidationException, PermissionDeniedException {
    // The write runs first and returns nothing used here; a validation or permission exception
    // thrown here propagates out of the handler before any read happens.
    _peopleService.updateProfile(profileId, updatedProfile, authContext);
    // Re-reading after the write makes the response show the stored profile; if this read returns
    // null the client gets 404 even though the update already ran.
    return okOrNotFound(_peopleService.getProfileDetails(profileId, authContext));
  }

  /**
   * Matches only multipart requests, and the upload must come in a part named image.
   */
  @PostMapping(
    value = "/{id}/image",
    headers = "content-type=multipart/*",
    produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Updates the user's profile image with the uploaded image.")
  public ResponseEntity<ProfileDetails> updateImage(
      @PathVariable("id") final ProfileId profileId,
      @RequestPart("image") final MultipartFile image,
      @AuthorizedContext final AuthorizationContext authCtx) {
    // The service's return value is the response body, so a null return becomes 404 with no body.
    return okOrNotFound(_peopleService.updateImage(profileId, image, authCtx));
  }

  /**
   * Same path as the upload but mapped to DELETE, so the HTTP method alone chooses between the two
   * image handlers.
   */
  @DeleteMapping(value = "/{id}/image", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Deletes the user's profile image.")
  public ResponseEntity<ProfileDetails> deleteImage(
      @PathVariable("id") final ProfileId profileId,
      @AuthorizedContext final AuthorizationContext authCtx) {
    return okOrNotFound(_peopleService.deleteImage(profileId, authCtx));
  }
}
