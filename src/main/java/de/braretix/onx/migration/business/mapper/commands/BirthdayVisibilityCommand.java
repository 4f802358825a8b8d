/*
 * Maps the first attribute value onto a person's birthday visibility by enum constant name, and
 * skips absent values unless synchronization is on.
 */
package de.braretix.onx.migration.business.mapper.commands;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.google.common.base.Strings;

import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;

public class BirthdayVisibilityCommand extends DBPersonImportCommand {
  @Override
  public void setValue(DBPerson object, List<Object> values, ParameterAccessor parameterAccess) {
    String value = SetCommands.getSingleString(values);
    try {
      // An empty or missing value gives null. Any other text must match a constant name exactly,
      // or valueOf throws.
      BirthdayVisibility visibility = Strings.isNullOrEmpty(value) ? null : BirthdayVisibility.valueOf(value);
      // The value is written only if it is non-null or synchronize is true, so synchronizing
      // clears the setting when the attribute is missing.
      if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
        object.setBirthdayVisibility(visibility);
      }
    } catch (IllegalArgumentException e) {
      // This also catches the type mismatch thrown by getSingleString for non-string values. The
      // visibility then stays unchanged.
      PersonImportService.IMPORT_LOG.error("Could not set birthday visibility with value " + value, e);
    }
  }
}
