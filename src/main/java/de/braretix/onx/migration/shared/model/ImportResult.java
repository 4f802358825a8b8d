package de.braretix.onx.migration.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The result of a generic import execution.
 */
@ParametersAreNonnullByDefault
public class ImportResult implements Serializable {

    /**
     * Instances are Serializable. Changing this value makes previously serialized results
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * overall how many entries have been processed.
     */
    private int _processedCount;

    /**
     * how many entries have been inserted.
     */
    private int _insertedCount;

    /**
     * how many entries have been updated.
     */
    private int _updatedCount;

    /**
     * how many imports have been failed.
     */
    private int _failedCount;

    /**
     * how many imports have been skiped.
     */
    private int _skippedCount;

    /**
     * how many imports have been successful. Some specific importers might allow more than one request to be a
     * succesful import (i.e. import requests to persons and groups at the same time).
     */
    private int _successfulImports;

    /**
     * how many imports have undergone the import process and ultimately have failed.
     */
    private int _failedImports;

    /**
     * the start date and time of the import.
     */
    private DateWithoutTimezone _startDate;

    /**
     * the end date and time of the import, or <code>null</code> if it hasn't finished yet.
     */
    private DateWithoutTimezone _endDate;

    /**
     * Leaves every count at 0 and both dates null.
     */
    @Deprecated
    public ImportResult() {
    }

    /**
     * The argument order differs from the field order. The failed count comes before the skipped
     * count, and the two import totals come after the dates. Check call sites when adding
     * parameters. No consistency between the counts is checked.
     */
    public ImportResult(int processedCount, int insertedCount, int updatedCount,
        int failedCount, int skippedCount, DateWithoutTimezone startDate,
        @Nullable DateWithoutTimezone endDate, int successfulImports, int failedImports) {

        _processedCount = processedCount;
        _insertedCount = insertedCount;
        _updatedCount = updatedCount;
        _failedCount = failedCount;
        _skippedCount = skippedCount;
        _startDate = startDate;
        _endDate = endDate;
        _successfulImports = successfulImports;
        _failedImports = failedImports;
    }

    public int getProcessedCount() {
        return _processedCount;
    }

    public int getInsertedCount() {
        return _insertedCount;
    }

    public int getUpdatedCount() {
        return _updatedCount;
    }

    public int getFailedCount() {
        return _failedCount;
    }

    public int getSkippedCount() {
        return _skippedCount;
    }

    public int getSuccessfulImports() {
        return _successfulImports;
    }

    public int getFailedImports() {
        return _failedImports;
    }

    @Nonnull
    public DateWithoutTimezone getStartDate() {
        return _startDate;
    }

    /**
     * Null while the import is still running.
     */
    @CheckForNull
    public DateWithoutTimezone getEndDate() {
        return _endDate;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("processedCount", _processedCount)
            .add("insertedCount", _insertedCount)
            .add("updatedCount", _updatedCount)
            .add("failedCount", _failedCount)
            .add("skippedCount", _skippedCount)
            .add("successfulImports", _successfulImports)
            .add("failedImports", _failedImports)
            .add("startDate", _startDate.getTime())
            .add("endDate", _endDate == null ? null : _endDate.getTime())
            .toString();
    }
}
