package de.braretix.onx.server.integration.persistence;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.server.integration.persistence.model.DBJucoVersion;
import de.braretix.onx.server.model.JucoVersionId;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionUpdateProcessStatus;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * DAO Interface for juco versions in the db.
 */
@ParametersAreNonnullByDefault
public interface JucoVersionDAO {

  /**
   * Returns null when no version row matches the hostname; when one is found, the implementation
   * also loads its processes.
   */
  @CheckForNull
  DBJucoVersion getJucoVersion(String hostname);

  /**
   * Results come back as a set, so duplicate strings collapse into one entry.
   */
  ImmutableSet<String> getAllJucoVersions();

  /**
   * The implementation expects the insert to fill in the id of newVersion, and writes its
   * processes in the same transaction.
   */
  void insertVersion(DBJucoVersion newVersion);

  /**
   * Updates the given status in the db.
   * 
   * @param jucoVersionId
   *          identifies the version, must not be <code>null</code>
   * @param process
   *          identifies the process, must not be <code>null</code>
   * @param status
   *          the new status
   * @return the number of updated processes (0 or 1 expected)
   */
  int updateProcessStatus(JucoVersionId jucoVersionId, JucoVersionUpdateProcess process, JucoVersionUpdateProcessStatus status);

  /**
   * @param hostname
   *          might be <code>null</code>
   * @return all versions that have been completely updated, never
   *         <code>null</code>
   */
  @Nonnull
  ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion> getLatestCompletedProcessesVersions(
      @Nullable
          String hostname);

  /**
   * @param versionId
   *          must not be <code>null</code>
   * @return the process status map for the given version, might be empty
   */
  @Nonnull
  ImmutableMap<JucoVersionUpdateProcess, JucoVersionUpdateProcessStatus> getProcessesForVersion(JucoVersionId versionId);
}
