/*
 * Error that also names the rejected field and the reasons for rejecting it. Only the message goes
 * through the Error constructor's HTML escaping; the field and the reasons are kept as given, the
 * list by reference, and data stays null.
 */
package de.braretix.connect.api.common.model;

import de.braretix.onx.common.shared.model.Reason;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ErrorWithFieldAndReasons extends Error {

    private final String _field;

    private final List<? extends Reason> _reasons;

    public ErrorWithFieldAndReasons(final ErrorCode code, final String message, final String field, final List<? extends Reason> reasons) {
        super(code, message);
        this._field = field;
        this._reasons = reasons;
    }

    @Nonnull
    public String getField() {
        return this._field;
    }

    @Nonnull
    public List<? extends Reason> getReasons() {
        return this._reasons;
    }

}
