/*
 * Records, per host, which application version is running, and runs the one-time update processes
 * that a new version needs in the background. Processors are put into a map keyed by the process
 * type they report. getVersionToProcess compares the version stored for this hostname with the
 * configured version and, on a change, stores a new version row whose process set is every
 * registered processor whose UpdateBehaviour applies, each marked REQUIRED. checkJucoVersionUpdate
 * then queues StartUpdateProcessesRunnable on the scheduler; each pass runs every REQUIRED process
 * whose preconditions hold, marks it COMPLETE and reschedules itself until none remain, then sets
 * the finished flag. Processors must be registered before checkJucoVersionUpdate, because the
 * process set for a new version is built only from the processors in the map at that moment.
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

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class JucoServerVersionServiceImpl implements JucoServerVersionService {

  private static final Logger LOG = LoggerFactory.getLogger(JucoServerVersionServiceImpl.class);

  /**
   * Written by register during bean setup and read by the scheduler thread, so it is a concurrent
   * map; a second processor reporting the same type replaces the first.
   */
  private final ConcurrentMap<JucoVersionUpdateProcess, JucoServerVersionUpdateProcessor> _processorsByType = new ConcurrentHashMap<>();

  private final JucoVersionDAO _jucoVersionDAO;

  /**
   * Configured version string; it is compared with the stored version and becomes the version
   * string of any new row.
   */
  private final String _currentVersion;

  /**
   * Runs the first update pass and all retry passes; the production constructor gives it one
   * thread, so passes never overlap.
   */
  private final ScheduledExecutorService _executorService;

  /**
   * Versions are stored and looked up under this name, so each host keeps its own version history.
   */
  private final String _hostname;

  /**
   * Goes from false to true once a pass finds no REQUIRED process left; nothing resets it.
   */
  private final AtomicBoolean _updateProcessesFinished = new AtomicBoolean(false);

  private final ClusterConfiguration _clusterConfiguration;

  @Autowired
  public JucoServerVersionServiceImpl(final JucoVersionDAO jucoVersionDAO, final ClusterConfiguration clusterConfiguration,
      @Value("${justconnect.version}") final String currentVersion) throws UnknownHostException {
    // Resolves the local host name at construction; an UnknownHostException propagates, so the
    // bean is not created. Scheduler threads are named with a counter, e.g.
    // JucoServerVersionServiceImpl-0.
    this(jucoVersionDAO, clusterConfiguration, currentVersion, InetAddress.getLocalHost().getHostName(),
        Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setNameFormat("JucoServerVersionServiceImpl-%d").build()));
  }

  /**
   * Lets tests supply the hostname and the executor, for example one that runs tasks directly.
   */
  @VisibleForTesting
  JucoServerVersionServiceImpl(final JucoVersionDAO jucoVersionDAO, final ClusterConfiguration clusterConfiguration, final String currentVersion,
      final String hostname, final ScheduledExecutorService executorService) {
    _clusterConfiguration = clusterConfiguration;
    _currentVersion = currentVersion;
    _jucoVersionDAO = jucoVersionDAO;
    _hostname = hostname;
    _executorService = executorService;

  }

  @PreDestroy
  void onDestroy() {
    // Stops the scheduler when the bean is destroyed, waiting up to one minute in total for a
    // running pass to end.
    MoreExecutors.shutdownAndAwaitTermination(_executorService, 1, TimeUnit.MINUTES);
  }

  /** Register update processors */
  @Override
  public void register(final JucoServerVersionUpdateProcessor jucoVersionUpdateProcessor) {
    _processorsByType.put(jucoVersionUpdateProcessor.getProcessType(), jucoVersionUpdateProcessor);
  }

  @Nonnull
  private ImmutableSet<DBJucoVersionUpdateProcess> getProcesses(final String newVersionString) {

    // Each filter call builds a new UpdateProcessInformationProviderImpl, so the DAO is queried
    // twice for every registered processor. Kept processors become REQUIRED entries carrying their
    // processor version; with no registered processors the set is empty and a new version row gets
    // no processes.
    return FluentIterable //
        .from(_processorsByType.values()) //
        .filter(processor -> processor.getUpdateBehaviour().applyForNewVersion(newVersionString, new UpdateProcessInformationProviderImpl())) //
        .transform(processor -> new DBJucoVersionUpdateProcess(processor.getProcessType(), JucoVersionUpdateProcessStatus.REQUIRED,
            processor.getProcessorVersion())) //
        .toSet();
  }

  @Override
  public void checkJucoVersionUpdate() {

    // Resolved on the calling thread, so any new version row is inserted before the runnable is
    // queued; the update work itself runs later, after this method returns.
    final JucoVersionId versionToProcess = getVersionToProcess();

    _executorService.execute(new StartUpdateProcessesRunnable(versionToProcess));
  }

  @Nonnull
  @VisibleForTesting
  JucoVersionId getVersionToProcess() {
    // Null when nothing has been stored yet for this hostname.
    final JucoVersion lastJucoVersion = toJucoVersion(_jucoVersionDAO.getJucoVersion(_hostname));

    // On an unchanged version, the existing row's id is reused, so a restart resumes whatever
    // processes that row still has as REQUIRED instead of creating new ones.
    if (lastJucoVersion != null && lastJucoVersion.isEqualTo(_currentVersion)) {
      LOG.info("No juco version change found. Current version is {}", _currentVersion);

      return lastJucoVersion.getId();
    }

    // Reached both on a real version change and on the first start of a host, which logs the
    // previous version as unknown.
    LOG.info("Juco version update found: {} -> {}", lastJucoVersion != null ? lastJucoVersion.getVersionString() : "unknown", _currentVersion);
    return createNewVersion(_currentVersion);
  }

  /** add a new version to the database */
  @Nonnull
  private JucoVersionId createNewVersion(final String newVersionString) {
    // The row is keyed by hostname and creation time; its id is read only after insertVersion has
    // run.
    final DBJucoVersion result = new DBJucoVersion();
    result.setVersion(newVersionString);
    result.setHostname(_hostname);
    result.setCreateAt(new Date());
    result.setProcesses(getProcesses(newVersionString));
    _jucoVersionDAO.insertVersion(result);
    return result.getId();
  }

  @CheckForNull
  private static JucoVersion toJucoVersion(@Nullable final DBJucoVersion dbVersion) {
    return dbVersion != null ? new JucoVersion(dbVersion.getId(), dbVersion.getVersion()) : null;
  }

  @Override
  public String getCurrentVersion() {
    return _currentVersion;
  }

  @Override
  public boolean isUpdateProcessCompleted(final JucoVersionUpdateProcess process) {
    // A null hostname asks for completions on any host, so this is true once the process has
    // completed for some version on any host.
    return _jucoVersionDAO.getLatestCompletedProcessesVersions(null).containsKey(process);
  }

  @Override
  public boolean hasPreviousVersionBelow(final String version) {

    // Scans stored version strings from all hosts and stops at the first one that compares lower;
    // with no stored versions the result is false.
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

  /** Tries to apply all required update processes. */
  @ParametersAreNonnullByDefault
  private class StartUpdateProcessesRunnable implements Runnable {

    /** After this time an update process is checked if executed successfully . */
    private static final int RETRY_INTERVAL_IN_SECONDS = 30;

    /**
     * Version row whose process statuses are read at each pass and updated as processes complete.
     */
    private final JucoVersionId _versionToProcess;

    public StartUpdateProcessesRunnable(final JucoVersionId versionId) {
      _versionToProcess = versionId;

    }

    @Override
    public void run() {
      LOG.info("Start to check update processes.");
      // Iterates a fresh read of the REQUIRED processes; an exception from one process is logged
      // and the remaining processes still run in the same pass.
      for (final JucoVersionUpdateProcess process : loadRequiredProcesses().keySet()) {
        try {
          handleProcess(process);
        } catch (final RuntimeException exception) {
          LOG.error("Got Exception during handle juco version update process " + process.name(), exception);
        }
      }
      // Re-reads the statuses after the pass: anything still REQUIRED (preconditions unmet,
      // process threw, or no processor registered for it) schedules another full pass in 30
      // seconds. A process with no registered processor stays REQUIRED, so passes keep being
      // scheduled.
      if (!loadRequiredProcesses().isEmpty()) {
        _executorService.schedule(this, RETRY_INTERVAL_IN_SECONDS, TimeUnit.SECONDS);
      } else {
        _updateProcessesFinished.getAndSet(true);
        LOG.info("All required update processes triggered.");
      }
    }

    @Nonnull
    private Map<JucoVersionUpdateProcess, JucoVersionUpdateProcessStatus> loadRequiredProcesses() {

      // Keeps only REQUIRED entries, so processes already COMPLETE are skipped on every later
      // pass.
      return Maps.filterValues(_jucoVersionDAO.getProcessesForVersion(_versionToProcess), Predicates.equalTo(JucoVersionUpdateProcessStatus.REQUIRED));
    }

    private void handleProcess(final JucoVersionUpdateProcess process) {
      LOG.info("Check preconditions for juco version update process {}", process);
      final JucoServerVersionUpdateProcessor updateProcessor = _processorsByType.get(process);
      if (updateProcessor != null) {

        // When preconditions are not met nothing is written; the process stays REQUIRED and is
        // checked again on the next pass.
        if (updateProcessor.preconditionsMet()) {
          LOG.info("Start juco version update process {}", process);

          updateProcessor.process();
          // The status becomes COMPLETE only after process() returns normally; if process()
          // throws, the status is unchanged and the whole process runs again on the next pass,
          // even after partial work.
          _jucoVersionDAO.updateProcessStatus(_versionToProcess, process, JucoVersionUpdateProcessStatus.COMPLETE);
          LOG.info("Juco version update process {} successfully triggered", process);
        }

      } else {
        LOG.error("No update processor registered for juco version update process {}. Update process cannot be processed.", process);
      }
    }
  }

  /**
   * Gives an UpdateBehaviour the cluster position and the latest completed run of each process,
   * both on any host and on this host. Both maps are loaded once in the constructor, so each
   * instance answers from a single snapshot.
   */
  @ParametersAreNonnullByDefault
  private final class UpdateProcessInformationProviderImpl implements UpdateBehaviour.UpdateProcessInformationProvider {
    private final ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion> _latestCompletedProcessesVersionsOnAnyHost;
    private final ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion> _latestCompletedProcessesVersionsOnCurrentHost;

    private UpdateProcessInformationProviderImpl() {
      _latestCompletedProcessesVersionsOnAnyHost = _jucoVersionDAO.getLatestCompletedProcessesVersions(null);
      _latestCompletedProcessesVersionsOnCurrentHost = _jucoVersionDAO.getLatestCompletedProcessesVersions(_hostname);
    }

    @Override
    public ClusterPosition getClusterPosition() {
      return _clusterConfiguration.getClusterPosition();
    }

    @Override
    public Optional<DBJucoVersionUpdateProcess> getLastExecutionOnAnyHost(final JucoVersionUpdateProcess process) {

      // Finds the latest version row that completed this process, on any host, and returns that
      // row's entry for the same process, which includes the processor version it ran with. The
      // result is absent when no version has completed the process.
      return Optional.fromNullable(_latestCompletedProcessesVersionsOnAnyHost.get(process)).transform(
          v -> FluentIterable.from(v.getProcesses()).firstMatch(p -> p.getProcess() == process).orNull());
    }

    @Override
    public Optional<DBJucoVersionUpdateProcess> getLastExecutionOnCurrentHost(final JucoVersionUpdateProcess process) {
      // Same lookup as on any host, but limited to versions stored under this hostname.
      return Optional.fromNullable(_latestCompletedProcessesVersionsOnCurrentHost.get(process)).transform(
          v -> FluentIterable.from(v.getProcesses()).firstMatch(p -> p.getProcess() == process).orNull());
    }
  }
}
