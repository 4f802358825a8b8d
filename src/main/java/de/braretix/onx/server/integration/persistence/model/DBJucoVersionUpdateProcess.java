/*
 * Holds one process row of a juco version: the process, its status, the processor version and the
 * owning version id. The static Guava functions each pull out one field, so collections of rows
 * can be indexed or mapped. IbatisJucoVersionDAO uses TO_PROCESS and TO_STATUS in this way to
 * build a process-to-status map.
 */
package de.braretix.onx.server.integration.persistence.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.server.model.JucoVersionId;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionUpdateProcessStatus;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBJucoVersionUpdateProcess {

  /**
   * Yields the owning version id, which lets rows be grouped by version.
   */
  public static final Function<DBJucoVersionUpdateProcess, JucoVersionId> TO_VERSION_ID = new NullPermeableFunction<DBJucoVersionUpdateProcess, JucoVersionId>() {

    @Override
    protected JucoVersionId applySafe(DBJucoVersionUpdateProcess input) {
      return input.getJucoVersionId();
    }

  };

  /**
   * Applied after indexing by TO_PROCESS, it turns each row into its status value.
   */
  public static final Function<DBJucoVersionUpdateProcess, JucoVersionUpdateProcessStatus> TO_STATUS = new NullPermeableFunction<DBJucoVersionUpdateProcess, JucoVersionUpdateProcessStatus>() {

    @Override
    protected JucoVersionUpdateProcessStatus applySafe(DBJucoVersionUpdateProcess input) {
      return input.getStatus();
    }

  };

  /**
   * Serves as the uniqueIndex key in the DAO, so one version must not hold two rows for the same
   * process.
   */
  public static final Function<DBJucoVersionUpdateProcess, JucoVersionUpdateProcess> TO_PROCESS = new NullPermeableFunction<DBJucoVersionUpdateProcess, JucoVersionUpdateProcess>() {

    @Override
    protected JucoVersionUpdateProcess applySafe(DBJucoVersionUpdateProcess input) {
      return input.getProcess();
    }

  };

  private JucoVersionId _jucoVersionId;

  private JucoVersionUpdateProcess _process;

  private JucoVersionUpdateProcessStatus _status;

  private int _processorVersion;

  /**
   * Leaves every field unset (null references, processorVersion 0) so the fields can be filled
   * through the setters.
   */
  public DBJucoVersionUpdateProcess() {
  }

  /**
   * Constructs a new DB entity.
   */
  public DBJucoVersionUpdateProcess(JucoVersionUpdateProcess process, JucoVersionUpdateProcessStatus status, int processorVersion) {
    // _jucoVersionId stays null here; insertVersion passes the parent id as a separate statement
    // parameter instead of setting it on each row.
    _process = process;
    _status = status;
    _processorVersion = processorVersion;
  }

  /**
   * @return never <code>null</code>
   */
  @Nonnull
  public JucoVersionId getJucoVersionId() {
    return _jucoVersionId;
  }

  public void setJucoVersionId(JucoVersionId jucoVersionId) {
    this._jucoVersionId = jucoVersionId;
  }

  /**
   * @return never <code>null</code>
   */
  @Nonnull
  public JucoVersionUpdateProcess getProcess() {
    return _process;
  }

  public void setProcess(JucoVersionUpdateProcess process) {
    this._process = process;
  }

  /**
   * @return never <code>null</code>
   */
  @Nonnull
  public JucoVersionUpdateProcessStatus getStatus() {
    return _status;
  }

  public void setStatus(JucoVersionUpdateProcessStatus status) {
    this._status = status;
  }

  public int getProcessorVersion() {
    return _processorVersion;
  }

  public void setProcessorVersion(int processorVersion) {
    this._processorVersion = processorVersion;
  }

  @Override
  public String toString() {
    // Lists every field, including the raw processorVersion number, for log output.
    return MoreObjects.toStringHelper(this).add("jucoVersionId", _jucoVersionId).add("status", _status).add("process", _process)
        .add("processorVersion", _processorVersion).toString();
  }

}
