/*
 * One page of SCIM list results; map converts the items while keeping the paging figures
 * unchanged.
 */
package de.braretix.onx.scim.model;

import java.util.List;
import java.util.function.Function;

public record ScimPage<T>(
    List<T> items, int totalResults, int startIndex, int itemsPerPage) {

  public <R> ScimPage<R> map(final Function<? super T, R> mapper) {
    return new ScimPage<>(
        items.stream().map(mapper).toList(), totalResults, startIndex, itemsPerPage);
  }
}
