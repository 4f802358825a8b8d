/*
 * Input for numeric attributes, with a minimum, a maximum and the largest allowed number of
 * decimal places.
 */
package de.braretix.onx.common.shared.model.attributes;

import com.google.common.base.MoreObjects;

import java.math.BigDecimal;

import javax.annotation.Nonnull;

public class NumberInput implements Input {

    public static final BigDecimal DEFAULT_MIN = BigDecimal.ZERO;

    public static final BigDecimal DEFAULT_MAX = BigDecimal.valueOf(Long.MAX_VALUE);

    private static final long serialVersionUID = 1L;

    private BigDecimal _min;

    private BigDecimal _max;

    private int _decimals;

    @Deprecated
    public NumberInput() {
    }

    public NumberInput(@Nonnull BigDecimal min, @Nonnull BigDecimal max, int decimals) {
        _decimals = decimals;
        _min = min;
        _max = max;
    }

    public int getDecimals() {
        return _decimals;
    }

    @Nonnull
    public BigDecimal getMin() {
        return _min;
    }

    @Nonnull
    public BigDecimal getMax() {
        return _max;
    }

    /**
     * Trailing zeros are stripped before the scale is read, and a negative scale counts as zero.
     * With 2 decimals: 1.500 has scale 1 and passes, 100 strips to 1E+2 with scale -2, counts as 0
     * and passes, 1.234 has scale 3 and fails. Min and max are not checked here.
     */
    public boolean numberOfDecimalsValid(@Nonnull BigDecimal numberValue) {
        final int scale = Math.max(0, numberValue.stripTrailingZeros().scale());
        return scale <= _decimals;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("min", _min).add("max", _max).add("decimals", _decimals)
                .toString();
    }

    @Override
    public <T> T accept(InputVisitor<T> visitor) {
        return visitor.visit(this);
    }

}
