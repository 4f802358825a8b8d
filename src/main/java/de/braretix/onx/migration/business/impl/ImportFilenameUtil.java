package de.braretix.onx.migration.business.impl;

import de.braretix.onx.container.shared.model.TenantId;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ImportFilenameUtil {

  /**
   * The full file path of a given filename, but with the tenant id inserted as subfolder.
   *
   * @param tenantId the tenant id
   * @param originalFileName the original file path for one or many tenants
   * @return the file path for the given tenant
   */
  public static String getFilenameForTenant(final TenantId tenantId, final String originalFileName) {
    // Inserts the tenant id as the file's parent folder, e.g. "/data/import.csv" for tenant 42
    // becomes "/data/42/import.csv". A bare "import.csv" becomes "42/import.csv", resolved against
    // the working directory.
    final Path originalFilePath = Paths.get(originalFileName);
    final Path tenantDirectory = originalFilePath.resolveSibling(tenantId.getId().toString());
    final Path filePathForTenant = tenantDirectory.resolve(originalFilePath.getFileName().toString());
    return filePathForTenant.toAbsolutePath().toString();
  }
}
