package de.braretix.onx.videolink.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ModuleData;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Module data for Videolinks
 *
 */
public class VideolinkModuleData implements ModuleData
{
    /**
     * Für Serialisierung
     */
    private static final long serialVersionUID = -4380746535572231796L;

    /**
     * Random Videolink im Modul
     */
    private Videolink _randomVideo;

    /**
     * Liste der Handlungsweisen
     */
    private ImmutableSet<Action> _may;

    /**
     * Konstruktor für die Klasse
     */
    public VideolinkModuleData()
    {
        // nothing to do here
    }

    /**
     * Konstruktor für die Klasse mit allen Feldern.
     *
     * @param randomVideo
     *            Zufälliges Videolink
     * @param may
     *            Liste aller Handlungen
     */
    public VideolinkModuleData(@Nullable final Videolink randomVideo, @Nonnull final ImmutableSet<Action> may)
    {
        // randomVideo may be null, which makes hasData() false. The ImmutableSet cannot change
        // after it is stored.
        this._randomVideo = randomVideo;
        this._may = may;
    }

    /**
     * @return randomVideo
     */
    @CheckForNull
    public Videolink getRandomVideo()
    {
        return _randomVideo;
    }

    /**
     * @param randomVideo
     *            randomVideo setter
     */
    public void setRandomVideo(@Nullable final Videolink randomVideo)
    {
        _randomVideo = randomVideo;
    }

    /**
     * @return Liste aller Handlungen innerhalb des Moduls
     */
    @Nonnull
    public ImmutableSet<Action> getMay()
    {
        return _may;
    }

    /**
     * @param may
     *            setter for may
     */
    public void setMay(@Nonnull final ImmutableSet<Action> may)
    {
        this._may = may;
    }

    /**
     * @return String
     */
    @Override
    public String toString()
    {
        // Prints the action count, not the actions. The null check covers instances made by the
        // no-argument constructor.
        return MoreObjects.toStringHelper(this).add("randomVideo", _randomVideo)
                .add("may", _may == null ? null : _may.size())
                .toString();
    }

    /**
     * @return Sind Daten vorhanden
     */
    @Override
    public boolean hasData()
    {
        // Only the random video counts. An instance with actions but no video reports no data.
        return _randomVideo != null;
    }
}
