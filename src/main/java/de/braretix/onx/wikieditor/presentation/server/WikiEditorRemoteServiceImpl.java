/*
 * Serves the wiki-editor remote service on the server. Most methods fetch the current user's
 * AuthorizationContext from the session provider, check one StaticAction against the editor id or
 * against a loaded version, backup or editor record, and delegate storage and conversion to
 * WikiEditorService. Saving runs the submitted HTML through the AntiSamy scanner before a new
 * version is inserted. Restoring inserts an older version's text as a new version. The checked
 * InvalidIDException from the service is turned into InvalidIdServiceException at this boundary.
 */
package de.braretix.onx.wikieditor.presentation.server;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.AntiSamyService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.SaveCKResult;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.server.HtmlDiffUtil;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.presentation.shared.WikiEditorRemoteService;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiBackupTeaser;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiPreEditResult;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;
import de.braretix.onx.wikieditor.shared.model.WikiVersionBadge;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nullable;
import javax.xml.transform.TransformerConfigurationException;

import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

@Service
public class WikiEditorRemoteServiceImpl implements WikiEditorRemoteService {

    private static final Logger LOG = LoggerFactory.getLogger(WikiEditorRemoteServiceImpl.class);

    @Autowired
    private ProfileTeaserService _profileTeaserService;

    @Autowired
    private AntiSamyService _antiSamyService;

    @Autowired
    private SessionAuthorizationContextProvider _authorizationContextProvider;

    @Autowired
    private WikiEditorService _wikiEditorService;

    /**
     * saveWikiVersion and restoreVersion both use this path. WIKI_SAVE is checked on the editor id
     * before the DBWikiVersion is built with the current user as author. restoredFromVersion is
     * null for ordinary saves and holds the old version number for restores.
     */
    private void insertWikiVersion(final WikiEditorId id, final String text,
            @Nullable final Integer restoredFromVersion, final boolean generateFeedMessage) throws InvalidIdServiceException {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        authorizationContext.check(id, StaticAction.WIKI_SAVE);
        final DBWikiVersion wikiVersion = new DBWikiVersion(id, text, authorizationContext.getUserId());
        try {
            _wikiEditorService.insertWikiVersion(wikiVersion, restoredFromVersion, generateFeedMessage, true);
        } catch (final InvalidIDException e) {
            throw new InvalidIdServiceException();
        }
    }

    @Override
    public SaveCKResult saveWikiVersion(final WikiEditorId id, final String text, final boolean generateFeedMessage)
            throws ServiceException {
        // Scanner failures are logged and wrapped in ServiceException before insertWikiVersion is
        // reached, so no version is written when scanning fails.
        final CleanResults cleanResults;
        try {
            cleanResults = _antiSamyService.scan(text);
        } catch (final ScanException e) {
            LOG.error("", e);
            throw new ServiceException(e);
        } catch (final PolicyException e) {
            LOG.error("", e);
            throw new ServiceException(e);
        }
        // Scan errors do not block the save. The cleaned HTML is stored either way, and the flag
        // only reports that errors were found. For example, a scan with 2 errors still saves the
        // cleaned text and returns SaveCKResult(true).
        final boolean error = cleanResults.getNumberOfErrors() > 0;
        insertWikiVersion(id, cleanResults.getCleanHTML(), null, generateFeedMessage);
        return new SaveCKResult(error);
    }

    @Override
    public void deleteWikiVersion(final WikiVersionId id) throws ServiceException {
        // No check runs here. The context is handed to the service together with the id.
        _wikiEditorService.deleteWikiVersion(id, _authorizationContextProvider.getAuthorizationContextForCurrentUser());

    }

    @Override
    public void saveWikiBackup(final WikiEditorId id, final String text) throws ServiceException {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        authorizationContext.check(id, StaticAction.WIKI_SAVE);
        // The backup record is keyed by the editor id. The read and delete methods below find it
        // through id.toWikiBackupId().
        _wikiEditorService.saveWikiBackup(new DBWikiBackup(id, text, authorizationContext.getUserId()));
    }

    @Override
    public DBWikiBackup getWikiBackup(final WikiEditorId id) throws ServiceException {
        final DBWikiBackup wikiBackup = _wikiEditorService.getDBWikiBackupById(id.toWikiBackupId());
        // A missing backup returns null before any context is fetched or any check runs.
        if (wikiBackup == null) {
            return null;
        }
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // The check targets the loaded backup record, wrapped as WikiBackupItem, rather than the
        // editor id used when saving.
        authorizationContext.check(new WikiBackupItem(wikiBackup), StaticAction.WIKI_READ_BACKUP);
        return wikiBackup;
    }

    @Override
    public void deleteWikiBackup(final WikiEditorId id) throws ServiceException {
        final DBWikiBackup wikiBackup = _wikiEditorService.getDBWikiBackupById(id.toWikiBackupId());
        // Deleting a backup that does not exist does nothing and raises no error. An existing one
        // is loaded first so that WIKI_DELETE can be checked against the record itself.
        if (wikiBackup != null) {
            final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
            authorizationContext.check(new WikiBackupItem(wikiBackup), StaticAction.WIKI_DELETE);
            _wikiEditorService.deleteWikiBackup(id.toWikiBackupId());
        }
    }

    @Override
    public WikiBackupTeaser getWikiBackupTeaser(final WikiEditorId id) throws ServiceException {
        final DBWikiBackup wikiBackup = _wikiEditorService.getDBWikiBackupById(id.toWikiBackupId());
        if (wikiBackup == null) {
            return null;
        }
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        authorizationContext.check(new WikiBackupItem(wikiBackup), StaticAction.WIKI_READ_BACKUP_TEASER);
        // The author teaser is resolved with the same authorization context that passed the check.
        final PersonTeaserModel author = _profileTeaserService.getPersonTeaserById(wikiBackup.getAuthorId(), authorizationContext);
        return new WikiBackupTeaser(author, wikiBackup.getCreateDate());
    }

