/*
 * Maps an optional JSON "attributes" entry through Gson and exposes it as an Optional.
 */
package de.braretix.onx.util.server.quill;

import com.google.gson.annotations.SerializedName;

import java.util.Optional;

import javax.annotation.Nonnull;

public class Op
{
  @SerializedName("attributes")
  private InsertAttributes _attributes;

  @Nonnull
  public Optional<InsertAttributes> getAttributes()
  {
    // A missing or null key leaves the field null, which yields an empty Optional.
    return Optional.ofNullable(_attributes);
  }
}
