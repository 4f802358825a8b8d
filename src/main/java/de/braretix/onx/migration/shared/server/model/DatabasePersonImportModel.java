/*
 * Wraps a person imported from a database source together with the raw row it came from, keyed by
 * column name with untyped values. The person, external ID and tenant go to the PersonImportModel
 * superclass, and visitors reach this type through accept. TO_EXTERNAL_ID lets callers map
 * collections of these models to their external IDs.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;

import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * a basic person import model
 */
public class DatabasePersonImportModel extends PersonImportModel<String> {

    /**
     * A function mapping an import model to its external ID.
     *
     * @return The external ID or <code>null</code> if the input is <code>null</code>.
     */
    public static final Function<DatabasePersonImportModel, String> TO_EXTERNAL_ID =
            new Function<DatabasePersonImportModel, String>() {
                @Override
                public String apply(@Nullable DatabasePersonImportModel input) {
                    // A null input yields null instead of throwing a NullPointerException.
                    return input != null ? input.getExternalId() : null;
                }
            };

    private final Map<String, Object> _dataRow;

    public DatabasePersonImportModel(@Nonnull DBPerson person, @Nonnull String externalId, @Nonnull TenantId tenantId,
            @Nonnull Map<String, Object> _dataRow) {
        super(person, externalId, tenantId);
        // The map is stored as passed, not copied, so later changes by the caller show through
        // getDataRow.
        this._dataRow = _dataRow;
    }

    @Nonnull
    public Map<String, Object> getDataRow() {
        return _dataRow;
    }

    @Override
    public <R> R accept(PersonImportModelVisitor<R> v) {
        return v.visitDatabasePersonImportModel(this);
    }

    @Override
    public String toString() {
        // Only the row's entry count is printed, not its values, followed by the superclass
        // description.
        return MoreObjects.toStringHelper(this)
            .add("dataRow", _dataRow == null ? null : _dataRow.size())
            .addValue(super.toString())
            .toString();
    }

}
