/*
 * Builds a two-column view: on the left a list with one VersionRow per version badge, on the right
 * a content panel showing either one version's text or a diff of two versions. setWikiEditor
 * stores the editor, requests the badges, and shows the editor's current version at once. All
 * server calls go through WikiEditorMediator with ErrorHandlingAsyncCallback, so the panels change
 * only on success. Restoring or deleting a version reloads the editor, and that calls
 * setWikiEditor again, which rebuilds the list. The stored editor and the list of rows are the
 * shared state that row buttons and the compare button read later.
 */
package de.braretix.onx.wikieditor.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.client.ui.MessagePopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.wikieditor.presentation.client.WikiEditorMediator;
import de.braretix.onx.wikieditor.presentation.client.WikiVersionsHandler;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorConstants;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorMessages;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;
import de.braretix.onx.wikieditor.shared.model.WikiVersionBadge;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The version history of one wiki editor: a list of all versions with author and date, the text of
 * the selected version, and a comparison of two versions chosen by their check boxes. Versions can
 * be restored or deleted where the user may do so.
 */
@ParametersAreNonnullByDefault
public class WikiVersionsWidget {

    /**
     * Only badges 0 to 999 are requested, so a history longer than 1000 versions is not fully
     * listed.
     */
    private static final int MAX_VERSIONS = 1000;

    private static final WikiEditorConstants WIKI_EDITOR = I18nMediator.WIKI_EDITOR;
    private static final WikiEditorMessages WIKI_EDITOR_MSG = I18nMediator.WIKI_EDITOR_MSG;

    private final ClientFactory _clientFactory;

    private final FlowPanel _view = new FlowPanel();
    private final FlowPanel _versionList = new FlowPanel();
    private final FlowPanel _contentPanel = new FlowPanel();

    /**
     * Kept in step with the children of _versionList; compareSelectedVersions reads the check
     * boxes from here.
     */
    private final List<VersionRow> _rows = new ArrayList<>();

    /**
     * Null until setWikiEditor runs; every reader copies it to a local and returns early or treats
     * it as absent when it is null.
     */
    @CheckForNull
    private WikiEditor _wikiEditor;

    public WikiVersionsWidget(final ClientFactory clientFactory) {
        _clientFactory = clientFactory;

        _view.addStyleName("wiki-versions");
        _versionList.addStyleName("wiki-versions-list");
        _contentPanel.addStyleName("wiki-versions-content");

        final FlowPanel listColumn = new FlowPanel();
        listColumn.addStyleName("wiki-versions-list-column");
        final Label listHeader = new Label(WIKI_EDITOR.versionHistory());
        listHeader.addStyleName("wiki-versions-header");
        listColumn.add(listHeader);
        listColumn.add(new Label(WIKI_EDITOR.toCompareSelectVersions()));
        listColumn.add(_versionList);
        // The compare button sits under the list permanently; whether two versions are selected is
        // only checked when it is clicked.
        listColumn.add(new JCButton(WIKI_EDITOR.compare(), event -> compareSelectedVersions()));

        _view.add(listColumn);
        _view.add(_contentPanel);
    }

    /**
     * Shows the history of the given editor, starting with its current version.
     */
    public void setWikiEditor(final WikiEditor wikiEditor) {
        // Must be set before loadVersions, which reads the field, and before the badges arrive,
        // because each VersionRow checks it to decide its buttons.
        _wikiEditor = wikiEditor;
        loadVersions();
        final WikiVersion currentVersion = wikiEditor.getCurrentVersion();
        // The current version comes with the editor, so its text is shown without another server
        // call while the badge list is still loading.
        if (currentVersion != null) {
            showVersionContent(currentVersion);
        }
    }

    /**
     * Loads the given version and shows its text.
     */
    public void showVersion(final WikiVersionId versionId) {
        // Called when a version link is followed; the content panel changes only when the call
        // succeeds.
        WikiEditorMediator.getInstance().getWikiVersion(versionId,
                new ErrorHandlingAsyncCallback<WikiVersion>(_clientFactory) {
                    @Override
                    public void handleSuccess(final WikiVersion result) {
                        showVersionContent(result);
                    }
                });
    }

    @Nonnull
    public Widget getView() {
        return _view;
    }

