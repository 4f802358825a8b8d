/*
 * Config-tree node for a JSON object, mapping string-key nodes to value nodes. The multimap keeps
 * insertion order and keeps duplicate keys rather than overwriting them, so get returns every
 * value given for a key, in order. No equals or hashCode override is declared in this class.
 */
package de.braretix.onx.common.business.configfile.nodes;

import com.google.common.base.Joiner;
import com.google.common.collect.LinkedListMultimap;

import de.braretix.onx.common.business.configfile.AbstractConfJsonNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;
import de.braretix.onx.container.business.OptionType;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A node representing a map of string keys to {@link ConfJsonNode}s. Each of these maps can also
 * be thought of as a JSON object mapping string keys to values.
 */
public class MapNode extends AbstractConfJsonNode {

  /**
   * LinkedListMultimap keeps all entries in insertion order across keys, not just within each key.
   */
  private final LinkedListMultimap<StringNode, ConfJsonNode> _delegateMap =
      LinkedListMultimap.create();

  public MapNode(@Nonnull final ConfFilePosition pos) {
    super(pos);
  }

  public void put(@Nonnull final StringNode key, @Nonnull final ConfJsonNode value) {
    _delegateMap.put(key, value);
  }

  @Nonnull
  public List<Map.Entry<StringNode, ConfJsonNode>> entryList() {
    // Example: after put a:1, b:2, a:3, the entries come back in that order and get(a) yields [1,
    // 3]. Keys match through StringNode.equals, that is, by string value regardless of position.
    return _delegateMap.entries();
  }

  @Nonnull
  public List<ConfJsonNode> get(@Nonnull final StringNode key) {
    return _delegateMap.get(key);
  }

  @Override
  public MapNode assertMap() throws OptionType.OptionTypeException {
    return this;
  }

  @Override
  public String toString() {
    final StringBuilder result = new StringBuilder();
    result.append("{");
    // asMap groups values under each key in first-insertion order, so the example above prints
    // {"a":[1, 3], "b":[2]}.
    Joiner.on(", ").withKeyValueSeparator(":").appendTo(result, _delegateMap.asMap());
    result.append("}");
    return result.toString();
  }
}
