package de.braretix.onx.wiki.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.searchnew.shared.model.WikiInfo;
import de.braretix.onx.wiki.shared.model.WikiId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Client for the wiki service's internal API. Parameters are non-null by default, so no method
 * here accepts null. The implementation returns an empty map for an empty id set without a remote
 * call.
 */
@ParametersAreNonnullByDefault
public interface WikiInternalApiConnector {

    /** Calls wiki internal api to publish all permissions entities of the wiki. */
    void publishAllWikiPermissions();

    /** Calls wiki internal api to reindex all wiki entities. */
    void reindexWiki();

    /** Calls wiki internal api to reindex all wiki containers. */
    void reindexWikiContainers();

    /** Calls wiki internal api to reindex all wiki chapters. */
    void reindexWikiChapters();

    /** Calls wiki internal api to reindex all wiki articles. */
    void reindexWikiArticles();

    /** Calls wiki internal api to resync all drive items the wikis hold. */
    void syncAllDriveItems();

    /** @return {@code true} if the wiki service is available, otherwise {@code false}. */
    boolean available();

    /** Performs a health check of the wiki service. */
    void checkHealth();

    /**
     * @return {@code true} if the wiki service runs the same server version as this server (build
     *         number ignored), {@code false} otherwise or if its version can't be read.
     */
    boolean hasSameJucoVersion();

    /**
     * Maps a set of wiki ids to their names.
     *
     */
    @Nonnull
    ImmutableMap<WikiId, WikiInfo> wikiInfosByIds(final Set<WikiId> ids);
}
