package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * {@link PersonImportModel} for CSV files.
 */
public class CSVPersonImportModel extends PersonImportModel<String> {

    /**
     * data row.
     */
    private Map<String, String> _row;

    /**
     * @param person
     *            person data from import
     * @param externalId
     *            external id from import
     */
    public CSVPersonImportModel(@Nonnull DBPerson person, @Nonnull String externalId, @Nonnull TenantId tenantId) {
        // _row stays null until setRow is called.
        super(person, externalId, tenantId);
    }

    /**
     * @return the row
     */
    public Map<String, String> getRow() {
        return _row;
    }

    /**
     * @param row
     *            the row to set
     */
    public void setRow(Map<String, String> row) {
        _row = row;
    }

    /**
     * Visitor dispatch: handlers receive this model through visitCSVPersonImportModel.
     */
    @Override
    public <R> R accept(PersonImportModelVisitor<R> v) {
        return v.visitCSVPersonImportModel(this);
    }

    @Override
    public String toString() {
        // Logs only the number of columns, not the row's values.
        return MoreObjects.toStringHelper(this)
            .add("row", _row == null ? null : _row.size())
            .toString();
    }
}
