package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;


public abstract class AbstractIdMapper<T> implements IdMapper<T> {

  private ImmutableSetMultimap<String, T> _idMap;

  public void setIdMap(@Nonnull final Map<String, Collection<String>> idMap) {
    final ImmutableSetMultimap.Builder<String, T> mapBuilder = ImmutableSetMultimap.builder();
    for (final Map.Entry<String, Collection<String>> mapEntry : idMap.entrySet()) {
      // Keys are lowercased. Since keys are also used as regular expressions, patterns must be
      // written in lower case.
      mapBuilder.putAll(mapEntry.getKey().toLowerCase(), createValuesFromStrings(mapEntry.getValue()));
    }
    _idMap = mapBuilder.build();
  }

  protected abstract Collection<T> createValuesFromStrings(Collection<String> values);

  /**
   * Takes an external key and returns a set of internal ids.
   * Will return an empty set if no id was found.
   *
   */
  @Override
  public ImmutableSet<T> getIdsByExternalKeys(final String keys) {
    // The lookup is case-insensitive because both sides are lowercased.
    ImmutableSet<T> result = _idMap.get(keys.toLowerCase());
    //No exact match, try to match key (regex) against our map
    if (result == null || result.isEmpty()) {
      for (final Map.Entry<String, Collection<T>> entries : _idMap.asMap().entrySet()) {
        String wildcardKey = entries.getKey();
        if (keys.toLowerCase().matches(wildcardKey)) {
          return ImmutableSet.copyOf(entries.getValue());
        }
      }
    }
    if (result == null) {
      return ImmutableSet.of();
    }
    return result;
  }
}
