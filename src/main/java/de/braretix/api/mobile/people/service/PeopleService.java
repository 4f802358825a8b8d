/*
 * Reads and updates mobile API profiles by combining the person, profile and teaser services with
 * the mapper. Reads return null rather than failing when the person does not exist or the viewer
 * cannot see it. An update first checks edit permission, then merges any detail changes onto the
 * stored name fields and writes each submitted attribute section. Detail changes are refused for
 * fields that settings mark as hidden or modification restricted. Validation and lookup failures
 * during an update are rethrown as the mobile profile validation exception, and image I/O failures
 * as a service exception.
 */
package de.braretix.api.mobile.people.service;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.mobile.people.model.ProfileDetails;
import de.braretix.api.mobile.people.model.ProfileValidationException;
import de.braretix.api.mobile.people.model.UpdatedProfile;
import de.braretix.api.mobile.people.model.UpdatedProfileDetails;
import de.braretix.api.mobile.people.model.UpdatedProfileSection;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;

import java.io.IOException;
import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service("MobileApiPeopleService")
public class PeopleService {
  private final PersonService _personService;
  private final ProfileService _profileService;
  private final ProfileTeaserService _profileTeaserService;
  private final PeopleMapper _peopleMapper;
  /**
   * Supplies the hidden and modification restricted person field names that updates are checked
   * against.
   */
  private final Settings _settings;

  @Autowired
  public PeopleService(
          final PersonService personService,
          final ProfileService profileService,
          final ProfileTeaserService profileTeaserService,
          final PeopleMapper peopleMapper,
          final Settings settings
  ) {
    _personService = personService;
    _profileService = profileService;
    _profileTeaserService = profileTeaserService;
    _peopleMapper = peopleMapper;
    _settings = settings;
  }

  public @Nullable ProfileDetails getProfileDetails(final ProfileId profileId, final AuthorizationContext authContext) {
    PersonId personId = profileId.asPersonId();

    DBPerson dbPerson = _personService.getPersonById(personId);
    if (dbPerson == null) {
      return null;
    }

    PersonTeaserModel person = _profileTeaserService.getPersonTeaserModelByDBPerson(dbPerson, authContext);
    // A teaser that exists but is not visible is handled like a missing person, so the caller
    // cannot tell hidden profiles from absent ones.
    if (person == null || !person.isVisible()) {
      return null;
    }

    return _peopleMapper.toProfileDetails(person, dbPerson, authContext);
  }

  public void updateProfile(final ProfileId profileId, final UpdatedProfile updatedProfile, final AuthorizationContext authContext) throws ProfileValidationException, PermissionDeniedException, IllegalArgumentException {
    // Checked before anything is read or written, so a caller without edit rights changes nothing.
    authContext.check(profileId, StaticAction.PERSON_EDIT);

    UpdatedProfileDetails updatedProfileDetails = updatedProfile.getProfileDetails();
    // Profile details are optional in the request; when absent, only the sections are updated.
    if (updatedProfileDetails != null) {
      updateProfileDetails(profileId, updatedProfileDetails, authContext);
    }

    // Sections are always passed on; an empty list returns early inside without loading any
    // configuration.
    updateProfileSections(profileId, updatedProfile.getProfileSections(), authContext);
  }

  public @Nullable ProfileDetails updateImage(final ProfileId profileId, final MultipartFile image, final AuthorizationContext authCtx) {
    try {
      _profileService.saveProfileImage(profileId, image, authCtx);
      // Re-reads the profile so the response carries the new image URL; this can be null if the
      // profile is no longer visible to the caller.
      return getProfileDetails(profileId, authCtx);
    } catch (IOException e) {
      throw new ServiceException("Error updating profile image.", e);
    }
  }

  public @Nullable ProfileDetails deleteImage(final ProfileId profileId, final AuthorizationContext authCtx) {
    try {
      _profileService.deleteProfileImage(profileId, authCtx);
      return getProfileDetails(profileId, authCtx);
    } catch (IOException | ValidatableException e) {
      throw new ServiceException("Error deleting profile image.", e);
    }
  }

