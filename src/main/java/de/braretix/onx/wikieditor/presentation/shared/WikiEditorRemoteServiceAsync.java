/*
 * GWT async form of the wiki editor RPC interface, WikiEditorRemoteService. Each method has the
 * same name and parameters as its synchronous counterpart, plus a trailing AsyncCallback typed
 * with that method's return type, or Void where it returns nothing. The call returns at once, and
 * the result or exception arrives later through onSuccess or onFailure.
 */
package de.braretix.onx.wikieditor.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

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
 * GWT async counterpart of WikiEditorRemoteService; keep signatures in step.
 */
public interface WikiEditorRemoteServiceAsync {

    void saveWikiVersion(WikiEditorId id, String text, boolean generateFeedMessage, AsyncCallback<SaveCKResult> callback);

    void deleteWikiVersion(WikiVersionId id, AsyncCallback<Void> callback);

    void saveWikiBackup(WikiEditorId id, String text, AsyncCallback<Void> callback);

    /**
     * A successful call may pass null to onSuccess when no backup is stored.
     */
    void getWikiBackup(WikiEditorId id, AsyncCallback<DBWikiBackup> callback);

    void deleteWikiBackup(WikiEditorId id, AsyncCallback<Void> callback);

    void getWikiBackupTeaser(WikiEditorId id, AsyncCallback<WikiBackupTeaser> callback);

    /**
     * The full generic type ListAndCount<WikiVersionBadge> must match the synchronous return type
     * exactly.
     */
    void getWikiVersionBadges(WikiEditorId id, int offset, int limit,
            AsyncCallback<ListAndCount<WikiVersionBadge>> callback);

    void getWikiVersion(WikiVersionId id, AsyncCallback<WikiVersion> callback);

    void getCurrentWikiVersion(WikiEditorId id, AsyncCallback<WikiVersion> callback);

    /**
     * Old version comes first and new second, as in the synchronous method, and the callback
     * receives the diff HTML.
     */
    void getWikiVersionDiff(WikiVersionId oldId, WikiVersionId newId, AsyncCallback<String> callback);

    void restoreVersion(WikiVersionId id, AsyncCallback<Void> callback);

    void getWikiEditorById(WikiEditorId id, AsyncCallback<WikiEditor> callback);

    void preEditCheck(WikiEditorId id, WikiVersionId versionId, AsyncCallback<WikiPreEditResult> callback);
}
