/*
 * A lazily created client-side singleton around one GWT RPC proxy for the wiki editor service. The
 * constructor points the proxy at WikiEditorRemoteService.URL before any method can use it. Each
 * public method passes its arguments straight to the matching proxy method, so results and
 * failures reach the caller only through the AsyncCallback it supplied.
 */
package de.braretix.onx.wikieditor.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.wikieditor.presentation.shared.WikiEditorRemoteService;
import de.braretix.onx.wikieditor.presentation.shared.WikiEditorRemoteServiceAsync;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;
import de.braretix.onx.wikieditor.shared.model.WikiVersionBadge;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Client-side singleton; each method forwards its callback unchanged to the wiki editor RPC proxy.
 */
@ParametersAreNonnullByDefault
public final class WikiEditorMediator {

    /**
     * Null until the first getInstance call, which creates it; later calls return it.
     */
    private static WikiEditorMediator _instance;

    /**
     * GWT.create supplies the asynchronous proxy for the remote service interface.
     */
    private final WikiEditorRemoteServiceAsync _wikiEditorProxy = GWT.create(WikiEditorRemoteService.class);

    private WikiEditorMediator() {
        // Sets the endpoint in the constructor, so every call made through the proxy goes to this
        // URL.
        UrlUtil.setRemoteServiceUrl(_wikiEditorProxy, WikiEditorRemoteService.URL);
    }

    public static synchronized WikiEditorMediator getInstance() {
        if (_instance == null) {
            _instance = new WikiEditorMediator();
        }

        return _instance;
    }

    public void getWikiEditorById(final WikiEditorId id, final AsyncCallback<WikiEditor> callback) {
        _wikiEditorProxy.getWikiEditorById(id, callback);
    }

    public void getWikiVersionBadges(final WikiEditorId id, final int offset, final int limit,
            final AsyncCallback<ListAndCount<WikiVersionBadge>> callback) {
        // offset and limit page through the badges; WikiVersionsWidget asks for offset 0 and up to
        // 1000.
        _wikiEditorProxy.getWikiVersionBadges(id, offset, limit, callback);
    }

    public void getWikiVersion(final WikiVersionId id, final AsyncCallback<WikiVersion> callback) {
        _wikiEditorProxy.getWikiVersion(id, callback);
    }

    public void getWikiVersionDiff(final WikiVersionId oldId, final WikiVersionId newId,
            final AsyncCallback<String> callback) {
        _wikiEditorProxy.getWikiVersionDiff(oldId, newId, callback);
    }

    public void restoreVersion(final WikiVersionId id, final AsyncCallback<Void> callback) {
        _wikiEditorProxy.restoreVersion(id, callback);
    }

    public void deleteWikiVersion(final WikiVersionId id, final AsyncCallback<Void> callback) {
        _wikiEditorProxy.deleteWikiVersion(id, callback);
    }
}
