package de.braretix.onx.container.server.model.validation.validator;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.container.server.i18n.DynamicAttributeErrorMessages;
import de.braretix.onx.container.server.model.validation.EntityDynamicAttributeValidationModel;
import de.braretix.onx.container.server.model.validation.constraint.ValidEntityWithAttributesConstraint;
import de.braretix.onx.container.shared.server.model.EntityWithDynamicAttributes;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A Bean Validation validator that is used to check if all mandatory dynamic attributes for an entity are set.
 */
public class EntityMandatoryAttributesValidator extends AbstractServerValidator implements
    ConstraintValidator<ValidEntityWithAttributesConstraint, EntityWithDynamicAttributes> {

    @Autowired
    private EntityConfigService _entityConfigService;

    @Autowired
    private I18nService _i18nService;

    @Override
    public void initialize(final ValidEntityWithAttributesConstraint constraintAnnotation) {
        // nothing to do here
    }

    /**
     * Checks if an {@link EntityWithDynamicAttributes} is valid. The entity is invalid if it does not define
     * mandatory dynamic attributes.
     */
    @Override
    public boolean isValid(final EntityWithDynamicAttributes entity, final ConstraintValidatorContext context) {
        // Stays true unless a mandatory attribute is missing, so that every missing attribute gets
        // reported.
        boolean isValid = true;
        // get all configured dynamic attributes for the entity type
        final ImmutableList<DynamicAttributeConfig> configList = _entityConfigService
            .getDynamicAttributesForType(entity.getType());
        // Attributes on a type without any configured attributes fail immediately. No specific
        // violation is added, so the default message is kept. No configuration and no attributes
        // is valid.
        if (configList.isEmpty() && !entity.getDynamicAttributes().isEmpty()) {
            return false;
        }

        final String language = getLanguage();

        final DynamicAttributeErrorMessages errorMessages = _i18nService.createProxy(DynamicAttributeErrorMessages.class,
            language);
        // Accumulate the passed attributes by DynamicAttributeId for faster lookup
        final ImmutableMap<DynamicAttributeId, EntityDynamicAttributeValidationModel> attributeMap = //
        Maps.uniqueIndex(entity.getDynamicAttributes(), EntityDynamicAttributeValidationModel.TO_ATTRIBUTE_ID);
        // Maps.uniqueIndex above throws IllegalArgumentException if two passed attributes share an
        // id. Only presence is checked here; a mandatory attribute with an empty value list
        // passes.
        for (final DynamicAttributeConfig config : configList) {
            // if attribute is not set that was nevertheless configured as mandatory, add constraint
            // violation
            if (config.isMandatory() && !attributeMap.containsKey(config.getId())) {
                // Display names are looked up only for attributes that are actually missing.
                final DynamicEntityAttributesMessages attributeMessages = _i18nService.getEntityAttributeMessages(
                    entity.getType(), config.getId(), language);
                // Uses the shared helper so the violation path matches the per-attribute
                // validator's, attributeId / VALUE[0].
                EntityDynamicAttributeValidator.addErrorMessageToContext(errorMessages.attributeRequired(attributeMessages.name(config
                    .getId())), config.getId(), context);
                isValid = false;
            }
        }
        if (!isValid) {
            // The default message is dropped only when specific violations were added.
            context.disableDefaultConstraintViolation();
        }
        return isValid;
    }

    /**
     * Unlike the other validators, the output includes the injected services.
     */
    @Override
    public String toString() {
        // @formatter:off
        return MoreObjects.toStringHelper(this) //
            .add("entityConfigService", _entityConfigService) //
            .add("i18nService", _i18nService).toString();
        // @formatter:on
    }
}
