/*
 * Checks one dynamic attribute value model against the attribute configuration of its entity type.
 * isValid looks the attribute up by id among the configured attributes and rejects it if it is not
 * configured. Otherwise it checks the number of values against the configured multiplicity, then
 * dispatches on the configured input kind through InputValidationVisitor to check each value.
 * Violations are built with messages from an i18n proxy in the current language and are attached
 * at the path attribute id, then VALUE, then a value index. When a check fails, the default
 * violation is switched off so that only these targeted messages are reported.
 */
package de.braretix.onx.container.server.model.validation.validator;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.attributes.AbstractTextInput;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.server.i18n.DynamicAttributeErrorMessages;
import de.braretix.onx.container.server.model.validation.EntityDynamicAttributeValidationModel;
import de.braretix.onx.container.server.model.validation.constraint.EntityDynamicAttributeConstraint;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang.math.NumberRange;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Validator for checking if a given dynamic entity attribute models a valid configured dynamic attribute.
 */
@Component
public class EntityDynamicAttributeValidator extends AbstractServerValidator
    implements ConstraintValidator<EntityDynamicAttributeConstraint, EntityDynamicAttributeValidationModel> {

    /**
     * Node name placed under the attribute id node in the property paths built here, so a
     * violation points at a single entry of the attribute's value list.
     */
    private static final String VALUE = "VALUE";

    @Autowired
    private EntityConfigService _entityConfigService;

    @Autowired
    private I18nService _i18nService;

    @Autowired
    private PersonService _personService;

    /**
     * Holds the attribute, messages and context of a single isValid call and checks every value
     * against the visited input kind. Each visit returns TRUE only when all values pass. It does
     * not stop at the first bad value, so every failing value gets its own violation at its own
     * index.
     */
    private final class InputValidationVisitor implements Input.InputVisitor<Boolean> {

        private final EntityDynamicAttributeValidationModel _attribute;

        private final DynamicAttributeErrorMessages _errorMessages;

        private final ConstraintValidatorContext _context;

        private InputValidationVisitor(@Nonnull final EntityDynamicAttributeValidationModel attribute,
            @Nonnull final DynamicAttributeErrorMessages errorMessages,
            @Nonnull final ConstraintValidatorContext context) {
            super();
            _attribute = attribute;
            _errorMessages = errorMessages;
            _context = context;
        }

        @Override
        public Boolean visit(final TextAreaInput input) {
            return validateTextValue(input);
        }

        @Override
        public Boolean visit(final TextInput input) {
            return validateTextValue(input);
        }

        @SuppressWarnings("null")
        @Nonnull
        private Boolean validateTextValue(final @Nonnull AbstractTextInput input) {
            // An unrestricted range accepts any text length, so the values are not looked at.
            final Range range = input.getRange();
            if (!range.hasRestrictions()) {
                return TRUE;
            }

            Boolean result = TRUE;
            final long minimum = range.getMin();
            // A missing maximum falls back to Long.MAX_VALUE, so only the lower bound applies. For
            // example, with a minimum of 2 and no maximum, "a" fails and "abcdef" passes.
            final long maximum = Numbers.longValue(range.getMax(), Long.MAX_VALUE);
            int i = 0;
            for (final String textValue : _attribute.getValues()) {
                final int length = textValue.length();
                // Both bounds are inclusive. With min 2 and max 5, a length of 5 passes and a
                // length of 6 is reported.
                if ((length < minimum) || (length > maximum)) {
                    addErrorMessageToContextForValueNumber(
                        _errorMessages.attributeValueOutOfRange(length, minimum, maximum),
                        _attribute.getAttributeId(), _context, i);
                    result = FALSE;
                }
                // The index counts every value, not only the failing ones, so it matches the
                // value's position in the list.
                i++;
            }
            return result;
        }

        @Override
        public Boolean visit(final SelectionInput input) {
            Boolean valid = TRUE;
            final Set<String> valueSet = Sets.newHashSet();
            int i = 0;
            for (final String value : _attribute.getValues()) {
                // Set.add returns false only for a repeat, so the first occurrence stays valid and
                // later copies are flagged. For values ["a","b","a"], one violation is reported,
                // at index 2. Equality here is plain case-sensitive string equality.
                if (!valueSet.add(value)) {
                    // @formatter:off
                    _context.buildConstraintViolationWithTemplate( //
                        _errorMessages.nonUniqueSelection() //
                        ).addNode( //
                            _attribute.getAttributeId().getId() //
                        ).addNode( //
                            VALUE //
                        ).inIterable().atIndex(i).addConstraintViolation();
                    // @formatter:on
                    valid = FALSE;
                }
                i++;
            }
            return valid;
        }

        @Override
        public Boolean visit(final PersonSuggestInput suggestInput) {
            Boolean valid = TRUE;
            final Set<PersonId> valueSet = Sets.newHashSet();
            int i = 0;
            // The ids are parsed into a set first so that all persons are fetched in one service
            // call. Duplicate ids collapse to one lookup.
            final ImmutableSet<PersonId> values = //
                FluentIterable.from(_attribute.getValues()) //
                    .transform(PersonId.PARSE) //
                    .toSet();
            // get the persons with the specified ids
            final Map<PersonId, DBPerson> persons = _personService.getPersonsByIds(values);
            // The values are parsed a second time, in their original order and including
            // duplicates, so that the index i matches each value's position in the list.
            for (final PersonId value : FluentIterable.from(_attribute.getValues()).transform(PersonId.PARSE)) {
                // check for person duplicates
                if (!valueSet.add(value)) {
                    // @formatter:off
                    _context.buildConstraintViolationWithTemplate( //
                        _errorMessages.nonUniquePersonSelection() //
                        ).addNode( //
                            _attribute.getAttributeId().getId() //
                        ).addNode( //
                            VALUE //
                        ).inIterable().atIndex(i).addConstraintViolation();
                    // @formatter:on
                    valid = FALSE;
                }
                // This is checked independently of the duplicate test. A repeated id that has no
                // person therefore gets both violations at the same index.
                if (!persons.containsKey(value)) {
                    // @formatter:off
                    _context.buildConstraintViolationWithTemplate( //
                        _errorMessages.personDoesNotExist() //
                        ).addNode( //
                            _attribute.getAttributeId().getId() //
                        ).addNode( //
                            VALUE //
                        ).inIterable().atIndex(i).addConstraintViolation();
                    // @formatter:on
                    valid = FALSE;
                }
                i++;
            }
            return valid;
        }

        @Override
        public Boolean visit(final NumberInput numberInput) {
            Boolean valid = TRUE;
            int i = 0;
            for (final String value : _attribute.getValues()) {
                // Stays null when the text does not parse, which is how the unparsable case below
                // is detected.
                BigDecimal numberValue = null;
                try {
                    numberValue = Numbers.toBigDecimal(value);
                } catch (final NumberFormatException e) {
                    // numberValue is still null
                }
                if (numberValue == null) {
                    // The raw value is escaped because it goes into a message template and could
                    // otherwise be read as template syntax.
                    addErrorMessageToContextForValueNumber(_errorMessages.notANumer(escapeMessageParameter(value)),
                        _attribute.getAttributeId(), _context, i);
                    valid = FALSE;
                } else {
                    // The bounds are taken from the configured input for each value. With min 0
                    // and max 10, the value 10 passes and 10.5 is reported. The range check and
                    // the decimals check both run, so one value can get two violations.
                    final NumberRange range = new NumberRange(numberInput.getMin(), numberInput.getMax());
                    final boolean containsNumber = range.containsNumber(numberValue);
                    if (!containsNumber) {
                        final String min = numberInput.getMin().toString();
                        final String max = numberInput.getMax().toString();
                        addErrorMessageToContextForValueNumber(_errorMessages.numberValueOutOfRange(min, max),
                            _attribute.getAttributeId(), _context, i);
                        valid = FALSE;
                    }
                    // Check number of decimals
                    if (!numberInput.numberOfDecimalsValid(numberValue)) {
                        // The allowed number of decimals is put into the message so the user sees
                        // the limit that was exceeded.
                        final int decimals = numberInput.getDecimals();
                        addErrorMessageToContextForValueNumber(_errorMessages.numberTooManyDecimals(decimals),
                            _attribute.getAttributeId(), _context, i);
                        valid = FALSE;
                    }
                }
                i++;
            }
            return valid;
        }

        @Override
        public Boolean visit(final ArithmeticOperationInput input) {
            // Values of an arithmetic operation input are not checked here, so this kind always
            // counts as valid.
            return TRUE;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(final EntityDynamicAttributeConstraint constraintAnnotation) {
        // nothing to initialize
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid(final EntityDynamicAttributeValidationModel attribute,
        final ConstraintValidatorContext context) {
        // get all configured dynamic attributes for the entity type
        final ImmutableList<DynamicAttributeConfig> configList = _entityConfigService
            .getDynamicAttributesForType(attribute.getType());

        // check if the attribute that should be validated does match a corresponding configured
        // attribute.
        // Be sure that only the IDs are compared, but not the names (i18n titles are irrelevant
        // here).
        final DynamicAttributeId attributeId = attribute.getAttributeId();
        // Passing null as the default makes a missing match return null instead of throwing.
        // Matching is by id only.
        final DynamicAttributeConfig config = Iterables.find(configList, Identifiables.idEquals(
            attributeId), null);
        // The messages are fetched before the null check because the not-configured message needs
        // the attribute's localized display name.
        final String language = getLanguage();
        final DynamicAttributeErrorMessages errorMessages = _i18nService.createProxy(DynamicAttributeErrorMessages.class,
            language);
        final DynamicEntityAttributesMessages attributeMessages = _i18nService.getEntityAttributeMessages(
            attribute.getType(), attributeId, language);
        // An unconfigured attribute gets one violation at value index 0, and the method returns at
        // once without checking the count or the input.
        if (config == null) {
            addErrorMessageToContext(
                errorMessages.attributeNotConfigured(escapeMessageParameter(attributeMessages.name(attributeId))),
                attribute.getAttributeId(), context);
            return false;
        }

        // validate the number of values against the multiplicity of the dynamic attribute config
        final boolean numbersValid = validateNumberOfValues(attribute, context, attributeId, errorMessages,
            attributeMessages, config);

        // validate the configured input consequently
        final boolean inputValid = config.getInput().accept(
            new InputValidationVisitor(attribute, errorMessages, context)).booleanValue();
        // Both checks have already run before they are combined, so the count and per-value
        // violations are reported together.
        final boolean isValid = numbersValid && inputValid;
        if (!isValid) {
            // Without this, the constraint's generic message would be reported alongside the
            // specific ones built above.
            context.disableDefaultConstraintViolation();
        }
        return isValid;
    }

    /**
     * Returns false with one violation when the value count is outside the configured
     * multiplicity. Too few values is tested before too many.
     */
    private boolean validateNumberOfValues(@Nonnull final EntityDynamicAttributeValidationModel attribute,
        @Nonnull final ConstraintValidatorContext context, @Nonnull final DynamicAttributeId attributeId,
        @Nonnull final DynamicAttributeErrorMessages errorMessages,
        @Nonnull final DynamicEntityAttributesMessages attributeMessages,
        @Nonnull final DynamicAttributeConfig config) {
        // check the number of values for this attributes
        final Range range = config.getMultiplicity();
        // An unrestricted multiplicity allows any number of values, including none.
        if (!range.hasRestrictions()) {
            return true;
        }
        @SuppressWarnings("null")
        final int numberOfValues = attribute.getValues().size();
        final long min = range.getMin();
        if (numberOfValues < min) {
            // When more than one value is required, the violation points at the first missing
            // slot. For example, with min 3 and one value, it lands at index 1. A minimum of 1 is
            // reported as "attribute required" at index 0 instead.
            if (min > 1) {
                context
                    // @formatter:off
                    .buildConstraintViolationWithTemplate( //
                        errorMessages.notEnoughValuesForAttribute( //
                            Numbers.longValue( //
                                range.getMin()))) //
                    .addNode(attributeId.getId()) //
                    .addNode(VALUE) //
                    .inIterable().atIndex(numberOfValues) //
                    .addConstraintViolation();
                //@formatter:on
            } else {
                addErrorMessageToContext(errorMessages.attributeRequired(attributeMessages.name(attributeId)),
                    attribute.getAttributeId(), context);
            }
            return false;
        }
        // A missing maximum defaults to the current count, so the comparison is false and there is
        // no upper limit. With max 2 and 3 values, the too-many message is attached to the
        // attribute node itself, without a VALUE index.
        if (numberOfValues > Numbers.longValue(range.getMax(), numberOfValues)) {
            context
                // @formatter:off
                .buildConstraintViolationWithTemplate( //
                    errorMessages.tooManyValuesForAttribute( //
                        Numbers.longValue(range.getMax()))) //
                .addNode(attributeId.getId()) //
                .addConstraintViolation();
            // @formatter:on
            return false;
        }
        return true;
    }

    /**
     * @param errorMessage
     *            The message to be added if the constraint is violated. Should be internationalized
     * @param attributeId
     *            The id of the configured attribute that provided the displayed message
     * @param context
     *            The constraint validator context
     */
    protected static void addErrorMessageToContext(@Nonnull final String errorMessage,
        @Nonnull final DynamicAttributeId attributeId, @Nonnull final ConstraintValidatorContext context) {
        // Attribute-level messages reuse the per-value path with index 0.
        addErrorMessageToContextForValueNumber(errorMessage, attributeId, context, 0);
    }

    /**
     * A null value passes through as null.
     */
    private static String escapeMessageParameter(final String value) {
        if (value == null) {
            return null;
        }
        // Backslash, curly braces and dollar signs each get a preceding backslash, so Bean
        // Validation interpolation shows them literally. For example, "{x}" becomes "\{x\}".
        return value.replaceAll("([\\\\{}$])", "\\\\$1");
    }

    /**
     * Builds the path attribute id, then VALUE, then the given index in the iterable, and
     * registers the message as a custom violation on the context.
     */
    private static void addErrorMessageToContextForValueNumber(@Nonnull final String errorMessage,
        @Nonnull final DynamicAttributeId attributeId, @Nonnull final ConstraintValidatorContext context,
        @Nonnull final Integer valueIndex) {
        // @formatter:off
        context
            .buildConstraintViolationWithTemplate( //
                errorMessage //
                ).addNode( //
                    attributeId.getId() //
                ).addNode( //
                    VALUE //
                ).inIterable().atIndex(valueIndex).addConstraintViolation();
        // @formatter:on
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Reports only the simple class name, without the injected services.
        return EntityDynamicAttributeValidator.class.getSimpleName();
    }
}
