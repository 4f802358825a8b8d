/*
 * Holds a component-position statement: a path plus an ordered, growing list of ConfComponentPos
 * entries. The parser creates it with only the path, adds entries one by one through
 * addComponentPos, and addTo passes the finished statement to the node's addComponentPosList.
 */
package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.business.configfile.ConfFilePosition;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ConfComponentPosList extends ConfStatement
{

   private final List<ConfPathElement> _path;

   private final List<ConfComponentPos> _componentPos = new LinkedList<>();

   public ConfComponentPosList(@Nullable final ConfFilePosition pos, @Nonnull final List<ConfPathElement> path)
   {
      super(pos);
      _path = path;
   }

   @Nonnull
   public List<ConfComponentPos> getComponentPos()
   {
      return _componentPos;
   }

   @Nonnull
   public List<ConfPathElement> getPath()
   {
      return _path;
   }

   public void addComponentPos(@Nonnull final ConfComponentPos componentPos)
   {
      // Appends in call order and does not check for duplicates, so adding the same position twice
      // leaves two entries.
      _componentPos.add(componentPos);
   }

   @Override
   public void addTo(final ConfFileNode n)
   {
      n.addComponentPosList(this);
   }

}
