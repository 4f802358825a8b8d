package de.braretix.onx.migration.business.impl;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Extracts several values from one column of a CSV row. The cell holds the external keys,
 * separated by the value separator (default ","); each key is mapped to ids by the id mapper.
 *
 * <p>
 * E.g. the cell "sales;marketing" is split into the keys "sales" and "marketing" with the separator ";".
 * </p>
 *
 * @param <T> the type of ids returned
 */
public class CSVMultiValueExtractor<T> {

    private String _columnName;

    private String _valueSeparator = ",";

    private IdMapper<T> _idMapper;

    public void setColumnName(@Nonnull final String columnName) {
        _columnName = columnName;
    }

    public String getColumnName() {
        return _columnName;
    }

    public void setValueSeparator(@Nonnull final String valueSeparator) {
        _valueSeparator = valueSeparator;
    }

    public void setIdMapper(@Nonnull final IdMapper<T> idMapper) {
        _idMapper = idMapper;
    }

    /**
     * Extracts the values of the configured column.
     *
     * @param row
     *          the CSV row of a person, column name to cell value
     * @return A non-null but possibly empty set of the extracted values
     */
    @Nonnull
    public ImmutableSet<T> getValues(@Nonnull final Map<String, String> row) {
        final String cell = row.get(_columnName);
        // A missing or empty cell yields an empty set rather than an error.
        if (cell == null || cell.trim().isEmpty()) {
            return ImmutableSet.of();
        }

        // A set, so the same id reached from several keys appears once.
        final ImmutableSet.Builder<T> result = ImmutableSet.builder();
        for (final String externalKey : Splitter.on(_valueSeparator).trimResults().omitEmptyStrings().split(cell)) {
            result.addAll(_idMapper.getIdsByExternalKeys(externalKey));
        }
        return result.build();
    }
}
