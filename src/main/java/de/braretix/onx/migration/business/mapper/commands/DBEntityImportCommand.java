/*
 * Adapts the set command to entity imports: set takes the entity bean out of the import model and
 * passes it, with the values and accessor unchanged, to the subclass's setValue.
 */
package de.braretix.onx.migration.business.mapper.commands;

import de.braretix.onx.migration.shared.server.model.EntityImportBean;
import de.braretix.onx.migration.shared.server.model.LDAPEntityImportModel;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class DBEntityImportCommand<T> implements SetCommand<LDAPEntityImportModel<T>> {
  @Override
  public void set(LDAPEntityImportModel<T> entityImport, List<Object> value,
          ParameterAccessor parameterAccess) {
    EntityImportBean<T> importedDBEntity = entityImport.getEntity();
    setValue(importedDBEntity, value, parameterAccess);
  }

  /**
   * Marked nullable here, but set always forwards the non-null accessor it receives.
   */
  protected abstract void setValue(@Nonnull EntityImportBean<T> entity, @Nonnull List<Object> values,
                                   @Nullable ParameterAccessor parameterAccess);
}
