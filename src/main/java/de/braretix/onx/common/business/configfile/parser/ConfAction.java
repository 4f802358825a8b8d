/*
 * Holds one parsed action statement, which pairs a list of path elements with a boolean expression
 * and keeps the statement's file position. When the parse tree is built, addTo hands the action to
 * the given node through addAction. The path list is kept as passed in, not copied.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.base.Function;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ConfAction extends ConfStatement
{
   /**
    * Guava function that reads an action's expression, for use in collection transforms. Null
    * inputs are handled by NullPermeableFunction before applySafe runs.
    */
   public static final Function<ConfAction, BoolExpr> GET_EXPR = new NullPermeableFunction<ConfAction, BoolExpr>()
   {
      @Override
      protected BoolExpr applySafe(final ConfAction action)
      {
         return action.getExpr();
      }
   };
   private final List<ConfPathElement> _path;
   private final BoolExpr _expr;

   public ConfAction(@Nullable final ConfFilePosition pos, @Nonnull final List<ConfPathElement> path,
         @Nonnull final BoolExpr expr)
   {
      super(pos);
      _path = path;
      _expr = expr;
   }

   @Nonnull
   public List<ConfPathElement> getPath()
   {
      return _path;
   }

   @Nonnull
   public BoolExpr getExpr()
   {
      return _expr;
   }

   @Override
   public void addTo(final ConfFileNode n)
   {
      n.addAction(this);

   }

}