    @Override
    public ListAndCount<WikiVersionBadge> getWikiVersionBadges(final WikiEditorId id, final int offset, final int limit)
            throws ServiceException {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        authorizationContext.check(id, StaticAction.WIKI_READ_VERSIONS);
        // The check is on the editor id. Offset and limit are passed to the service unchanged.
        return _wikiEditorService.getWikiVersionBadges(id, offset, limit, authorizationContext);
    }

    @Override
    public WikiVersion getWikiVersion(final WikiVersionId id) throws ServiceException {
        // The version is loaded before the context is fetched, because the check needs the loaded
        // record (WikiVersionItem) and not just the id.
        final DBWikiVersion dbWikiVersion = InvalidIdServiceException.check(_wikiEditorService.getDBWikiVersionById(id));
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        authorizationContext.check(new WikiVersionItem(dbWikiVersion), StaticAction.WIKI_READ_VERSIONS);
        return _wikiEditorService.dbToWikiVersion(dbWikiVersion, authorizationContext);
    }

    @Override
    public WikiVersion getCurrentWikiVersion(final WikiEditorId id) throws ServiceException {
        final DBWikiVersion wikiVersion = _wikiEditorService.getCurrentDBWikiVersion(id);
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // The current version is checked with WIKI_READ. An arbitrary version in getWikiVersion
        // needs WIKI_READ_VERSIONS.
        authorizationContext.check(new WikiVersionItem(wikiVersion), StaticAction.WIKI_READ);
        return _wikiEditorService.dbToWikiVersion(wikiVersion, authorizationContext);
    }

    @Override
    public String getWikiVersionDiff(final WikiVersionId oldId, final WikiVersionId newId) throws ServiceException {
        // Both versions come from one service call. When oldId equals newId the set holds one id,
        // both lookups hit the same entry, and the diff compares a version with itself.
        final Map<WikiVersionId, DBWikiVersion> versions = _wikiEditorService.getDBWikiVersionsById(ImmutableSet.of(oldId, newId));
        final DBWikiVersion oldVersion = InvalidIdServiceException.check(versions.get(oldId));
        final DBWikiVersion newVersion = InvalidIdServiceException.check(versions.get(newId));
        // Versions from different editors are rejected before any context is fetched. After that,
        // a single WIKI_READ_VERSIONS check on the shared editor id covers both versions.
        if (!oldVersion.getWikiEditorId().equals(newVersion.getWikiEditorId())) {
            throw new PermissionDeniedException("both versions have to be in the same editor");
        }
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        authorizationContext.check(oldVersion.getWikiEditorId(), StaticAction.WIKI_READ_VERSIONS);
        try {
            // The three checked exceptions from the diff are wrapped in ServiceException. Unlike
            // the scan failures in saveWikiVersion, they are not logged here.
            return HtmlDiffUtil.htmlDiff(oldVersion.getText(), newVersion.getText());
        } catch (final TransformerConfigurationException e) {
            throw new ServiceException(e);
        } catch (final SAXException e) {
            throw new ServiceException(e);
        } catch (final IOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void restoreVersion(final WikiVersionId id) {
        final DBWikiVersion oldVersion = InvalidIdServiceException.check(_wikiEditorService.getDBWikiVersionById(id));
        // The current version is looked up by the old version's editor. Restoring the version that
        // is already current is refused.
        final DBWikiVersion currentVersion = _wikiEditorService.getCurrentDBWikiVersion(oldVersion.getWikiEditorId());
        if (currentVersion.getId().equals(id)) {
            throw new PermissionDeniedException("You can not restore the current version");
        }
        // Permission is checked inside insertWikiVersion with WIKI_SAVE. For example, restoring
        // version 3 inserts a new version holding version 3's text, passes 3 as
        // restoredFromVersion and requests a feed message.
        insertWikiVersion(oldVersion.getWikiEditorId(), oldVersion.getText(), oldVersion.getVersion(), true);
    }

    @Override
    public WikiEditor getWikiEditorById(final WikiEditorId id) {
        final DBWikiEditor dbWikiEditor = _wikiEditorService.getDBWikiEditorById(id);
        // A missing editor returns null here. preEditCheck throws InvalidIdServiceException for
        // the same case.
        if (dbWikiEditor == null) {
            return null;
        }
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        authorizationContext.check(new WikiEditorItem(dbWikiEditor), StaticAction.WIKI_READ);
        return _wikiEditorService.getWikiEditorById(dbWikiEditor, authorizationContext);
    }

    @Override
    public WikiPreEditResult preEditCheck(final WikiEditorId id, final WikiVersionId versionId) {
        final DBWikiEditor dbWikiEditor = _wikiEditorService.getDBWikiEditorById(id);
        if (dbWikiEditor == null) {
            throw new InvalidIdServiceException();
        }
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // Pre-edit checking requires WIKI_SAVE on the loaded editor. Any InvalidIDException from
        // the service keeps its message when rethrown as InvalidIdServiceException.
        authorizationContext.check(new WikiEditorItem(dbWikiEditor), StaticAction.WIKI_SAVE);
        try {
            return _wikiEditorService.preEditCheck(id, versionId, authorizationContext);
        } catch (final InvalidIDException e) {
            throw new InvalidIdServiceException(e.getMessage());
        }
    }
}
