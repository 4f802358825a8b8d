/*
 * At application startup, this service decides whether the configured version differs from the
 * version last recorded for this host. If it does, it inserts a new version row with one REQUIRED
 * entry for each registered processor whose update behaviour applies. The REQUIRED processes of
 * the chosen version are then run on the executor: each one is marked COMPLETE once its process()
 * returns, failures are recorded, and the run is rescheduled every 30 seconds while any entry is
 * still REQUIRED. Processors must be registered through register before checkJucoVersionUpdate
 * runs, because both creating entries and handling them read _processorsByType. The failure set
 * and the finished flag are written on the executor thread and read by callers on other threads.
 */
package de.braretix.onx.server.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.onx.server.business.ClusterPosition;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.integration.persistence.JucoVersionDAO;
import de.braretix.onx.server.integration.persistence.model.DBJucoVersion;
import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersion;
import de.braretix.onx.server.model.JucoVersionId;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionUpdateProcessStatus;

import jakarta.annotation.PreDestroy;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service
public class JucoServerVersionServiceImpl implements JucoServerVersionService {

  private static final Logger LOG = LoggerFactory.getLogger(JucoServerVersionServiceImpl.class);

  /**
   * Keyed by each processor's getProcessType; a second processor with the same type replaces the
   * first, because put overwrites.
   */
  private final ConcurrentMap<JucoVersionUpdateProcess, JucoServerVersionUpdateProcessor> _processorsByType = new ConcurrentHashMap<>();
  private final JucoVersionDAO _jucoVersionDAO;
  /**
   * Injected from justconnect.version and compared with the version stored for this host to detect
   * an update.
   */
  private final String _currentVersion;
  /**
   * The Spring constructor creates a single-thread scheduler, so runs and rescheduled retries of
   * StartUpdateProcessesRunnable execute one at a time.
   */
  private final ScheduledExecutorService _executorService;
  /**
   * Scopes version rows to this machine: lookups pass it to the DAO, and new rows are stored with
   * it.
   */
  private final String _hostname;
  private final ClusterConfiguration _clusterConfiguration;

  /**
   * Becomes true only once a run finds no REQUIRED process left; nothing shown sets it back to
   * false.
   */
  private final AtomicBoolean _updateProcessesFinished = new AtomicBoolean(false);

  /**
   * Concurrent set because the executor thread changes it while callers read the same instance.
   */
  private final Set<JucoVersionUpdateProcess> _failedUpdateProcesses = ConcurrentHashMap.newKeySet();

