/*
 * Lets process queue callbacks that AbstractKafkaConsumer runs only after both commits succeed.
 */
package de.braretix.onx.kafka;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface KafkaConsumerContext
{
  void afterCommit(Runnable callback);
}
