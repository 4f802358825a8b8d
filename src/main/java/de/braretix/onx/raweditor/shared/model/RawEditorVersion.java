/*
 * Adds a set of permitted actions to a stored raw editor version, so module code can tell whether
 * the editor has anything to show.
 */
package de.braretix.onx.raweditor.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;

public class RawEditorVersion extends DBRawEditorVersion implements ModuleData {

    private static final long serialVersionUID = 4978010077064423235L;

    /**
     * Actions the current context may perform on this editor; hasData requires it to be set.
     */
    private ImmutableSet<Action> _may;

    public RawEditorVersion() {
        // nothing to do here
    }

    /**
     * @return may
     */
    public ImmutableSet<Action> getMay() {
        return _may;
    }

    /**
     * @param may
     *            the may to set
     */
    public void setMay(final ImmutableSet<Action> may) {
        _may = may;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)//
            .add("may", _may == null ? null : _may.size())//
            .add("type", getEditorType())//
            .toString();
    }

    @Override
    public boolean hasData() {
        // True when the write action is allowed or the text is not blank, so an empty editor still
        // has data for a writer; a null _may throws here.
        return _may.contains(StaticAction.RAWEDITOR_WRITE) || !StringUtil.isBlank(getText());
    }
}
