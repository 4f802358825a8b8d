/*
 * Represents the top-news part of a startpage, tied to an optional current user. It takes part in
 * the StartpageComponent visitor scheme and works out its startpage id from that user.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.person.shared.model.startpage.StartpageComponent;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TopNewsStartpageComponent implements StartpageComponent {

    private PersonId _currentUser;

    @SuppressWarnings("unused")
    @Deprecated
    public TopNewsStartpageComponent() {
        super();
    }

    public TopNewsStartpageComponent(@Nullable PersonId currentUser) {
        super();
        _currentUser = currentUser;
    }

    @Override
    public <T> T accept(Visitor<T> visitor) {
        return visitor.visit(this);
    }

    @Nullable
    public StartpageId getStartPageId() {
        // With no current user there is no startpage to name, so the result is null; otherwise the
        // user's id is turned into a StartpageId.
        if (_currentUser != null) {
            return _currentUser.asStartpageId();
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("currentUser", _currentUser).toString();
    }

}
