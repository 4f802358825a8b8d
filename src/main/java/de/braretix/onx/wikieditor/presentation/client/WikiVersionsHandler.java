/*
 * Handles the history item for a wiki editor's version-history page, and offers static helpers
 * that build links and history tokens pointing to it. createWidget reads the editor id and an
 * optional version id from the token, then loads the editor asynchronously. Next it asks the
 * entity factory for the parent entity's app page, with the dashboard tab and a WIKI_VERSIONS
 * sub-view selected. Only when that second call succeeds is the page handed to the callback and
 * the title set. The two-parameter token layout that token() writes through createHistoryItem
 * (editor id, then version id) must stay in step with getParamTypes, getDefaultParams and the
 * positions read in createWidget.
 */
package de.braretix.onx.wikieditor.presentation.client;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.presentation.client.ui.JustEntityAppPage;
import de.braretix.onx.container.presentation.client.ui.WidgetPartOfEntityHistoryItemHandler;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.wikieditor.presentation.client.ui.WikiVersionsWidget;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorMessages;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionTeaser;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class WikiVersionsHandler extends WidgetPartOfEntityHistoryItemHandler {

    private static final WikiEditorMessages WIKI_EDITOR_MSG = I18nMediator.WIKI_EDITOR_MSG;

    public WikiVersionsHandler(final ClientFactory clientFactory) {
        super(clientFactory);
    }

    @Override
    public void createWidget(final ClientFactory clientFactory,
            final HistoryTokenState state,
            final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback titleCallback) {
        final TokenUtil.TokenIdAndParams tokenIdAndParams = state.getTokenIdAndParams();
        // Position 0 is read as a required long. Position 1 goes through getLong and may be
        // absent, in which case wikiVersionId stays null.
        final WikiEditorId wikiEditorId = new WikiEditorId(tokenIdAndParams.longParam(0));
        final Long wikiVersionIdParam = tokenIdAndParams.getLong(1);
        final WikiVersionId wikiVersionId = wikiVersionIdParam != null ? new WikiVersionId(wikiVersionIdParam) : null;

        WikiEditorMediator.getInstance().getWikiEditorById(wikiEditorId, new ErrorHandlingAsyncCallback<WikiEditor>() {
            @Override
            public void handleSuccess(final WikiEditor result) {
                // The parent id is cast to EntityId. A parent of any other GlobalId subtype would
                // throw ClassCastException inside the success callback.
                final EntityId entityId = (EntityId) result.getParentId();
                clientFactory.entityFactory().getJustEntityAppPage(entityId,
                        SelectedTab.create(StaticEntityTab.DASHBOARD.name(),
                                "WIKI_VERSIONS", GlobalId.asString(wikiEditorId), GlobalId.asString(wikiVersionId)),
                        titleCallback,
                        new ErrorHandlingAsyncCallback<JustEntityAppPage>(clientFactory) {
                            @Override
                            public void handleSuccess(final JustEntityAppPage page) {
                                callback.onWidgetCreated(page);
                                // The version-history title is set after the page reaches the
                                // callback. On this path it is applied last, even though
                                // titleCallback was also given to getJustEntityAppPage.
                                titleCallback.setPageTitle(I18nMediator.WIKI_EDITOR.versionHistory());
                            }
                        });
            }
        });
    }

    @Override
    public Object[] getDefaultParams() {
        // There is one null default per parameter type character, matching the two token positions
        // read in createWidget.
        return new Object[] { null, null };
    }

    @Override
    public String getParamTypes() {
        // There is one character per token parameter. Its length must match getDefaultParams and
        // the positions 0 and 1 read in createWidget.
        return "LL";
    }

    @Override
    public void getItemIdOfWidget(final List<?> params, final AsyncCallback<GlobalId> callback) {
        // Only the editor id at position 0 is used, so the item reported for this page is the
        // WIKI_EDITOR, never the selected version.
        callback.onSuccess(GlobalId.create((Long) params.get(0), ItemType.WIKI_EDITOR));
    }

    @Nonnull
    public static Widget linkToVersion(final WikiVersionsWidget w, final WikiVersionTeaser v) {
        return linkToVersion(w, v.getVersion(), v.getId());
    }

    @Nonnull
    public static Widget linkToVersion(final WikiVersionsWidget w, final int version,
            @Nullable final WikiVersionId versionId) {
        // A non-null version id gives an Anchor that switches the given widget in place through
        // showVersion, without a history token. A null id gives a non-clickable InlineLabel with
        // the same text.
        final String text = WIKI_EDITOR_MSG.version(version);
        if (versionId != null) {
            final Anchor versionWidget = new Anchor(text);
            versionWidget.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(final ClickEvent unused) {
                    w.showVersion(versionId);
                }
            });
            return versionWidget;
        } else {
            return new InlineLabel(text);
        }
    }

    @Nonnull
    public static Widget linkToVersion(final WikiEditorId id, final WikiVersionTeaser version) {
        // Unlike the widget-bound overload, this link navigates through a history token, so it
        // also works outside an existing WikiVersionsWidget.
        return new Hyperlink(WIKI_EDITOR_MSG.version(version.getVersion()), token(id, version));
    }

    @Nonnull
    public static String token(final WikiEditorId id, @Nullable final WikiVersionTeaser version) {
        // A null teaser yields a null version id at position 1. createWidget reads that back as no
        // selected version.
        final WikiVersionId versionId = version == null ? null : version.getId();
        return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.WIKI_EDITOR_VERSIONS, id,
                versionId);
    }

    @Nonnull
    public static String token(final WikiEditorId id) {
        return token(id, null);
    }
}
