/*
 * Config-tree node for a JSON array, wrapping an ordered list of child nodes. A parser can create
 * an empty node with a position and append children through add; tests can build one from varargs.
 * Equality and hashing use only the list contents and ignore the position. toString prints the
 * elements in bracketed, comma-separated form.
 */
package de.braretix.onx.common.business.configfile.nodes;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import de.braretix.onx.common.business.configfile.AbstractConfJsonNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;
import de.braretix.onx.container.business.OptionType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A node representing a list of {@link ConfJsonNode}s. The list can also be thought of as a JSON
 * array.
 */
public class ListNode extends AbstractConfJsonNode implements Iterable<ConfJsonNode> {

  /**
   * The list is stored as given, not copied, so later changes by the caller, or through add, show
   * in this node and in its equals and hash results.
   */
  private final List<ConfJsonNode> _delegateList;

  public ListNode(@Nonnull final ConfFilePosition pos) {
    this(pos, new ArrayList<ConfJsonNode>());
  }

  public ListNode(@Nullable final ConfFilePosition pos, @Nonnull final List<ConfJsonNode> list) {
    super(pos);
    _delegateList = list;
  }

  @Override
  public Iterator<ConfJsonNode> iterator() {
    // Iteration follows list order, which for a parsed array is the order of the add calls.
    return _delegateList.iterator();
  }

  public void add(@Nonnull final ConfJsonNode e) {
    _delegateList.add(e);
  }

  @Nonnull
  public static <E> ListNode newListNode(@Nonnull final ConfJsonNode... args) {
    // Lists.newArrayList makes a fresh list, so the result still accepts add calls; the position
    // is null.
    return new ListNode(null, Lists.newArrayList(args));
  }

  @Override
  public ListNode assertList() throws OptionType.OptionTypeException {
    return this;
  }

  @Override
  public boolean equals(final Object obj) {
    return (this == obj)
        || ((obj != null) && (obj instanceof ListNode) && (Objects.equal(_delegateList,
                                                                         ((ListNode) obj)._delegateList)));
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_delegateList);
  }

  @Override
  public String toString() {
    final StringBuilder result = new StringBuilder();
    result.append("[");
    // Example: children true and 1 print as [true, 1]. String children add their own quotes, so a
    // single child a prints as ["a"].
    Joiner.on(", ").appendTo(result, _delegateList);
    result.append("]");
    return result.toString();
  }
}