  private void updateProfileDetails(final ProfileId profileId, final UpdatedProfileDetails updatedProfileDetails, final AuthorizationContext authContext) throws ProfileValidationException, PermissionDeniedException, IllegalStateException {
    PersonId personId = profileId.asPersonId();
    // The stored record is needed both to confirm the person exists and to supply values for
    // fields the request leaves null.
    final DBPerson originalProfile = _personService.getPersonById(personId);

    if(originalProfile == null) {
      throw new IllegalStateException("Trying to update non-existent person with id " + personId);
    }

    checkPermissionsForUpdate(profileId, updatedProfileDetails, authContext);

    String updatedFirstName = updatedProfileDetails.getFirstName();
    String updatedLastName = updatedProfileDetails.getLastName();
    String updatedTitle = updatedProfileDetails.getTitle();
    String updatedAdditionalTitle = updatedProfileDetails.getAdditionalTitle();

    // The stored first and last names must be non-null, since they become the fallback for
    // required name fields.
    String originalFirstName = Objects.requireNonNull(originalProfile.getFirstName());
    String originalLastName = Objects.requireNonNull(originalProfile.getLastName());
    String originalTitle = originalProfile.getTitle();
    String originalAdditionalTitle = originalProfile.getAdditionalTitle();

    try {
      // Each field uses the request value when given and the stored value otherwise; for example,
      // a first name of "Ana" with a null last name writes "Ana" and keeps the stored last name.
      _profileService.updateProfileNameSettings(profileId, new NameSettings() {
        @Override
        public String getFirstName() {
          return updatedFirstName != null ? updatedFirstName : originalFirstName;
        }

        @Override
        public String getLastName() {
          return updatedLastName != null ? updatedLastName : originalLastName;
        }

        @Override
        public @Nullable String getTitle() {
          return updatedTitle != null ? updatedTitle : originalTitle;
        }

        @Override
        public @Nullable String getAdditionalTitle() {
          return updatedAdditionalTitle != null ? updatedAdditionalTitle : originalAdditionalTitle;
        }
      }, authContext);
    } catch (ValidatableException e) {
      // Wraps the name validation failure in the mobile API exception type declared by this
      // method.
      throw new ProfileValidationException(e);
    }
  }

  private void checkPermissionsForUpdate(final ProfileId profileId, final UpdatedProfileDetails updatedProfileDetails, final AuthorizationContext authContext) throws PermissionDeniedException {
    authContext.check(profileId, StaticAction.PERSON_EDIT);

    // Hidden and restricted fields are treated the same way: neither may receive a new value.
    ImmutableSet<String> hiddenPersonFields = _settings.getHiddenPersonFields();
    ImmutableList<String> readOnlyPersonFields = _settings.getModificationRestrictedPersonFields();

    String updatedFirstName = updatedProfileDetails.getFirstName();
    // A null value means keep the stored value, so it passes even for a restricted field; only a
    // non-null value is refused.
    if (mayEditPersonField("person.firstname", hiddenPersonFields, readOnlyPersonFields) && updatedFirstName != null) {
      throw new PermissionDeniedException();
    }

    String updatedLastName = updatedProfileDetails.getLastName();
    if (mayEditPersonField("person.lastname", hiddenPersonFields, readOnlyPersonFields) && updatedLastName != null) {
      throw new PermissionDeniedException();
    }

    String updatedTitle = updatedProfileDetails.getTitle();
    if (mayEditPersonField("person.title", hiddenPersonFields, readOnlyPersonFields) && updatedTitle != null) {
      throw new PermissionDeniedException();
    }

    String updatedAdditionalTitle = updatedProfileDetails.getAdditionalTitle();
    if (mayEditPersonField("person.additionalTitle", hiddenPersonFields, readOnlyPersonFields) && updatedAdditionalTitle != null) {
      throw new PermissionDeniedException();
    }
  }

  // Returns true if the field is hidden or read-only, i.e. it must not be changed
  private boolean mayEditPersonField(final String field, final ImmutableSet<String> hiddenPersonFields, final ImmutableList<String> readOnlyPersonFields) {
    // The keys must match the entries in the settings exactly, for example "person.firstname" for
    // the first name.
    return hiddenPersonFields.contains(field) || readOnlyPersonFields.contains(field);
  }

  private void updateProfileSections(
          final ProfileId profileId,
          final ImmutableList<UpdatedProfileSection> updatedSections,
          final AuthorizationContext authContext
  ) throws ProfileValidationException, PermissionDeniedException {
    if(updatedSections.isEmpty()) {
      return;
    }

    // Only attributes visible to the caller are loaded, so a section the caller cannot see is
    // reported as not existing.
    ProfileAttributesConfiguration config = _profileService.getVisibleAttributesConfiguration(profileId, authContext);

    try {
      // Sections are written one at a time in request order, each with its own update call.
      updatedSections.forEach(updatedSection -> {
        String sectionName = updatedSection.getKey();

        ProfileSectionConfiguration sectionConfig = config.getSectionByName(sectionName);
        if (sectionConfig == null) {
          throw new IllegalArgumentException("Section " + sectionName + " does not exist.");
        }

        _profileService.updateProfileAttributeSection(
                profileId,
                sectionName,
                _peopleMapper.toProfileAttributeBlocks(updatedSection.getBlocks(), sectionConfig),
                authContext
        );
      });
    } catch (de.braretix.onx.profile.model.ProfileValidationException | IllegalArgumentException e) {
      throw new ProfileValidationException(e);
    }
  }
}
