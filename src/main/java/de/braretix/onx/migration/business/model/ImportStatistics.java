/*
 * Collects counters and error records for an import run and renders them as a log message or an
 * ImportResult. The counters are AtomicIntegers, so increments need no locking. Only the error
 * builder is guarded, by synchronized methods on this object. Results of separate runs are
 * combined with merge, which sums the counters, concatenates the errors and widens the time span
 * into a new instance. The end time stays null until it is passed to the constructor, setEndTime
 * or getStatMessageAtEndTime.
 */
package de.braretix.onx.migration.business.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.migration.shared.model.ImportResult;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class ImportStatistics {

  /**
   * Stored in place of a null identifier, because the Guava multimap builder rejects null values.
   */
  private static final String UNIDENTIFIED = "unidentified";
  private final DateTime _startTime;

  /**
   * Categories under which failed or skipped entries are recorded in the error multimap.
   */
  public static enum ImportErrorType {
    MISSING_EXTERNAL_ID,
    MISSING_EMAIL,
    MISSING_FIRSTNAME,
    MISSING_LASTNAME,
    INVALID_INTERNAL_ID,
    EXCEPTION,
    DELETED_IN_JUST,
    INVALID_TENANT_ID
  }

  /**
   * Per-entry counters, shown on the summary line as processed, inserted, updated, skipped and
   * failed.
   */
  private final AtomicInteger _processedCount = new AtomicInteger();
  private final AtomicInteger _insertCount = new AtomicInteger();
  private final AtomicInteger _updateCount = new AtomicInteger();
  private final AtomicInteger _failedCount = new AtomicInteger();
  private final AtomicInteger _skippedCount = new AtomicInteger();
  /**
   * Import-level counters, reported on their own line as successful, skipped and failed imports,
   * separate from the per-entry counts.
   */
  private final AtomicInteger _successfulImports = new AtomicInteger();
  private final AtomicInteger _failedImports = new AtomicInteger();
  private final AtomicInteger _skippedImports = new AtomicInteger();
  /**
   * Keeps errors in insertion order per type. It is only touched inside synchronized methods.
   */
  private final ImmutableListMultimap.Builder<ImportErrorType, String> _errors = ImmutableListMultimap.builder();
  /**
   * Null means no end is known yet; getStatMessage then omits the timing part.
   */
  private DateTime _endTime;

  /**
   * The end time is left null here.
   */
  public ImportStatistics(DateTime startTime) {
    _startTime = startTime;
  }

  public ImportStatistics(DateTime startTime, DateTime endTime) {
    _startTime = startTime;
    _endTime = endTime;
  }

  /**
   * Used only by merge. It presets every counter and copies the given errors into this instance's
   * own builder.
   */
  private ImportStatistics(DateTime startTime, @Nullable DateTime endTime,
                           int processed, int inserted, int updated, int failed, int skipped,
                           ImmutableListMultimap<ImportErrorType, String> errors,
                           int successfulImports, int failedImports, int skippedImports) {
    _startTime = startTime;
    _endTime = endTime;
    _processedCount.set(processed);
    _insertCount.set(inserted);
    _updateCount.set(updated);
    _failedCount.set(failed);
    _skippedCount.set(skipped);
    _errors.putAll(errors);
    _successfulImports.set(successfulImports);
    _failedImports.set(failedImports);
    _skippedImports.set(skippedImports);
  }

  /**
   * Any delta is added as given, including zero or negative values.
   */
  public void incProcessed(int delta) {
    _processedCount.addAndGet(delta);
  }

  public void incInserted() {
    _insertCount.incrementAndGet();
  }

  public void incInserted(int delta) {
    _insertCount.addAndGet(delta);
  }

  public void incUpdated() {
    _updateCount.incrementAndGet();
  }

  public void incUpdated(int delta) {
    _updateCount.addAndGet(delta);
  }

  /**
   * Counts one failure and records the identifier under its type, with a null identifier stored as
   * "unidentified". The method is synchronized because the builder is shared with getErrors.
   */
  public synchronized void incFailed(ImportErrorType type, @Nullable String identifier) {
    incFailed();
    _errors.put(type, identifier == null ? UNIDENTIFIED : identifier);
  }

  /**
   * Counts a failure without recording an error, so the failed count can exceed the number of
   * error entries.
   */
  public void incFailed() {
    _failedCount.incrementAndGet();
  }

  public void incSkipped() {
    _skippedCount.incrementAndGet();
  }

  public void incSkipped(int delta) {
    _skippedCount.addAndGet(delta);
  }

  /**
   * Works like the typed incFailed but counts a skip. Its entry goes into the same multimap, so
   * the errors hold both failures and skips.
   */
  public synchronized void incSkipped(ImportErrorType type, @Nullable String identifier) {
    incSkipped();
    _errors.put(type, identifier == null ? UNIDENTIFIED : identifier);
  }

  public void incSuccessfulImports() {
    _successfulImports.incrementAndGet();
  }

  public void incSuccessfulImports(int successful) {
    _successfulImports.addAndGet(successful);
  }

  public void incFailedImports() {
    _failedImports.incrementAndGet();
  }

  public void incFailedImports(int delta) {
    _failedImports.addAndGet(delta);
  }

  public void incSkippedImports() {
    _skippedImports.incrementAndGet();
  }

  @Nonnull
  public DateTime getStartTime() {
    return _startTime;
  }

  public int getProcessedCount() {
    return _processedCount.get();
  }

  public int getInsertCount() {
    return _insertCount.get();
  }

  public int getUpdateCount() {
    return _updateCount.get();
  }

  public int getFailedCount() {
    return _failedCount.get();
  }

  public int getSkippedCount() {
    return _skippedCount.get();
  }

  /**
   * Builds a new immutable multimap on each call. The snapshot does not change when errors are
   * added later.
   */
  @Nonnull
  public synchronized ImmutableListMultimap<ImportErrorType, String> getErrors() {
    return _errors.build();
  }

  public int getSuccessfulImports() {
    return _successfulImports.get();
  }

  public int getFailedImports() {
    return _failedImports.get();
  }

  public int getSkippedImports() {
    return _skippedImports.get();
  }

  public void setEndTime(@Nullable DateTime endTime) {
    _endTime = endTime;
  }

  @CheckForNull
  public DateTime getEndTime() {
    return _endTime;
  }

  /**
   * Stores endTime as a side effect, so later calls to getEndTime, toImportResult and merge see it
   * too.
   */
  @Nonnull
  public String getStatMessageAtEndTime(DateTime endTime) {
    _endTime = endTime;
    return getStatMessage();
  }

  @SuppressWarnings("null")
  @Nonnull
  public String getStatMessage() {
    // Builds three lines: a finish line with optional timing, the import counts and the per-entry
    // summary. Example: a start at millis 1000 and an end at 4500 give "within 3500 milliseconds".
    StringBuffer message = new StringBuffer();
    message.append("* Finished import");
    if (_endTime != null) {
      message.append(" at " + _endTime.toString()
              + " (within "
              + (_endTime.getMillis() - getStartTime().getMillis())
              + " milliseconds).");
    }
    message.append(System.lineSeparator())
            .append(getSuccessfulImports())
            .append(" successful and ")
            .append(getSkippedImports())
            .append(" skipped and ")
            .append(getFailedImports())
            .append(" failed imports.")
            .append(System.lineSeparator())
            .append("===> Summary: ")
            .append(getProcessedCount())
            .append(" entries processed ( ")
            .append(getInsertCount())
            .append(" inserted | ")
            .append(getUpdateCount())
            .append(" updated | ")
            .append(getSkippedCount())
            .append(" skipped | ")
            .append(getFailedCount())
            .append(" failed )");
    return message.toString();
  }

  @Nonnull
  public ImportResult toImportResult() {
    // Both times are converted through java.util.Date; a null end time stays null in the result.
    return new ImportResult(getProcessedCount(),
            getInsertCount(),
            getUpdateCount(),
            getFailedCount(),
            getSkippedCount(),
            new DateWithoutTimezone(getStartTime().toDate()),
            _endTime == null ? null : new DateWithoutTimezone(_endTime.toDate()),
            getSuccessfulImports(),
            getFailedImports());
  }

  @Nonnull
  private DateTime mergeEndTime(DateTime otherEndTime) {
    // Example: an own end of 10:30 and another of 10:20 give 10:30. With no own end, the result is
    // 10:20. Equal times resolve to otherEndTime.
    return _endTime == null ?
            // if there's no own endTime: other endTime wins
            otherEndTime :
            // otherwise: take whatever is the later one. We want the longest runtime.
            (_endTime.isAfter(otherEndTime) ? _endTime : otherEndTime);
  }

  @Nonnull
  public ImportStatistics merge(@Nullable ImportStatistics otherStatistics) {
    // Returns this same instance rather than a copy, so later increments on the result change this
    // object.
    if (otherStatistics == null) {
      return this;
    }

    DateTime otherStartTime = otherStatistics.getStartTime();
    DateTime otherEndTime = otherStatistics.getEndTime();

    // The earlier start wins, and equal times take otherStartTime. Example: 10:00 and 10:05 give
    // 10:00.
    DateTime mergedStartTime = _startTime.isBefore(otherStartTime) ? _startTime : otherStartTime;

    // If the other side has no end time, this object's end time is kept, and it may itself be
    // null.
    DateTime mergedEndTime = otherEndTime == null ? _endTime : mergeEndTime(otherEndTime);

    // Counters are summed field by field. Both inputs are only read, and the result is a new
    // object.
    int processed = getProcessedCount() + otherStatistics.getProcessedCount();
    int inserted = getInsertCount() + otherStatistics.getInsertCount();
    int updated = getUpdateCount() + otherStatistics.getUpdateCount();
    int skipped = getSkippedCount() + otherStatistics.getSkippedCount();
    int failed = getFailedCount() + otherStatistics.getFailedCount();
    int successfulImports = getSuccessfulImports() + otherStatistics.getSuccessfulImports();
    int failedImports = getFailedImports() + otherStatistics.getFailedImports();
    int skippedImports = getSkippedImports() + otherStatistics.getSkippedImports();

    // Both error lists are copied into a new builder, so neither input's errors change.
    ImmutableListMultimap<ImportErrorType, String> errors = ImmutableListMultimap.<ImportErrorType, String>builder()
            .putAll(getErrors()).putAll(otherStatistics.getErrors()).build();

    return new ImportStatistics(mergedStartTime, mergedEndTime,
            processed, inserted, updated, failed, skipped,
            errors, successfulImports, failedImports, skippedImports);
  }

  @Override
  public String toString() {
    // Each counter is read separately, and the errors are read through the synchronized getErrors.
    return MoreObjects.toStringHelper(ImportStatistics.class)
            .add("insertCount", _insertCount.get())
            .add("updateCount", _updateCount.get())
            .add("skippedCount", _skippedCount.get())
            .add("failedCount", _failedCount.get())
            .add("processedCount", _processedCount.get())
            .add("successfulImports", _successfulImports.get())
            .add("skippedImports", _skippedImports.get())
            .add("failedImports", _failedImports.get())
            .add("errors", getErrors())
            .toString();
  }
}