  /**
   * Constructor used by Spring.
   */
  @Autowired
  public JucoServerVersionServiceImpl(final JucoVersionDAO jucoVersionDAO,
      final ClusterConfiguration clusterConfiguration,
      @Value("${justconnect.version}") final String currentVersion)
      throws UnknownHostException {
    // InetAddress.getLocalHost may throw UnknownHostException, which propagates out of this
    // constructor and fails bean creation.
    this(jucoVersionDAO, clusterConfiguration, currentVersion, InetAddress.getLocalHost().getHostName(),
        Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder().setNameFormat("JucoServerVersionServiceImpl-%d").build()));
  }

  /**
   * Constructor for unit and integration tests.
   */
  @VisibleForTesting
  JucoServerVersionServiceImpl(final JucoVersionDAO jucoVersionDAO,
      final ClusterConfiguration clusterConfiguration,
      final String currentVersion, final String hostname,
      final ScheduledExecutorService executorService) {
    _clusterConfiguration = clusterConfiguration;
    _currentVersion = currentVersion;
    _jucoVersionDAO = jucoVersionDAO;
    _hostname = hostname;
    _executorService = executorService;
  }

  @PreDestroy
  void onDestroy() {
    // Guava shuts the executor down and waits up to one minute in total, forcing shutdownNow
    // partway through, so a running or scheduled update run is stopped with the context.
    MoreExecutors.shutdownAndAwaitTermination(_executorService, 1, TimeUnit.MINUTES);
  }

  @Override
  public void register(final JucoServerVersionUpdateProcessor jucoVersionUpdateProcessor) {
    _processorsByType.put(jucoVersionUpdateProcessor.getProcessType(), jucoVersionUpdateProcessor);
  }

  /**
   * Builds one REQUIRED entry, carrying the processor's version, for each registered processor
   * whose behaviour applies to newVersionString. Every processor gets a fresh information
   * provider, and each provider loads two maps from the DAO. An empty registry yields an empty
   * set, so the first run finds nothing required and finishes at once.
   */
  private ImmutableSet<DBJucoVersionUpdateProcess> getProcesses(final String newVersionString) {
    return FluentIterable.from(_processorsByType.values())
        .filter(processor -> processor
            .getUpdateBehaviour().applyForNewVersion(newVersionString,
                new UpdateProcessInformationProviderImpl()))
        .transform(processor -> new DBJucoVersionUpdateProcess(
            processor.getProcessType(),
            JucoVersionUpdateProcessStatus.REQUIRED, processor.getProcessorVersion()))
        .toSet();
  }

  @Override
  @EventListener(ApplicationReadyEvent.class)
  public void checkJucoVersionUpdate() {
    // The version is resolved, and inserted if new, on the calling event thread before the
    // runnable is queued, so the runnable always gets an id.
    final JucoVersionId versionToProcess = getVersionToProcess();
    _executorService.execute(new StartUpdateProcessesRunnable(versionToProcess));
  }

  /**
   * Calculates which version of processes must be processed now.
   */
  @VisibleForTesting
  JucoVersionId getVersionToProcess() {
    // Null when no version is stored for this host, as on a first start, which leads to the else
    // branch.
    final JucoVersion lastJucoVersion = toJucoVersion(_jucoVersionDAO.getJucoVersion(_hostname));

    // For a matching version the existing id is reused, so entries left REQUIRED by an earlier
    // start are picked up again instead of being recreated.
    if (lastJucoVersion != null
        && lastJucoVersion.isEqualTo(_currentVersion)) {
      LOG.info("No juco version change found. Current version is {}", _currentVersion);
      return lastJucoVersion.getId();
    } else {
      LOG.info("Juco version update found: {} -> {}", lastJucoVersion != null ? lastJucoVersion
          .getVersionString() : "unknown", _currentVersion);
      // For example, a stored "24.5.0" with a current "24.8.0" inserts a new row for "24.8.0", and
      // a missing row is logged as "unknown" -> current.
      return createNewVersion(_currentVersion);
    }
  }

  private JucoVersionId createNewVersion(final String newVersionString) {
    final DBJucoVersion result = new DBJucoVersion();
    result.setVersion(newVersionString);
    result.setHostname(_hostname);
    result.setCreateAt(new Date());
    // The processes are computed before the insert, so the new row is stored together with its
    // REQUIRED entries.
    result.setProcesses(getProcesses(newVersionString));
    _jucoVersionDAO.insertVersion(result);
    // The id is read only after insertVersion has run.
    return result.getId();
  }

  private static @Nullable JucoVersion toJucoVersion(final @Nullable DBJucoVersion dbVersion) {
    return dbVersion != null ? new JucoVersion(dbVersion.getId(), dbVersion.getVersion()) : null;
  }

  @Override
  public String getCurrentVersion() {
    return _currentVersion;
  }

  @Override
  public boolean isUpdateProcessCompleted(final JucoVersionUpdateProcess process) {
    // Passes null as the host, as the any-host map of the information provider does; the result is
    // true as soon as any latest completed version is recorded for the process.
    return _jucoVersionDAO.getLatestCompletedProcessesVersions(null).containsKey(process);
  }

  @Override
  public boolean hasPreviousVersionBelow(final String version) {
    // Returns true at the first stored version that compares lower while ignoring build numbers;
    // an empty list returns false.
    for (final String previousVersion : _jucoVersionDAO.getAllJucoVersions()) {
      if (JucoVersion.compareWithoutBuildNumber(previousVersion, version) < 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean getAllUpdateProcessesFinished() {
    return _updateProcessesFinished.get();
  }

  @Override
  public Set<JucoVersionUpdateProcess> getFailedUpdateProcesses() {
    // Returns the live set rather than a copy, so its contents change as runs add or remove
    // processes.
    return _failedUpdateProcesses;
  }

  private class StartUpdateProcessesRunnable implements Runnable {

    private static final int RETRY_INTERVAL_IN_SECONDS = 30;

    /**
     * Each scheduled run, including retries, handles the same version id because the same instance
     * is rescheduled.
     */
    private final JucoVersionId _versionToProcess;

    public StartUpdateProcessesRunnable(final JucoVersionId versionId) {
      _versionToProcess = versionId;
    }

    @Override
    public void run() {
      LOG.info("Start to check update processes.");
      // The required processes are loaded once per run. Each exception is caught per process, so
      // one failure does not stop the remaining processes.
      for (final JucoVersionUpdateProcess process : loadRequiredProcesses().keySet()) {
        try {
          handleProcess(process);
        } catch (final RuntimeException e) {
          // The status is updated only after process() returns, so a failed process stays REQUIRED
          // and is tried again on the next run.
          _failedUpdateProcesses.add(process);
          LOG.error("Got Exception during handle juco version update process " + process.name(), e);
        }
      }
      // Reloaded after the loop, so processes that failed, whose preconditions were not met, or
      // that have no processor still count and trigger a retry in 30 seconds.
      if (!loadRequiredProcesses().isEmpty()) {
        // re-schedule
        _executorService.schedule(this, RETRY_INTERVAL_IN_SECONDS, TimeUnit.SECONDS);
      } else {
        _updateProcessesFinished.getAndSet(true);
        LOG.info("All required update processes triggered.");
      }
    }

    /**
     * Keeps only the entries whose status equals REQUIRED; entries marked COMPLETE drop out.
     */
    private Map<JucoVersionUpdateProcess, JucoVersionUpdateProcessStatus> loadRequiredProcesses() {
      return Maps
          .filterValues(_jucoVersionDAO.getProcessesForVersion(_versionToProcess),
              Predicates.equalTo(JucoVersionUpdateProcessStatus.REQUIRED));
    }

    private void handleProcess(final JucoVersionUpdateProcess process) {
      LOG.info("Check preconditions for juco version update process {}", process);
      // Null when the database lists a process type for which no processor was registered.
      final JucoServerVersionUpdateProcessor updateProcessor = _processorsByType.get(process);
      if (updateProcessor != null) {
        // When preconditions are not met, nothing is recorded; the process stays REQUIRED and is
        // checked again on the next scheduled run.
        if (updateProcessor.preconditionsMet()) {
          LOG.info("Start juco version update process {}", process);
          updateProcessor.process();

          // The COMPLETE status is written only after process() returns normally; an exception
          // skips it and reaches the handler in run().
          _jucoVersionDAO
              .updateProcessStatus(_versionToProcess, process,
                  JucoVersionUpdateProcessStatus.COMPLETE);
          // Clears a failure recorded by an earlier run once the process succeeds.
          _failedUpdateProcesses.remove(process);
          LOG.info("Juco version update process {} successfully triggered", process);
        }
      } else {
        LOG.error("No update processor registered for juco version update process {}. Update process cannot be processed.",
            process);
      }
    }

  }

  /**
   * Gives update behaviours information about the cluster and about earlier executions, using two
   * maps loaded once in the constructor, so each instance reflects the DAO at the moment it was
   * created.
   */
  private final class UpdateProcessInformationProviderImpl
      implements UpdateBehaviour.UpdateProcessInformationProvider {
    private final ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion> _latestCompletedProcessesVersionsOnAnyHost;
    private final ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion> _latestCompletedProcessesVersionsOnCurrentHost;

    private UpdateProcessInformationProviderImpl() {
      // A null host asks for completed versions on any host; _hostname restricts the second map to
      // this machine.
      _latestCompletedProcessesVersionsOnAnyHost = _jucoVersionDAO.getLatestCompletedProcessesVersions(null);
      _latestCompletedProcessesVersionsOnCurrentHost = _jucoVersionDAO.getLatestCompletedProcessesVersions(_hostname);
    }

    @Override
    public ClusterPosition getClusterPosition() {
      return _clusterConfiguration.getClusterPosition();
    }

    @Override
    public Optional<DBJucoVersionUpdateProcess> getLastExecutionOnAnyHost(final JucoVersionUpdateProcess process) {
      // Absent when no completed version is recorded for the process on any host; otherwise it
      // picks the first entry in that version's processes whose type is the same enum constant.
      return Optional.fromNullable(_latestCompletedProcessesVersionsOnAnyHost.get(process))
              .transform(v -> FluentIterable.from(v.getProcesses()).firstMatch(
                      p -> p.getProcess() == process)
                      .orNull());
    }

    @Override
    public Optional<DBJucoVersionUpdateProcess> getLastExecutionOnCurrentHost(final JucoVersionUpdateProcess process) {
      // The same lookup as the any-host variant, but against the versions completed on this host
      // only.
      return Optional.fromNullable(_latestCompletedProcessesVersionsOnCurrentHost.get(process))
              .transform(v -> FluentIterable.from(v.getProcesses()).firstMatch(
                      p -> p.getProcess() == process)
                      .orNull());
    }
  }


}
