/*
 * Polls Kafka topics on a background thread and hands each batch to a subclass's process method
 * inside a database transaction. Each poll first applies pause and commit-all requests set by
 * other threads and commits if the consumer has been idle for an hour. Kafka offsets are committed
 * inside the transaction and rewound if the transaction then fails. Callbacks queued through
 * KafkaConsumerContext run only after both commits succeed. Poll or process failures unsubscribe,
 * wait with doubling backoff and resubscribe.
 */
package de.braretix.onx.kafka;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.kafka.metrics.ConsumerMetrics;
import de.braretix.toolbox.concurrent.RepeatingThread;

import java.io.IOException;
import java.time.Duration;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.InterruptException;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;

/** Base class for all onX Kafka Consumers */
@ParametersAreNonnullByDefault
public abstract class AbstractKafkaConsumer<K, V>
{
  private static final Duration TIMEOUT = Duration.ofMillis(100);
  /**
   * Once this long has passed without a commit through commit(), poll commits the current
   * positions even if no records arrived.
   */
  private static final org.joda.time.Duration IDLE_COMMIT_INTERVAL = org.joda.time.Duration.standardHours(1);

  private static final long MAX_WAIT_ON_ERROR_MILLIS = TimeUnit.MINUTES.toMillis(5);
  private static final long WAIT_ON_ERROR_MILLIS_STEP = TimeUnit.SECONDS.toMillis(1);

  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  private static final DateTimeFormatter ISO_DATETIME_PARSER = ISODateTimeFormat.dateTimeParser().withOffsetParsed();

  private final Consumer<K, V> _consumer;
  /**
   * Consecutive failure counts that drive the backoff, kept apart for polling and processing and
   * reset after a success.
   */
  private final AtomicInteger _pollErrorCount = new AtomicInteger(0);
  private final AtomicInteger _processErrorCount = new AtomicInteger(0);
  /**
   * Other threads set these through pause, resume and commitAll, and the polling thread reads them
   * at the start of each poll; _commitAll is consumed once by getAndSet.
   */
  private final AtomicBoolean _paused = new AtomicBoolean(false);
  private final AtomicBoolean _commitAll = new AtomicBoolean(false);
  private final TransactionHelper _transactionHelper;
  private final ImmutableSet<String> _topics;
  private volatile DateTime _lastCommit = DateTime.now();
  private RepeatingThread _thread;

  public AbstractKafkaConsumer(
      @Nullable Consumer<K, V> consumer,
      TransactionHelper transactionHelper,
      String... topics)
  {
    this(consumer, transactionHelper, ImmutableSet.copyOf(topics));
  }

  public AbstractKafkaConsumer(
      @Nullable Consumer<K, V> consumer,
      TransactionHelper transactionHelper,
      ImmutableSet<String> topics)
  {
    _consumer = consumer;
    _transactionHelper = transactionHelper;
    _topics = topics;
  }

  protected void onException(Throwable e)
  {
    getLog().error("error during polling:", e);
  }

  @PostConstruct
  public void start()
  {
    // A second start call throws, so each instance has at most one polling thread.
    if (_thread != null)
    {
      throw new IllegalStateException("thread is already started");
    }

    // The consumer is nullable; without one the consumer only logs a warning and never polls.
    if (_consumer == null)
    {
      getLog().warn("not starting thread {} because consumer is not configured", getName());
      return;
    }

    subscribe();

    // The thread runs poll as its task, routes exceptions to onException and on finish calls
    // wakeup, which aborts a blocking consumer poll.
    _thread = //
        new RepeatingThread(getName(), this::poll)
            .onException(this::onException)
            .onFinish(_consumer::wakeup);
  }

  public void commitAll()
  {
    _commitAll.set(true);
  }

  public void pause()
  {
    _paused.set(true);
  }

  public void resume()
  {
    _paused.set(false);
  }

  @Nonnull
  private String getName()
  {
    return "KafkaConsumer-" + getClass().getSimpleName();
  }

  /**
   * Used by spring on shutdown
   */
  @PreDestroy
  public void destroy()
  {
    if (_thread != null)
    {
      getLog().info("shutting down thread {}", getName());
      _thread.cancel();
    }
  }

  @Nonnull
  public ConsumerMetrics getMetrics()
  {
    return new ConsumerMetrics(_consumer.metrics());
  }

