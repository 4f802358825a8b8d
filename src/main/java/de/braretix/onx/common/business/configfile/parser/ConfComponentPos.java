/*
 * Pairs one component position with the component types listed for it, and keeps the node's file
 * position. This is not a statement, so it has no addTo. Instances are collected into a
 * ConfComponentPosList, and the list of types is stored as passed in.
 */
package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.container.shared.model.ComponentPosition;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ConfComponentPos extends AbstractConfNode
{
   private final ComponentPosition _componentPosition;

   private final List<ConfComponentType> _componentTypes;

   public ConfComponentPos(@Nullable final ConfFilePosition pos, @Nonnull final ComponentPosition componentPosition,
         @Nonnull final List<ConfComponentType> components)
   {
      super(pos);
      _componentPosition = componentPosition;
      _componentTypes = components;
   }

   @Nonnull
   public ComponentPosition getComponentPosition()
   {
      return _componentPosition;
   }

   @Nonnull
   public List<ConfComponentType> getComponentTypes()
   {
      return _componentTypes;
   }

}
