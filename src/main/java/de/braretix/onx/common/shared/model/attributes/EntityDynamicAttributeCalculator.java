/*
 * Resolves the values of dynamic attributes for one entity from the edit models passed in. Plain
 * inputs return the stored model for the config's id, while an ArithmeticOperationInput is
 * computed from the stored values of its source fields. Both public methods send each config
 * through the private calculate, which dispatches first on the Input kind and then, for
 * arithmetic, on the Operator. The index is built once and only read afterwards.
 */
package de.braretix.onx.common.shared.model.attributes;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.shared.model.Identifiables;

import java.math.BigDecimal;
import java.math.MathContext;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class EntityDynamicAttributeCalculator {

    private final ImmutableMap<DynamicAttributeId, DynamicAttributeEditModel> _dynamicAttributes;

    public EntityDynamicAttributeCalculator(@Nonnull Iterable<DynamicAttributeEditModel> dynamicAttributes) {
        // uniqueIndex keys each model by its id and throws IllegalArgumentException if two share
        // an id, so the input may hold at most one model per attribute.
        _dynamicAttributes = Maps.uniqueIndex(dynamicAttributes, Identifiables.<DynamicAttributeId> toId());
    }

    @Nonnull
    public ImmutableList<DynamicAttributeEditModel> calculateDynamicAttributes(
            @Nonnull ImmutableList<DynamicAttributeConfig> configs) {
        // Configs that yield nothing are left out, so the result can be shorter than configs;
        // surviving entries keep the order of configs.
        ImmutableList.Builder<DynamicAttributeEditModel> result = ImmutableList.builder();
        for (final DynamicAttributeConfig config : configs) {
            final Optional<DynamicAttributeEditModel> valuesOfForConfig = calculate(config);
            if (valuesOfForConfig.isPresent()) {
                result.add(valuesOfForConfig.get());
            }
        }
        return result.build();
    }

    /**
     * Single-config variant that returns null where the list variant would skip the entry.
     */
    @CheckForNull
    public DynamicAttributeEditModel calculateDynamicAttributes(@Nonnull DynamicAttributeConfig config) {
        final Optional<DynamicAttributeEditModel> valuesOfForConfig = calculate(config);
        return valuesOfForConfig.orNull();
    }

    @Nonnull
    private Optional<DynamicAttributeEditModel> calculate(@Nonnull final DynamicAttributeConfig config) {

        // Every non-arithmetic input uses the same lookup by the config's id and yields absent
        // when no model was stored for it.
        Optional<DynamicAttributeEditModel> valuesOfType = config.getInput().accept(
                new Input.InputVisitor<Optional<DynamicAttributeEditModel>>() {

                    @Override
                    public Optional<DynamicAttributeEditModel> visit(SelectionInput input) {
                        return Optional.fromNullable(_dynamicAttributes.get(config.getId()));
                    }

                    @Override
                    public Optional<DynamicAttributeEditModel> visit(TextInput input) {
                        return Optional.fromNullable(_dynamicAttributes.get(config.getId()));
                    }

                    @Override
                    public Optional<DynamicAttributeEditModel> visit(TextAreaInput input) {
                        return Optional.fromNullable(_dynamicAttributes.get(config.getId()));
                    }

                    @Override
                    public Optional<DynamicAttributeEditModel> visit(PersonSuggestInput suggestInput) {
                        return Optional.fromNullable(_dynamicAttributes.get(config.getId()));
                    }

                    @Override
                    public Optional<DynamicAttributeEditModel> visit(NumberInput numberInput) {
                        return Optional.fromNullable(_dynamicAttributes.get(config.getId()));
                    }

                    @Override
                    public Optional<DynamicAttributeEditModel> visit(final ArithmeticOperationInput input) {
                        final DynamicAttributeEditModel result = input.getOperator().accept(
                                new ArithmeticOperationInput.OperatorVisitor<DynamicAttributeEditModel>() {

                                    @Override
                                    public DynamicAttributeEditModel visitPlus() {
                                        // Starts at zero with unlimited precision, so adding
                                        // decimal values never rounds.
                                        BigDecimal sum = new BigDecimal(0, MathContext.UNLIMITED);
                                        for (DynamicAttributeId fieldId : input.getFields()) {
                                            DynamicAttributeEditModel sourceAttribute = _dynamicAttributes.get(fieldId);
                                            // Missing source fields are skipped, and a field with
                                            // several values adds every one. Example: a=[1.5],
                                            // b=[2, 3] and c absent give 6.5.
                                            if (sourceAttribute != null) {
                                                for (String sourceValue : sourceAttribute.getValues()) {
                                                    sum = sum.add(Numbers.toBigDecimal(sourceValue));
                                                }
                                            }
                                        }
                                        // Stored under the computed attribute's own id as one
                                        // plain-notation string, so a sum of 1E+3 is written as
                                        // 1000.
                                        return new DynamicAttributeEditModel(config.getId(), ImmutableList.of(sum
                                                .toPlainString()));
                                    }
                                });
                        // Always present: when no source field holds a value the result is the
                        // single value 0.
                        return Optional.of(result);
                    }
                });
        return valuesOfType;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("dynamicAttributes", _dynamicAttributes).toString();
    }

}
