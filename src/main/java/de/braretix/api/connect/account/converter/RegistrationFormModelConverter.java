/*
 * Turns a posted registration form into a RegistrationModel. It copies the base data and terms
 * sections, then checks each dynamic profile attribute against the attribute configuration visible
 * to a user who is not logged in. transform runs the three steps on one fresh model in a fixed
 * order. Only the profile attribute step can throw, and it throws only after checking every field,
 * so the caller gets no model but one error per unknown attribute. Sections, blocks and values
 * that end up empty are left out rather than stored.
 */
package de.braretix.api.connect.account.converter;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.api.connect.account.model.Registration;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileValidationErrorCode;

import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import tools.jackson.databind.JsonNode;

/**
 * Converts REST model to {@link RegistrationModel}.
 */
@Component
public class RegistrationFormModelConverter {

  /**
   * Both collaborators are used only by transformProfileAttributes, and the converter keeps no
   * per-call state of its own.
   */
  private final AuthorizationContextProvider _authorizationContextProvider;
  private final ProfileService _profileService;

  @Autowired
  public RegistrationFormModelConverter(
      final AuthorizationContextProvider authorizationContextProvider,
      final ProfileService profileService) {
    _authorizationContextProvider = authorizationContextProvider;
    _profileService = profileService;
  }

  public RegistrationModel transform(final Registration model)
      throws RegistrationValidationException {
    // A new model per call, so nothing carries over between registrations.
    final RegistrationModel registration = new RegistrationModel();
    transformStaticFields(model, registration);
    // If this step throws, the partly filled model is dropped and transformTerms never runs.
    transformProfileAttributes(model, registration);
    transformTerms(model, registration);
    return registration;
  }

  private void transformProfileAttributes(
      final Registration model, final RegistrationModel registration)
      throws RegistrationValidationException {
    // Only the tab under PROFILE_ATTRIBUTES_TAB is read, and any other dynamic tab key in the form
    // is ignored. A missing tab leaves profile attributes unset instead of setting an empty map.
    final Registration.RegistrationDynamicAttributeTabModel tab =
        model.getTabs().get(Registration.PROFILE_ATTRIBUTES_TAB);
    if (tab == null) {
      return;
    }

    // The configuration is looked up with the not-logged-in context, so only attributes visible to
    // such a user are accepted. Any other name counts as unknown below.
    final AuthorizationCheckContext authContext =
        _authorizationContextProvider.getAuthorizationContextForNotLoggedInUser();
    final ProfileAttributesConfiguration attributesConfig =
        _profileService.getVisibleAttributesConfiguration(null, authContext);
    final ImmutableMap.Builder<String, ProfileAttributeBlock> result = ImmutableMap.builder();
    // Errors are keyed by attribute name and collected across all sections, so two unknown names
    // yield both codes in one exception. The same unknown name in two sections gives two entries.
    final ImmutableListMultimap.Builder<String, String> errorsBuilder =
        ImmutableListMultimap.builder();
    for (final Map.Entry<String, Registration.RegistrationDynamicAttributeSectionModel> section :
        tab.getSections().entrySet()) {
      final String sectionName = section.getKey();
      // One block per section, and the section name becomes its key in the result map.
      final ProfileAttributeBlock.Builder blockBuilder = ProfileAttributeBlock.builder(null);
      for (final Map.Entry<String, JsonNode> field : section.getValue().getFields().entrySet()) {
        final String attributeName = field.getKey();
        final ProfileAttributeConfiguration attributeConfig =
            attributesConfig.getAttributeByName(attributeName);
        if (attributeConfig == null) {
          // An unknown attribute is recorded and skipped, but the loop goes on so later fields are
          // still checked.
          errorsBuilder.put(attributeName, ProfileValidationErrorCode.ATTRIBUTE_NOT_EXISTS.getCode());
          continue;
        }
        final ImmutableList<String> attributeValues = value(field.getValue());
        // Fields whose value flattens to nothing, such as null or an empty array, are dropped
        // instead of stored as empty.
        if (!attributeValues.isEmpty()) {
          blockBuilder.addAttributeValues(attributeConfig, attributeValues);
        }
      }
      final ProfileAttributeBlock block = blockBuilder.build();
      // A section whose fields were all unknown or empty is left out. For example, a section
      // holding only an empty array adds no key.
      if (!block.getAttributes().isEmpty()) {
        result.put(sectionName, block);
      }
    }
    final ImmutableListMultimap<String, String> errors = errorsBuilder.build();
    // The exception is thrown before setProfileAttributes, so on error no partial attribute map is
    // ever set.
    if (!errors.isEmpty()) {
      throw new RegistrationValidationException(errors);
    }
    registration.setProfileAttributes(result.build());
  }

  private void transformStaticFields(final Registration model, final RegistrationModel registration) {
    final Registration.BaseDataSection basedataSection = model.getBaseDataSection();
    // Without a base data section, the name, email, password and birthday setters are not called
    // at all.
    if (basedataSection != null) {
      registration.setTitle(basedataSection.getTitle());
      registration.setAdditionalTitle(basedataSection.getAdditionalTitle());
      registration.setFirstname(basedataSection.getFirstname());
      registration.setLastname(basedataSection.getLastname());
      registration.setEmail(basedataSection.getEmail());
      registration.setPassword(basedataSection.getPassword());
      registration.setBirthday(basedataSection.getBirthday());
    }
  }

  private void transformTerms(final Registration model, final RegistrationModel registration) {
    final Registration.TermsSection termsSection = model.getTermsSection();
    if (termsSection != null) {
      // An absent terms section leaves the model's own default. A present one gives false unless
      // the posted flag was true.
      registration.setTermsAccepted(termsSection.isTermsAccepted());
    }
  }

  /**
   * Flattens a field to strings: null gives an empty list, an array gives one entry per non-null
   * element as text, and any other node gives one entry. E.g. ["a", 1] gives ["a", "1"].
   */
  private ImmutableList<String> value(final @Nullable JsonNode value) {
    if (value == null || value.isNull()) {
      return ImmutableList.of();
    }

    if (value.isArray()) {
      return FluentIterable.from(value).filter(node -> node != null && !node.isNull())
          .transform(node -> node.asText())
          .toList();
    }
    return ImmutableList.of(value.asText());
  }
}
