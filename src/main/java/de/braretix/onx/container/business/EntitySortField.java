/*
 * Enumerates entity sort fields and hands out shared sort descriptors for each field and
 * direction, built once and mapped to search SortType values.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.searchnew.shared.model.SortType;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public enum EntitySortField
{
  NAME, START_AT;

  public interface EntitySorting
  {
    @Nonnull
    SortType toSortType();

    EntitySortField getSortField();

    boolean isAsc();
  }

  private static class EntitySortingImpl implements EntitySorting
  {

    public final EntitySortField _sortField;

    public final boolean _asc;

    EntitySortingImpl(final EntitySortField sortField, final boolean asc)
    {
      this._sortField = sortField;
      this._asc = asc;
    }

    @Override
    public EntitySortField getSortField()
    {
      return this._sortField;
    }

    @Override
    public boolean isAsc()
    {
      return this._asc;
    }

    @Override
    public SortType toSortType()
    {
      // NAME ignores the direction, so NAME.asc() and NAME.desc() both give ALPHABETICAL; only
      // START_AT distinguishes ascending from descending time.
      switch (this._sortField)
      {
        case NAME:
          return SortType.ALPHABETICAL;
        case START_AT:
          return this._asc ? SortType.TIME_ASCENDING : SortType.TIME_DESCENDING;
      }
      return SortType.ALPHABETICAL;
    }
  }

  private static final List<EntitySorting> FLY_WEIGHTS;

  static
  {
    // Adds ascending then descending for each constant in values() order, so ordinal n lands at
    // indexes 2n and 2n+1, which asc() and desc() rely on; for example, START_AT (ordinal 1) is at
    // 2 ascending and at 3 descending.
    FLY_WEIGHTS = new ArrayList<>(values().length * 2);
    for (final EntitySortField field : values())
    {
      FLY_WEIGHTS.add(new EntitySortingImpl(field, true));
      FLY_WEIGHTS.add(new EntitySortingImpl(field, false));
    }
  }

  public EntitySorting asc()
  {
    final int listIdx = ordinal() * 2;
    return FLY_WEIGHTS.get(listIdx);
  }

  public EntitySorting desc()
  {
    final int listIdx = ordinal() * 2 + 1;
    return FLY_WEIGHTS.get(listIdx);
  }
}
