/*
 * Holds one authority-hierarchy statement: an authority name parsed once at construction, plus a
 * mutable list of names it is related to. The list starts empty and is filled through the
 * reference that getIs returns. addTo passes the statement to the node's addAuthHierarchy.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.collect.Lists;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.shared.model.NameAndParam;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ConfAuthHierarchy extends ConfStatement
{
   private final NameAndParam _authority;

   public ConfAuthHierarchy(@Nullable final ConfFilePosition pos, @Nonnull final String authority)
   {
      super(pos);
      _authority = NameAndParam.FROM_STRING_NO_PARAM.apply(authority);
   }

   /**
    * This initializer runs before the constructor body, so the list exists as soon as the object
    * does, even though it is declared below.
    */
   private final List<String> _is = new LinkedList<>();

   @Nonnull
   public List<String> getIs()
   {
      return _is;
   }

   @Nonnull
   public List<NameAndParam> getIsNameParam()
   {
      // Lists.transform returns a lazy view that parses each name again on every access. Names
      // added to _is later also appear in it.
      return Lists.transform(_is, NameAndParam.FROM_STRING_NO_PARAM);
   }

   @Override
   public void addTo(final ConfFileNode n)
   {
      n.addAuthHierarchy(this);
   }

   @Nonnull
   public NameAndParam getNameAndParam()
   {
      return _authority;
   }

}
