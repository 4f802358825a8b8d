/*
 * Lets person commands work directly on the DBPerson: set takes the person out of the import model
 * and hands it, with values and accessor unchanged, to setValue.
 */
package de.braretix.onx.migration.business.mapper.commands;

import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;

import javax.annotation.Nonnull;

public abstract class DBPersonImportCommand implements SetCommand<PersonImportModel<?>> {
  @Override
  public void set(PersonImportModel<?> object, List<Object> value, ParameterAccessor parameterAccess) {
    setValue(object.getPerson(), value, parameterAccess);
  }

  protected abstract void setValue(@Nonnull DBPerson person, @Nonnull List<Object> values,
                                   @Nonnull ParameterAccessor parameterAccess);
}
