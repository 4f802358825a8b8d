/*
 * Represents one path step: a word plus a condition evaluated against an ImmutableBoolContext. A
 * null word becomes an empty string, and a null condition becomes a constant true expression at
 * the same position. Equality and hash code are computed only from the word and condition.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.base.Strings;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.ImmutableBoolContext;
import de.braretix.onx.common.business.configfile.pathmatcher.PathElement;

import java.util.Arrays;

import javax.annotation.Nullable;

public final class ConfPathElement extends ConfFileNode implements PathElement<ImmutableBoolContext> {

  private final String         _word;
  private final BoolExpr _condition;

  /**
   * Prebuilt once so equals and hashCode compare the same two values. The node position is not
   * included.
   */
  private final Object[] _hashObjects;

  public ConfPathElement(@Nullable ConfFilePosition pos, @Nullable String word, @Nullable BoolExpr condition) {
    super(pos);
    _word = Strings.nullToEmpty(word);
    _condition = condition != null ? condition : BoolExpr.trueConst(pos);
    _hashObjects = new Object[] {
        _word,
        _condition  };
  }

  public ConfPathElement(@Nullable ConfFilePosition pos, @Nullable String word) {
    this(pos, word, null /* use default TRUE */);
  }

  @Override
  public String getWord() {
    return _word;
  }

  @Override
  public boolean test(ImmutableBoolContext context) {
    return _condition.eval(context);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(_hashObjects);
  }

  @Override
  public boolean equals(Object obj) {
    return this == obj || obj != null && (obj instanceof ConfPathElement)
           && Arrays.equals(_hashObjects, ((ConfPathElement) obj)._hashObjects);
  }

  @Override
  public String toString() {
    // Shows only the word, so elements that differ only in condition print alike.
    return new StringBuilder("PathElement [").append(_word).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$
  }

} // end of class ConfPathElement
