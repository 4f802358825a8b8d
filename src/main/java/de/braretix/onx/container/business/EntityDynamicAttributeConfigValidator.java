/*
 * Checks a list of dynamic attribute configs for bad field references. It first indexes the
 * configs by id, and duplicate ids fail at that point. It then visits each config's input type.
 * Only arithmetic-operation inputs are checked: every field they reference must be configured, and
 * its input must be accepted by the arithmetic source visitor. All messages are gathered and
 * thrown as one LoadConfigFileException.
 */
package de.braretix.onx.container.business;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.container.shared.model.Identifiables;

import javax.annotation.Nonnull;

/**
 * Checks if the {@link DynamicAttributeConfig} are not referencing fields which not are source for arithmetic operation input.
 *
 *
 */
public enum EntityDynamicAttributeConfigValidator implements OptionValidator<ImmutableList<DynamicAttributeConfig>> {

    /**
     * Single stateless instance, so it can be shared by every caller.
     */
    INSTANCE;

    @Override
    public void validate(ConfFilePosition pos, ImmutableList<DynamicAttributeConfig> value) {

        // create map
        ImmutableMap<DynamicAttributeId, DynamicAttributeConfig> attributesById = convertToAttributeByIdMap(value);
        // validate each field
        ImmutableList.Builder<String> errorMessages = ImmutableList.builder();
        // Guava's uniqueIndex keeps the input list order, so messages appear in config order.
        for (final DynamicAttributeConfig dynamicAttributeConfig : attributesById.values()) {
            // Absent for non-arithmetic inputs; for arithmetic inputs it is present but may be an
            // empty list.
            Optional<ImmutableList<String>> result = validateSingleConfig(dynamicAttributeConfig, attributesById);
            // A present but empty list adds nothing, so a valid arithmetic config produces no
            // message.
            if (result.isPresent()) {
                errorMessages.addAll(result.get());
            }
        }
        // fail if any field is invalid
        ImmutableList<String> allErrorMessages = errorMessages.build();
        // The loop runs over every config before failing, so one load reports all broken
        // references at once.
        if (!allErrorMessages.isEmpty()) {
            // Each message goes on its own line; two broken references give a two-line exception
            // message.
            throw new LoadConfigFileException(pos, Joiner.on('\n').skipNulls().join(allErrorMessages));
        }
    }

    @Nonnull
    private ImmutableMap<DynamicAttributeId, DynamicAttributeConfig> convertToAttributeByIdMap(
        @Nonnull ImmutableList<DynamicAttributeConfig> optionValue) {
        try {
            // uniqueIndex throws IllegalArgumentException when two configs share an id; that is
            // rethrown as a config load failure.
            return Maps.uniqueIndex(optionValue, Identifiables.toId());
        }
        catch (IllegalArgumentException e) {
            throw new LoadConfigFileException(
                "Entity dynamic attribute configuration contains duplicate attribute id :" + e.getMessage(), e);
        }
    }

    @Nonnull
    private Optional<ImmutableList<String>> validateSingleConfig(@Nonnull DynamicAttributeConfig config,
            @Nonnull ImmutableMap<DynamicAttributeId, DynamicAttributeConfig> attributesById) {
        Optional<ImmutableList<String>> result =
            config.getInput().<Optional<ImmutableList<String>>> accept(new Input.InputVisitor<Optional<ImmutableList<String>>>() {

                @Override
                public Optional<ImmutableList<String>> visit(SelectionInput input) {
                    // Selection, text, text area, person suggest and number inputs reference no
                    // other fields, so they have nothing to check.
                    return Optional.absent();
                }

                @Override
                public Optional<ImmutableList<String>> visit(TextInput input) {
                    return Optional.absent();
                }

                @Override
                public Optional<ImmutableList<String>> visit(TextAreaInput input) {
                    return Optional.absent();
                }

                @Override
                public Optional<ImmutableList<String>> visit(PersonSuggestInput suggestInput) {
                    return Optional.absent();
                }

                @Override
                public Optional<ImmutableList<String>> visit(NumberInput numberInput) {
                    return Optional.absent();
                }

                @Override
                public Optional<ImmutableList<String>> visit(ArithmeticOperationInput input) {
                    ImmutableList.Builder<String> errorMessages = ImmutableList.builder();
                    // Each reference is checked on its own. For example, a field referencing "a"
                    // (not configured) and "b" (a text field) yields two messages.
                    for (final DynamicAttributeId referencedField : input.getFields()) {
                        DynamicAttributeConfig referencedConfig = attributesById.get(referencedField);

                        // Lookup by id in the index built from the same list: null means no config
                        // with that id exists.
                        if (referencedConfig == null) {
                            errorMessages.add(String.format(
                                "Invalid config for dynamic attribute '%s': referenced field '%s' is not configured.",
                                config.getId().getId(),
                                referencedField.getId()));
                        }
                        else if (!referencedConfig
                            .getInput()
                            .accept(ArithmeticOperationInput.IsSourceForArithmeticOperationInputVisitor.VISITOR_INSTANCE)
                            .booleanValue()) {
                            errorMessages.add(String.format(
                                "Invalid config for dynamic attribute '%s': referenced field '%s' is not a number field.",
                                config.getId().getId(),
                                referencedField.getId()));
                        }

                    }
                    // Present even when empty, so the caller treats a valid arithmetic config the
                    // same as a non-arithmetic one.
                    return Optional.of(errorMessages.build());
                }
            });
        return result;
    }
}
