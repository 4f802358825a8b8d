/*
 * Wraps a UUID as a typed identifier for a poll answer, built either by Jackson from an "id" JSON
 * property through the constructor or freshly through random().
 */
package de.braretix.polls.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Under this annotation, constructor parameters are declared non-null, so callers should not pass
 * a null UUID.
 */
@ParametersAreNonnullByDefault
public class PollAnswerId extends AbstractUUIDBasedId {

   private static final long serialVersionUID = 1L;

   /**
    * Binds the JSON property "id" to the wrapped UUID.
    */
   public PollAnswerId(@JsonProperty("id") UUID id) {
      super(id);
   }

   @Nonnull
   public static PollAnswerId random() {
      // UUID.randomUUID gives a random version 4 UUID, so two calls almost never collide, though
      // this is not guaranteed.
      return new PollAnswerId(UUID.randomUUID());
   }
}