    private void loadVersions() {
        final WikiEditor wikiEditor = _wikiEditor;
        if (wikiEditor == null) {
            return;
        }
        WikiEditorMediator.getInstance().getWikiVersionBadges(wikiEditor.getId(), 0, MAX_VERSIONS,
                new ErrorHandlingAsyncCallback<ListAndCount<WikiVersionBadge>>(_clientFactory) {
                    @Override
                    public void handleSuccess(final ListAndCount<WikiVersionBadge> result) {
                        // ListAndCount is passed on as a plain list; its count is not used.
                        showVersionList(result);
                    }
                });
    }

    private void showVersionList(final List<WikiVersionBadge> badges) {
        // Both are cleared together so that _rows always matches the rows on screen; any earlier
        // compare selection is dropped.
        _versionList.clear();
        _rows.clear();
        for (final WikiVersionBadge badge : badges) {
            final VersionRow row = new VersionRow(badge);
            _rows.add(row);
            _versionList.add(row._panel);
        }
    }

    private void showVersionContent(final WikiVersion version) {
        _contentPanel.clear();
        final Label header = new Label(WIKI_EDITOR_MSG.version(version.getVersion()));
        header.addStyleName("wiki-versions-header");
        _contentPanel.add(header);
        _contentPanel.add(new Label(WIKI_EDITOR_MSG.lastSavedByAt(authorName(version.getAuthor()),
                formatDate(version.getCreateDate()))));
        // The version text is set as HTML, not as plain text.
        final HTML text = new HTML(version.getText());
        text.addStyleName("wiki-versions-text");
        _contentPanel.add(text);
    }

    private void compareSelectedVersions() {
        final List<WikiVersionBadge> selected = new ArrayList<>();
        for (final VersionRow row : _rows) {
            if (row._compareBox.getValue()) {
                selected.add(row._badge);
            }
        }
        // Zero, one or three or more ticked boxes show the info popup and send no request.
        if (selected.size() != 2) {
            WidgetUtil.showPopUp(MessagePopup.TYPE_INFO, WIKI_EDITOR.pleaseSelectTwoVersions());
            return;
        }
        // The older version is always the base of the comparison, whatever the selection order.
        final WikiVersionBadge first = selected.get(0);
        final WikiVersionBadge second = selected.get(1);
        // Example: ticking versions 7 and 3 in list order gives older = 3 and newer = 7; with
        // equal numbers the first one in list order counts as older.
        final WikiVersionBadge older = first.getVersion() <= second.getVersion() ? first : second;
        // Compared by reference, so newer is always the other of the two badges.
        final WikiVersionBadge newer = older == first ? second : first;

        WikiEditorMediator.getInstance().getWikiVersionDiff(older.getId(), newer.getId(),
                new ErrorHandlingAsyncCallback<String>(_clientFactory) {
                    @Override
                    public void handleSuccess(final String result) {
                        showDiff(older, newer, result);
                    }
                });
    }

    /**
     * Replaces whatever the content panel showed; the header links let the user open either
     * compared version on its own.
     */
    private void showDiff(final WikiVersionBadge older, final WikiVersionBadge newer, final String diffHtml) {
        _contentPanel.clear();
        final FlowPanel header = new FlowPanel();
        header.addStyleName("wiki-versions-header");
        header.add(WikiVersionsHandler.linkToVersion(this, older));
        header.add(new InlineLabel(" / "));
        header.add(WikiVersionsHandler.linkToVersion(this, newer));
        _contentPanel.add(header);

        final FlowPanel legend = new FlowPanel();
        legend.addStyleName("wiki-versions-legend");
        legend.add(legendItem(WIKI_EDITOR.legendAdded(), "diff-html-added"));
        legend.add(legendItem(WIKI_EDITOR.legendChanged(), "diff-html-changed"));
        legend.add(legendItem(WIKI_EDITOR.legendRemoved(), "diff-html-removed"));
        _contentPanel.add(legend);

        final HTML diff = new HTML(diffHtml);
        diff.addStyleName("wiki-versions-diff");
        _contentPanel.add(diff);
    }

    @Nonnull
    private static Widget legendItem(final String text, final String styleName) {
        final InlineLabel item = new InlineLabel(text);
        item.addStyleName(styleName);
        return item;
    }

    private void restoreVersion(final WikiVersionBadge badge) {
        // Nothing is sent until the user confirms the popup; on success the editor is reloaded
        // because the current version may have changed.
        final ConfirmPopup popup = ConfirmPopup.makeConfirmPopup(
                WIKI_EDITOR_MSG.reallyRestore(WIKI_EDITOR_MSG.version(badge.getVersion())),
                event -> WikiEditorMediator.getInstance().restoreVersion(badge.getId(),
                        new ErrorHandlingAsyncCallback<Void>(_clientFactory) {
                            @Override
                            public void handleSuccess(final Void result) {
                                reloadWikiEditor();
                            }
                        }));
        popup.center();
    }

