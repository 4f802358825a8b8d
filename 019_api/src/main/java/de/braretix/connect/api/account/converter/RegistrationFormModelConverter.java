/*
 * Converts a deserialized registration request into a RegistrationModel for the person layer.
 * transform fills a fresh model in three steps: base data fields, then profile attributes, then
 * terms acceptance. Each step reads one part of the request and leaves the model untouched when
 * that part is absent. Profile attribute names are checked against the attribute configuration
 * visible to a not-logged-in user. Any unknown name aborts the whole conversion with a
 * RegistrationValidationException that carries every collected error code.
 */
package de.braretix.connect.api.account.converter;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.connect.api.account.model.Registration;
import de.braretix.connect.api.account.model.Registration.BaseDataSection;
import de.braretix.connect.api.account.model.Registration.RegistrationDynamicAttributeSectionModel;
import de.braretix.connect.api.account.model.Registration.RegistrationDynamicAttributeTabModel;
import de.braretix.connect.api.account.model.Registration.TermsSection;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileValidationErrorCode;

import java.util.Map.Entry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ParametersAreNonnullByDefault
public class RegistrationFormModelConverter
{

    /**
     * Supplies the authorization context for an anonymous registrant, which decides which profile
     * attributes may be submitted.
     */
    private final AuthorizationContextProvider _authorizationContextProvider;
    private final ProfileService _profileService;

    @Autowired
    public RegistrationFormModelConverter(final AuthorizationContextProvider authorizationContextProvider, final ProfileService profileService)
    {
        _authorizationContextProvider = authorizationContextProvider;
        _profileService = profileService;
    }

    /**
     * The profile step is the only one that can throw. If it does, the partly filled local model
     * is discarded and the caller receives no RegistrationModel at all.
     */
    @Nonnull
    public RegistrationModel transform(final Registration model) throws RegistrationValidationException
    {
        final RegistrationModel registration = new RegistrationModel();
        transformStaticFields(model, registration);
        transformProfileAttributes(model, registration);
        transformTerms(model, registration);
        return registration;
    }

    private void transformProfileAttributes(final Registration model, final RegistrationModel registration) throws RegistrationValidationException
    {
        // transform profile sections
        final RegistrationDynamicAttributeTabModel tab = model.getTabs().get(Registration.PROFILE_ATTRIBUTES_TAB);
        // Without a profile attributes tab no validation runs and the profile attributes of the
        // result are never set.
        if (tab == null)
        {
            return;
        }
        final AuthorizationCheckContext authContext = _authorizationContextProvider.getAuthorizationContextForNotLoggedInUser();
        ProfileAttributesConfiguration attributesConfig = _profileService.getVisibleAttributesConfiguration(null, authContext);
        final ImmutableMap.Builder<String, ProfileAttributeBlock> result = ImmutableMap.builder();
        final ImmutableListMultimap.Builder<String, String> errorsBuilder = ImmutableListMultimap.builder();
        for (final Entry<String, RegistrationDynamicAttributeSectionModel> section : tab.getSections().entrySet())
        {
            final String sectionName = section.getKey();
            final ProfileAttributeBlock.Builder blockBuilder = ProfileAttributeBlock.builder(null);
            for (final Entry<String, JsonNode> field : section.getValue().getFields().entrySet())
            {
                final String attributeName = field.getKey();
                final ProfileAttributeConfiguration attributeConfig = attributesConfig.getAttributeByName(attributeName);
                // An unknown attribute is recorded under its own name with ATTRIBUTE_NOT_EXISTS,
                // and the loop continues. This way one exception lists every unknown name rather
                // than only the first.
                if (attributeConfig == null)
                {
                    errorsBuilder.put(attributeName, ProfileValidationErrorCode.ATTRIBUTE_NOT_EXISTS.getCode());
                    continue;
                }
                final ImmutableList<String> attributeValues = value(field.getValue());
                // Fields that yield no values are not stored. These are JSON null, Java null and
                // arrays holding only nulls.
                if (!attributeValues.isEmpty())
                {
                    blockBuilder.addAttributeValues(attributeConfig, attributeValues);
                }
            }
            final ProfileAttributeBlock block = blockBuilder.build();
            // A section in which no attribute had a value is left out of the result map entirely.
            if (!block.getAttributes().isEmpty())
            {
                result.put(sectionName, block);
            }
        }
        // Errors are checked only after all sections are processed. For example, unknown "foo" in
        // one section and "bar" in another give errors {foo:[code], bar:[code]}. Because this is a
        // list multimap, the same unknown name in two sections appears twice.
        final ImmutableListMultimap<String, String> errors = errorsBuilder.build();
        if (!errors.isEmpty())
        {
            throw new RegistrationValidationException(errors);
        }
        // This is reached only when every submitted attribute name exists, so the profile
        // attributes are set all at once or not at all.
        registration.setProfileAttributes(result.build());
    }

    private void transformStaticFields(final Registration model, final RegistrationModel registration)
    {
        // Base data section
        final BaseDataSection basedataSection = model.getBaseDataSection();
        // A missing base data section leaves title, names, email, password and birthday at the
        // RegistrationModel defaults. Individual null fields inside a present section are copied
        // through as null.
        if (basedataSection != null)
        {
            registration.setTitle(basedataSection.getTitle());
            registration.setAdditionalTitle(basedataSection.getAdditionalTitle());
            registration.setFirstname(basedataSection.getFirstname());
            registration.setLastname(basedataSection.getLastname());
            registration.setEmail(basedataSection.getEmail());
            registration.setPassword(basedataSection.getPassword());
            registration.setBirthday(basedataSection.getBirthday());
        }
    }

    private void transformTerms(final Registration model, final RegistrationModel registration)
    {
        // Transform terms section
        final TermsSection termsSection = model.getTermsSection();
        // A missing terms section leaves both flags at the RegistrationModel defaults. A present
        // section always supplies real booleans, because TermsSection maps absent values to false.
        if (termsSection != null)
        {
            registration.setAdditionalTermsAccepted(termsSection.isAdditionalTermsAccepted());
            registration.setTermsAccepted(termsSection.isTermsAccepted());
        }
    }

    /**
     * Yields the text form of a field. A Java null gives an empty list, and a scalar gives one
     * element. An array gives one element per item, e.g. ["a", 2] gives ["a", "2"]. JSON null
     * values and items are NullNode objects rather than Java null, so they are skipped via isNull().
     */
    @Nonnull
    private ImmutableList<String> value(@Nullable final JsonNode value)
    {
        if (value == null || value.isNull())
        {
            return ImmutableList.of();
        }
        if (value.isArray())
        {
            return FluentIterable.from(value).filter(node -> {
                return node != null && !node.isNull();
            }).transform(node -> {
                return node.asText();
            }).toList();
        }
        // Non-array scalars become their text form, e.g. the number 2 gives ["2"] and true gives
        // ["true"].
        return ImmutableList.of(value.asText());
    }
}
