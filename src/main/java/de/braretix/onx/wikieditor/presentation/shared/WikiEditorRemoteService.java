package de.braretix.onx.wikieditor.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.SaveCKResult;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.WikiBackupTeaser;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiPreEditResult;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;
import de.braretix.onx.wikieditor.shared.model.WikiVersionBadge;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;

/**
 * RPC of the wiki editor: versions, backups, diffs and restores of one wiki editor. GWT resolves
 * the path against the module base URL, so URL has to match the path the server-side servlet is
 * mapped to.
 */
@RemoteServiceRelativePath(WikiEditorRemoteService.URL)
public interface WikiEditorRemoteService extends RemoteService {
    String URL = "/wikieditor";

    /**
     * Saves the sanitized text as the new current version of the editor.
     */
    SaveCKResult saveWikiVersion(WikiEditorId id, String text, boolean generateFeedMessage) throws ServiceException;

    void deleteWikiVersion(WikiVersionId id) throws ServiceException;

    /**
     * Stores the text the user is editing, without publishing it as a version.
     */
    void saveWikiBackup(WikiEditorId id, String text) throws ServiceException;

    /**
     * @return the stored backup, or null if there is none.
     */
    DBWikiBackup getWikiBackup(WikiEditorId id) throws ServiceException;

    void deleteWikiBackup(WikiEditorId id) throws ServiceException;

    WikiBackupTeaser getWikiBackupTeaser(WikiEditorId id) throws ServiceException;

    ListAndCount<WikiVersionBadge> getWikiVersionBadges(WikiEditorId id, int offset, int limit) throws ServiceException;

    WikiVersion getWikiVersion(WikiVersionId id) throws ServiceException;

    WikiVersion getCurrentWikiVersion(WikiEditorId id) throws ServiceException;

    /**
     * @return the HTML showing the changes from the old to the new version.
     */
    String getWikiVersionDiff(WikiVersionId oldId, WikiVersionId newId) throws ServiceException;

    /**
     * Makes the content of the given old version the new current version.
     */
    void restoreVersion(WikiVersionId id);

    WikiEditor getWikiEditorById(WikiEditorId id);

    WikiPreEditResult preEditCheck(WikiEditorId id, WikiVersionId versionId);
}
