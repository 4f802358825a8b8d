/*
 * Represents a wiki editor as delivered for display. It combines the id and parent from
 * DBWikiEditor with the current version, an optional backup summary and the set of allowed
 * actions. hasData reports it as module data that is always present.
 */
package de.braretix.onx.wikieditor.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ModuleData;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wiki-Editor, um Texte zu erstellen.
 */
public class WikiEditor extends DBWikiEditor implements ModuleData
{

    private static final long serialVersionUID = -3311790425922935045L;

    private WikiVersion _currentVersion;
    private WikiBackupTeaser _backup;
    private ImmutableSet<Action> _may;

    @Nonnull
    public WikiVersion getCurrentVersion()
    {
        return _currentVersion;
    }

    public void setCurrentVersion(final @Nonnull WikiVersion currentVersion)
    {
        _currentVersion = currentVersion;
    }

    @Nonnull
    public ImmutableSet<Action> getMay()
    {
        return _may;
    }

    public void setMay(final @Nonnull ImmutableSet<Action> may)
    {
        _may = may;
    }

    /**
     * Returns null when no backup teaser has been set.
     */
    @CheckForNull
    public WikiBackupTeaser getBackup()
    {
        return _backup;
    }

    public void setBackup(final @Nullable WikiBackupTeaser backup)
    {
        _backup = backup;
    }

    @Override
    public String toString()
    {
        // Shows only the number of allowed actions, or null if the set was never assigned.
        return MoreObjects.toStringHelper(this)
                .add("currentVersion", _currentVersion)
                .add("backup", _backup)
                .add("may", _may == null ? null : _may.size())
                .toString();
    }

    @Override
    public boolean hasData()
    {
        return true;
    }

}
