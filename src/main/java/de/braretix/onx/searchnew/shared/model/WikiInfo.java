package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.wiki.shared.model.WikiId;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Klasse zum Transport von Wiki Informationen
 */
@ParametersAreNonnullByDefault
public class WikiInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private WikiId _wikiId;

    private String _wikiName;

    @Deprecated
    public WikiInfo() {
    }

    /**
     * Erstellt eine Wikiinformation mit den übergebenen Informationen
     * 
     * @param wikiId
     *            WikiId des Wikis
     * @param wikiName
     *            Name des Wikis
     */
    public WikiInfo(final WikiId wikiId, final String wikiName) {
        // Both values are stored unchecked. Callers must pass non-null values, since the getters
        // are marked non-null.
        _wikiId = wikiId;
        _wikiName = wikiName;
    }

    /**
     * Gibt die übergebene WikiId zurück
     */
    @Nonnull
    public WikiId getWikiId() {
        // This stays null on an instance made by the no-argument constructor, because no setter
        // exists.
        return _wikiId;
    }

    /**
     * Gibt den übergebenen Wiki Namen zurück
     */
    @Nonnull
    public String getWikiName() {
        // Like the id, this is null only on an instance made by the no-argument constructor.
        return _wikiName;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("wikiId", _wikiId).add("wikiName", _wikiName).toString();
    }
}
