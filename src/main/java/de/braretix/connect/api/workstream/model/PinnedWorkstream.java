package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.common.model.Action;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The pinned messages of a workstream. The hide date is set when the viewer has hidden the pinned
 * messages; it is null while they are shown.
 */
@ParametersAreNonnullByDefault
public class PinnedWorkstream extends Workstream {

    private final Date _hideDate;


    public PinnedWorkstream(ItemId id, List<WorkstreamMessage> messages, boolean hasMore, Set<Action> may,
            @Nullable Date hideDate, String title) {
        super(id, messages, hasMore, may, title);
        this._hideDate = Dates.clone(hideDate);
    }


    @CheckForNull
    public Date getHideDate() {
        return Dates.clone(_hideDate);
    }

}
