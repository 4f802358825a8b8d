package de.braretix.onx.server.integration.persistence.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.server.model.JucoVersionId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A juco version row together with its update processes, which the DAO attaches after loading the
 * row.
 */
@ParametersAreNonnullByDefault
public class DBJucoVersion implements Identifiable<JucoVersionId> {

  private JucoVersionId _id;

  private String _version;

  private String _hostname;

  private Date _createAt;

  private ImmutableSet<DBJucoVersionUpdateProcess> _processes;

  /**
   * @return return the database assigned id, never <code>null</code>
   */
  @Override
  @Nonnull
  public JucoVersionId getId() {
    // Set by the insert statement. The DAO treats a null id after insert as a failed insert.
    return _id;
  }

  public void setId(JucoVersionId id) {
    _id = id;
  }

  /**
   * @return return the version, never <code>null</code>
   */
  @Nonnull
  public String getVersion() {
    return _version;
  }

  public void setVersion(String version) {
    _version = version;
  }

  /**
   * @return return the hostname of the juco instance that sent the version,
   *         might be <code>null</code>
   */
  @CheckForNull
  public String getHostname() {
    return _hostname;
  }

  public void setHostname(String hostname) {
    _hostname = hostname;
  }

  /**
   * @return return the date this version object was created at, never
   *         <code>null</code>
   */
  @Nonnull
  public Date getCreateAt() {
    return Dates.clone(_createAt);
  }

  /**
   * @param createAt
   *          the creation date, must not be <code>null</code>. Will be copied
   *          into internal field.
   */
  public void setCreateAt(Date createAt) {
    this._createAt = Dates.clone(createAt);
  }

  public void setProcesses(ImmutableSet<DBJucoVersionUpdateProcess> processes) {
    _processes = processes;
  }

  /**
   * @return return the processes
   */
  @Nonnull
  public ImmutableSet<DBJucoVersionUpdateProcess> getProcesses() {
    // Null until setProcesses is called. The DAO read methods set it on every version they return.
    return _processes;
  }

  @Override
  public String toString() {
    // Only the process count is printed, or null before processes are loaded.
    return MoreObjects.toStringHelper(this).add("id", _id).add("version", _version).add("hostname", _hostname).add("createAt", _createAt)
        .add("processes", _processes == null ? null : _processes.size()).toString();
  }
}