  @VisibleForTesting
  public final void poll()
  {
    // The pause state is reapplied to the current assignment on every poll; paused partitions
    // return no records, but the consumer keeps polling.
    final Set<TopicPartition> partitions = _consumer.assignment();
    if (_paused.get())
    {
      _consumer.pause(partitions);
    }
    else
    {
      _consumer.resume(partitions);
    }
    // seekToEnd only takes effect on the next poll, so this poll moves the positions to the end
    // and its records are discarded; commitSync then stores those positions, which skips
    // everything not yet consumed.
    if (_commitAll.getAndSet(false))
    {
      _consumer.seekToEnd(partitions);
      _consumer.poll(TIMEOUT);
      _consumer.commitSync();
    }

    // Example: if the last commit was at 10:00, the first poll after 11:00 commits even with no
    // new records.
    if (_lastCommit.plus(IDLE_COMMIT_INTERVAL).isBeforeNow())
    {
      getLog().debug("Idle commit for {}", _topics);
      commit();
    }

    final ConsumerRecords<K, V> records = pollConsumer();
    processRecords(records);
  }

  private void processRecords(ConsumerRecords<K, V> records)
  {
    if (records.isEmpty())
    {
      return;
    }

    final Queue<Runnable> afterCommit = new LinkedList<>();
    // A one-element array lets the transaction lambda record that the Kafka commit happened,
    // because a lambda cannot assign a local variable.
    final boolean[] kafkaCommitted = { false };

    boolean databaseCommitted = false;
    try
    {
      try
      {
        _transactionHelper.doInTransactionWithoutResult((TransactionHelper.NoResultTransactionCallback)status -> {
          process(records, r -> afterCommit.add(Preconditions.checkNotNull(r)));
          // Offsets are committed only after process returns and before the database transaction
          // ends; an exception from process skips this commit.
          commit();
          kafkaCommitted[0] = true;
        });

        databaseCommitted = true;
      }
      finally
      {
        // The Kafka commit went through but the transaction did not complete, so offsets are
        // rewound so that the batch is read again.
        if (!databaseCommitted && kafkaCommitted[0])
        {
          revertCommit(records);
        }
      }

      _processErrorCount.set(0);
    }
    catch (final RuntimeException e)
    {
      handleException("Could not process events", e, _processErrorCount);
    }

    // If processing or either commit failed, the queued callbacks are dropped.
    if (databaseCommitted && kafkaCommitted[0])
    {
      runQueue(afterCommit);
    }
  }

  private void subscribe()
  {
    _consumer.subscribe(_topics);
  }

  /**
   * Commits the offset of the first record in the batch for each partition. Example: records at
   * offsets 40 to 49 commit 40, so once handleException resubscribes, fetching restarts at 40. A
   * failing commit here is only logged.
   */
  private void revertCommit(ConsumerRecords<K, V> records)
  {
    final ImmutableMap.Builder<TopicPartition, OffsetAndMetadata> offsetsBuilder = ImmutableMap.builder();
    records
        .partitions()
        .forEach(tp -> //
    records//
        .records(tp)
        .stream()
        .findFirst()
        .ifPresent(r -> offsetsBuilder.put(tp, new OffsetAndMetadata(r.offset()))));
    final ImmutableMap<TopicPartition, OffsetAndMetadata> offsets = offsetsBuilder.build();

    try
    {
      _consumer.commitSync(offsets);
    }
    catch (final RuntimeException e)
    {
      getLog().error("unable to revert offsets" + offsets, e);
    }
  }

  /**
   * It returns empty records if Kafka are unavailable, every exception is logged.
   */
  @Nonnull
  private ConsumerRecords<K, V> pollConsumer()
  {
    try
    {
      final ConsumerRecords<K, V> polled = _consumer.poll(TIMEOUT);
      _pollErrorCount.set(0);
      return polled;
    }
    catch (final InterruptException interrupt)
    {
      getLog().warn("Received interrupt exception. This is expected when stopping the service.");
      return ConsumerRecords.empty();
    }
    catch (RuntimeException e)
    {
      handleException("Could not poll kafka", e, _pollErrorCount);
      return ConsumerRecords.empty();
    }
  }

  /**
   * Logs, unsubscribes, sleeps according to the incremented counter and then resubscribes, so the
   * consumer resumes from the group's committed offsets. An interrupt ends the sleep early and
   * restores the interrupt flag.
   */
  private void handleException(String msg, Throwable throwable, AtomicInteger errorCounter)
  {
    getLog().error(msg, throwable);
    _consumer.unsubscribe();
    try
    {
      Thread.sleep(sleepTime(errorCounter.incrementAndGet()));
    }
    catch (InterruptedException e1)
    {
      Thread.currentThread().interrupt();
    }

    subscribe();
  }

