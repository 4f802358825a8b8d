/*
 * Checks a dynamic attribute configuration while a config file is loaded, by visiting the kind of
 * its input. Selection, text, text area, person suggest and number inputs pass without checks. An
 * arithmetic operation input passes only when the configuration's multiplicity equals the range
 * from 0 to 1. Any messages produced become one exception that carries the file position and the
 * configuration id.
 */
package de.braretix.onx.container.business;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;

/**
 * A single enum constant serves as a stateless singleton validator.
 */
public enum DynamicAttributeConfigValidator implements OptionValidator<DynamicAttributeConfig> {
  /** The singleton instance */
  INSTANCE;

  private static final Range ARITHMETIC_OPERATION_REQUIRED_RANGE = new Range(0l, 1l);

  @Override
  public void validate(final ConfFilePosition pos, final DynamicAttributeConfig config)
      throws LoadConfigFileException {
    // Each visit returns absent for a valid input, or a list of error messages when the input is
    // invalid.
    final Optional<ImmutableList<String>> result =
        config.getInput().accept(new Input.InputVisitor<Optional<ImmutableList<String>>>() {
          @Override
          public Optional<ImmutableList<String>> visit(final SelectionInput input) {
            return Optional.absent();
          }

          @Override
          public Optional<ImmutableList<String>> visit(final TextInput input) {
            return Optional.absent();
          }

          @Override
          public Optional<ImmutableList<String>> visit(final TextAreaInput input) {
            return Optional.absent();
          }

          @Override
          public Optional<ImmutableList<String>> visit(final PersonSuggestInput suggestInput) {
            return Optional.absent();
          }

          @Override
          public Optional<ImmutableList<String>> visit(final NumberInput numberInput) {
            return Optional.absent();
          }

          @SuppressWarnings({"null"})
          @Override
          public Optional<ImmutableList<String>> visit(final ArithmeticOperationInput input) {
            // For example, a multiplicity of 1 to 1 is not equal to 0 to 1, so it yields the
            // single message, while exactly 0 to 1 returns absent.
            if (!config.getMultiplicity().isEqual(ARITHMETIC_OPERATION_REQUIRED_RANGE)) {
              return Optional.of(ImmutableList.of("Multiplicity of 0 to 1 required"));
            }
            return Optional.absent();
          }
        });

    if (result.isPresent()) {
      // The messages are joined with newlines, and null entries are dropped by skipNulls.
      throw new OptionType.OptionTypeException(pos, "Invalid dynamic attribute config with id '"
          + config.getId() + "': " + Joiner.on('\n').skipNulls().join(result.get()));
    }
  }
}
