package de.braretix.onx.util.server.quill;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * A Quill delta, i.e. a list of operations.
 */
public class Delta {

  /**
   * Maps the JSON key "ops"; stays null when the key is absent.
   */
  @SerializedName( "ops" )
  private List<Op> _ops;

  @CheckForNull
  public List<Op> getOps(){
    return _ops;
  }
}
