/*
 * Describes one component type in a position list, together with a flag that marks it as visible
 * by default. Equality and hashing use only these two values, so the file position does not count.
 * For example, entries at different lines with the same flag and type compare equal.
 */
package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.shared.model.component.ComponentType;

import java.util.Arrays;

public class ConfComponentType extends AbstractConfNode
{
   private final boolean _defaultVisible;

   private final ComponentType _componentType;

   private final Object[] _hashObjects;

   public ConfComponentType(final ConfFilePosition pos, final boolean defaultVisible,
         final ComponentType componentType)
   {
      super(pos);
      _defaultVisible = defaultVisible;
      _componentType = componentType;
      // Both values are boxed into one array, so equals and hashCode both compare the same pair
      // through Arrays and cannot drift apart.
      _hashObjects = new Object[] { defaultVisible, componentType };
   }

   public boolean isDefaultVisible()
   {
      return _defaultVisible;
   }

   public ComponentType getComponentType()
   {
      return _componentType;
   }

   @Override
   public int hashCode()
   {
      return Arrays.hashCode(_hashObjects);
   }

   @Override
   public boolean equals(final Object obj)
   {
      return this == obj || ((obj != null) && (obj instanceof ConfComponentType) && Arrays.equals(_hashObjects,
            ((ConfComponentType) obj)._hashObjects));
   }

   @Override
   public String toString()
   {
      // With defaultVisible set, the type's text gets the prefix "defaultvisible "; otherwise the
      // type's text is returned alone.
      return (_defaultVisible ? "defaultvisible " : "") + _componentType.toString();
   }

}