    private void deleteVersion(final WikiVersionBadge badge) {
        // Same confirm-then-request flow as restoreVersion, with the delete call.
        final ConfirmPopup popup = ConfirmPopup.makeConfirmPopup(
                WIKI_EDITOR_MSG.reallyDelete(WIKI_EDITOR_MSG.version(badge.getVersion())),
                event -> WikiEditorMediator.getInstance().deleteWikiVersion(badge.getId(),
                        new ErrorHandlingAsyncCallback<Void>(_clientFactory) {
                            @Override
                            public void handleSuccess(final Void result) {
                                reloadWikiEditor();
                            }
                        }));
        popup.center();
    }

    /**
     * Restoring or deleting changes the current version, so the editor is loaded again.
     */
    private void reloadWikiEditor() {
        final WikiEditor wikiEditor = _wikiEditor;
        if (wikiEditor == null) {
            return;
        }
        WikiEditorMediator.getInstance().getWikiEditorById(wikiEditor.getId(),
                new ErrorHandlingAsyncCallback<WikiEditor>(_clientFactory) {
                    @Override
                    public void handleSuccess(final WikiEditor result) {
                        // setWikiEditor rebuilds the version list and shows the new current
                        // version.
                        setWikiEditor(result);
                    }
                });
    }

    /**
     * Matches by version ID; with no editor or no current version no row counts as current.
     */
    private boolean isCurrentVersion(final WikiVersionBadge badge) {
        final WikiEditor wikiEditor = _wikiEditor;
        final WikiVersion currentVersion = wikiEditor == null ? null : wikiEditor.getCurrentVersion();
        return currentVersion != null && currentVersion.getId().equals(badge.getId());
    }

    /**
     * Restoring depends on the editor's WIKI_SAVE permission, while deleting is checked per badge
     * against WIKI_DELETE.
     */
    private boolean mayRestore() {
        final WikiEditor wikiEditor = _wikiEditor;
        return wikiEditor != null && wikiEditor.getMay().contains(StaticAction.WIKI_SAVE);
    }

    @Nonnull
    private String formatDate(@Nullable final Date date) {
        // A missing date is shown as an empty string.
        return date == null ? "" : _clientFactory.dateFormatter().formatDateTime(date);
    }

    @Nonnull
    private static String authorName(@Nullable final PersonTeaserModel author) {
        // A missing author is shown with the unknownAuthor text.
        return author == null ? WIKI_EDITOR.unknownAuthor() : author.getFullName();
    }

    /**
     * One line of the version list.
     */
    private final class VersionRow {

        private final WikiVersionBadge _badge;
        private final FlowPanel _panel = new FlowPanel();
        private final CheckBox _compareBox = new CheckBox();

        VersionRow(final WikiVersionBadge badge) {
            _badge = badge;
            _panel.addStyleName("wiki-versions-row");
            _panel.add(_compareBox);
            _panel.add(WikiVersionsHandler.linkToVersion(WikiVersionsWidget.this, badge));
            _panel.add(new Label(authorName(badge.getAuthor())));
            _panel.add(new Label(formatDate(badge.getCreateDate())));

            // Set only for a version that was produced by a restore; the row then links to the
            // version it came from by its number and ID.
            final Integer restoredVersion = badge.getRestoredVersion();
            if (restoredVersion != null) {
                final FlowPanel restoredFrom = new FlowPanel();
                restoredFrom.add(new InlineLabel(WIKI_EDITOR.restoredFrom() + " "));
                restoredFrom.add(WikiVersionsHandler.linkToVersion(WikiVersionsWidget.this, restoredVersion,
                        badge.getRestoredVersionId()));
                _panel.add(restoredFrom);
            }

            // The current version's row never gets restore or delete buttons; the permission
            // checks run once, when the row is built.
            if (!isCurrentVersion(badge)) {
                if (mayRestore()) {
                    _panel.add(new JCButton(WIKI_EDITOR.restoreVersion(), event -> restoreVersion(badge)));
                }
                if (badge.getMay().contains(StaticAction.WIKI_DELETE)) {
                    _panel.add(new JCButton(WIKI_EDITOR.deleteVersion(), event -> deleteVersion(badge)));
                }
            }
        }
    }
}