  /**
   * Doubles from one second for each further error and returns the cap once it is exceeded.
   * Example: a count of 3 gives 4000 ms and 9 gives 256000 ms; 10 would give 512000, which is
   * above 300000, so it returns 300000.
   */
  private static long sleepTime(int errorCount)
  {
    long current = WAIT_ON_ERROR_MILLIS_STEP;
    for (int i = 1; i < errorCount; i++)
    {
      current += current;
      if (current > MAX_WAIT_ON_ERROR_MILLIS)
      {
        return MAX_WAIT_ON_ERROR_MILLIS;
      }
    }
    return current;
  }

  /**
   * Runs the callbacks in queue order; a failing callback is logged and the rest still run.
   */
  private void runQueue(Queue<Runnable> queue)
  {
    while (!queue.isEmpty())
    {
      final Runnable callback = queue.remove();

      try
      {
        callback.run();
      }
      catch (RuntimeException e)
      {
        getLog().error("Could not process after commit callback", e);
      }
    }
  }

  /**
   * The timestamp is set before commitSync, so even a failing commit resets the idle timer.
   */
  private void commit()
  {
    _lastCommit = DateTime.now();
    _consumer.commitSync();
  }

  @Nonnull
  protected abstract Logger getLog();

  protected abstract void process(ConsumerRecords<K, V> records, KafkaConsumerContext context);

  /**
   * Logs the input and returns null instead of throwing when the text is not valid JSON.
   */
  @CheckForNull
  protected JsonNode parseJson(String json)
  {
    try
    {
      return OBJECT_MAPPER.readTree(json);
    }
    catch (IOException e)
    {
      getLog().error("Could not parse JSON: " + json, e);
      return null;
    }
  }

  /**
   * A null key returns the node itself; a key absent from an object yields null from JsonNode.get.
   */
  @CheckForNull
  protected static JsonNode getNode(@Nullable final JsonNode json, @Nullable final String key)
  {
    if (json == null)
    {
      return null;
    }
    return key != null ? json.get(key) : json;
  }

  protected static boolean parseBoolean(
      @Nullable final JsonNode json,
      @Nullable final String key,
      final boolean defaultValue)
  {
    JsonNode node = getNode(json, key);
    return node != null ? node.asBoolean(defaultValue) : defaultValue;
  }

  @Nonnull
  protected static Optional<Boolean> parseBoolean(@Nullable final JsonNode json, @Nullable final String key)
  {
    JsonNode node = getNode(json, key);
    if (node == null)
    {
      return Optional.absent();
    }
    return Optional.of(node.asBoolean());
  }

  protected static long parseLong(
      @Nullable final JsonNode json,
      @Nullable final String key,
      final long defaultValue)
  {
    JsonNode node = getNode(json, key);
    return node != null ? node.asLong(defaultValue) : defaultValue;
  }

  protected static int parseInt(@Nullable final JsonNode json, @Nullable final String key, final int defaultValue)
  {
    JsonNode node = getNode(json, key);
    return node != null ? node.asInt(defaultValue) : defaultValue;
  }

  @Nonnull
  protected static Optional<String> parseString(@Nullable final JsonNode json, @Nullable final String key)
  {
    JsonNode node = getNode(json, key);
    return node != null ? Optional.fromNullable(node.asText()) : Optional.absent();
  }

  @Nonnull
  protected static Optional<DriveChangePurpose> parseChangePurpose(
      @Nullable final JsonNode json,
      @Nullable final String key)
  {
    return parseString(json, key).transform(DriveChangePurpose::new);
  }

  @Nonnull
  protected static Optional<DateTime> parseDate(@Nullable final JsonNode json, @Nullable final String key)
  {
    // withOffsetParsed keeps the offset written in the text; invalid text makes the parser throw
    // IllegalArgumentException.
    return parseString(json, key).transform(ISO_DATETIME_PARSER::parseDateTime);
  }

  @Nonnull
  protected static java.util.Optional<PersonId> parsePerson(
      final JsonNode parsedJson,
      final String key)
  {
    return parseString(parsedJson, key).toJavaUtil().map(PersonId::parse);
  }
}
