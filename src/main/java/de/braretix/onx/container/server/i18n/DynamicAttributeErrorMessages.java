package de.braretix.onx.container.server.i18n;

import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Interface for language independent property keys related to dynamic
 * attribute errors.
 * 
 * Property keys starting with /Form should have a corresponding
 * client-side representation and therefore not be used in this
 * server-side code.
 * 
 */
@Properties.KeyPrefix(DynamicAttributeErrorMessages.PREFIX)
public interface DynamicAttributeErrorMessages extends DynamicPropertyMessages {

    /**
     * Shared key prefix for every message in this interface, applied through the KeyPrefix
     * annotation.
     */
    static final String PREFIX = "/Form/Attributes/Errors/"; //$NON-NLS-1$

    @Properties.DefaultValue("the field {0} is mandatory")
    @Nonnull
    String attributeRequired(@Nonnull String attributeName);

    @Properties.DefaultValue("the field {0} is not configured for this entity type")
    @Nonnull
    String attributeNotConfigured(@Nonnull String attributeName);

    @Properties.DefaultValue("Value already selected. Selections for this field must be unique.")
    @Nonnull
    String nonUniqueSelection();

    @Properties.DefaultValue("Person already selected. Selections for this field must be unique.")
    @Nonnull
    String nonUniquePersonSelection();

    @Properties.DefaultValue("Person does not exist.")
    @Nonnull
    String personDoesNotExist();
    
    /**
     * Counts are long, so callers can pass large limits without narrowing.
     */
    @Properties.DefaultValue("At least {0} values are required for this field.")
    @Nonnull
    String notEnoughValuesForAttribute(long minValueCount);

    @Properties.DefaultValue("A maximium of {0} values are allowed for this field.")
    @Nonnull
    String tooManyValuesForAttribute(long maxValueCount);

    /**
     * The first argument fills {0} but is shown last. For example, (12, 1, 10) gives "between 1
     * and 10 characters (currently 12)".
     */
    @Properties.DefaultValue("The text has to be between {1} and {2} characters (currently {0})")
    @Nonnull
    String attributeValueOutOfRange(long currentLength, long minLength, long maxLength);
    
    /**
     * The bounds are passed as already formatted Strings, so the caller decides how the numbers
     * are rendered.
     */
    @Properties.DefaultValue("The number has to be in range between {0} and {1}")
    @Nonnull
    String numberValueOutOfRange(@Nonnull String minValue, @Nonnull String maxValue);

    /**
     * Number could only be validated on client side, if the user input contains
     * text, this could be answered with this message.
     */
    @Properties.DefaultValue("The given value ''{0}'' is not a number.")
    @Nonnull
    String notANumer(@Nonnull String value);
    
    /**
     * Number could only be validated on client side, if the user input contains
     * more than the allowed number of decimals.
     */
    @Properties.DefaultValue("The allowed number of decimals is {0}")
    @Nonnull
    String numberTooManyDecimals(int maxDecimals);

}
