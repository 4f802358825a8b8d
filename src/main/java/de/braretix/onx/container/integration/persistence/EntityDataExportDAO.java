/*
 * Declares one query for entity export rows; either date bound may be null, and the returned list
 * is never null.
 */
package de.braretix.onx.container.integration.persistence;

import de.braretix.onx.container.shared.server.model.export.EntityExportData;

import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface EntityDataExportDAO {

    @Nonnull
    List<EntityExportData> getEntityExportData(@Nullable Date from, @Nullable Date to);

}
