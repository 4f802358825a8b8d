package de.braretix.onx.notifications.business;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.notificationclient.NotificationKafkaProducer;
import de.braretix.notificationclient.NotificationProducer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ParametersAreNonnullByDefault
public class NotificationConfig {

  /**
   * Idle threads stop after this long. Core threads are allowed to time out too, so an idle pool
   * ends up holding none.
   */
  private static final long THREADPOOL_KEEP_ALIVE_TIME_MINUTES = 10;

  @Nonnull
  @Bean
  public NotificationProducer notificationProducer(KafkaCleaningProducer<String, String> kafkaProducer) {
    // Notifications are published through the injected Kafka producer.
    return new NotificationKafkaProducer(kafkaProducer);
  }

  /**
   * The explicit bean name lets injection points pick this pool by qualifier when other
   * ExecutorService beans exist.
   */
  @Nonnull
  @Bean(name = "notificationDispatcherThreadPool")
  public ExecutorService notificationDispatcherThreadPool(
          @Value("${toro.notificationDispatcher.maxThreads:5}")
                  int maxThreads
  ) {
    // Core threads time out, so the pool can shrink to no threads when idle. The queue is unbounded,
    // so tasks are queued rather than rejected.
    ThreadPoolExecutor executor = new ThreadPoolExecutor(
            maxThreads, maxThreads,
            THREADPOOL_KEEP_ALIVE_TIME_MINUTES, TimeUnit.MINUTES,
            new LinkedBlockingQueue<>());
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }
}
