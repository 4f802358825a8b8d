/*
 * Holds the offset and limit for fetching one page of entity members. Both are stored exactly as
 * given, with no range check, so zero or negative values pass straight through to whatever reads
 * them.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

public class EntityMemberPagerParams implements Serializable {

  private static final long serialVersionUID = 1L;

  private int _offset;
  private int _limit;

  @Deprecated
  public EntityMemberPagerParams() {}

  public EntityMemberPagerParams(int offset, int limit) {
    _offset = offset;
    _limit = limit;
  }

  public int getOffset() {
    return _offset;
  }

  public int getLimit() {
    return _limit;
  }

  /**
   * @return nicely formatted string of bean with all fields;
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("offset", _offset)
        .add("limit", _limit)
        .toString();
  }

}
