/*
 * Builds a page that lists an entity's versions in a table and shows the differences between two
 * of them that the user picks. The constructor lays out the title, the table, the compare button
 * and the differences area, then starts loading the versions asynchronously. When they arrive,
 * showVersions fills the table and preselects a pair. The radio buttons write the picked pair into
 * _oldVersion and _newVersion. compare reads those two fields, asks the server for the
 * differences, and puts the returned markup into _differences.
 */
package de.braretix.onx.container.presentation.client.ui.version;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.collect.ImmutableList;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.container.presentation.client.EntityVersionClientFactory;
import de.braretix.onx.container.presentation.client.EntityVersionClientFactoryImpl;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Page to compare two versions of an entity: lists its versions, each with a radio button for the
 * older and one for the newer version of the comparison, and shows the differences of the two
 * versions picked.
 */
@ParametersAreNonnullByDefault
public class EntityVersionComparePageWidget extends Composite {

    private static final EntityVersionConstants I18N = I18nMediator.ENTITY_VERSION_CONSTANTS;

    /**
     * A single static factory instance, shared by every instance of this page, supplies the
     * controller for both server calls.
     */
    private static final EntityVersionClientFactory VERSION_CLIENT_FACTORY = new EntityVersionClientFactoryImpl();

    /**
     * Column indexes of the version table; the two radio columns get no header text in row 0.
     */
    private static final int COLUMN_OLD = 0;
    private static final int COLUMN_NEW = 1;
    private static final int COLUMN_VERSION = 2;
    private static final int COLUMN_CREATION_DATE = 3;
    private static final int COLUMN_CHANGE_MESSAGE = 4;

    private final ClientFactory _clientFactory;
    private final EntityId _entityId;
    private final FlexTable _versionTable = new FlexTable();
    private final HTML _differences = new HTML();

    /**
     * Stays null until a version is preselected or picked; compare does nothing while either of
     * the two fields is null.
     */
    @CheckForNull
    private EntityVersionId _oldVersion;

    @CheckForNull
    private EntityVersionId _newVersion;

    /**
     * The version table is empty when the constructor returns and is filled only when the
     * asynchronous getVersions call answers.
     */
    public EntityVersionComparePageWidget(final ClientFactory clientFactory, final EntityId entityId,
            final PageTitleCallback pageTitleCallback) {
        _clientFactory = clientFactory;
        _entityId = entityId;

        final FlowPanel container = new FlowPanel();
        container.addStyleName("entity-version-compare");
        final Label title = new Label(I18N.compareVersions());
        title.addStyleName("entity-version-compare-title");
        container.add(title);

        _versionTable.addStyleName("entity-version-compare-versions");
        container.add(_versionTable);

        final JCButton compareButton = new JCButton(I18N.compareVersions());
        compareButton.addClickHandler(event -> compare());
        container.add(compareButton);

        _differences.addStyleName("entity-version-compare-differences");
        container.add(_differences);
        // initWidget hands the container to the Composite and must run once before the widget is
        // used.
        initWidget(container);

        pageTitleCallback.setPageTitle(I18N.compareBreadcrumbTitle());
        loadVersions();
    }

    /**
     * Any failure goes to the ErrorHandlingAsyncCallback built with the client factory; only a
     * success reaches showVersions.
     */
    private void loadVersions() {
        VERSION_CLIENT_FACTORY.controller().getVersions(_entityId,
            new ErrorHandlingAsyncCallback<ImmutableList<EntityVersionClientModel>>(_clientFactory) {

                @Override
                public void handleSuccess(final ImmutableList<EntityVersionClientModel> result) {
                    showVersions(result);
                }
            });
    }

    private void showVersions(final ImmutableList<EntityVersionClientModel> versions) {
        // Clears every row, the header included, so the header is written again before the version
        // rows, which start at row 1.
        _versionTable.removeAllRows();
        _versionTable.setText(0, COLUMN_VERSION, I18N.version());
        _versionTable.setText(0, COLUMN_CREATION_DATE, I18N.creationDate());
        _versionTable.setText(0, COLUMN_CHANGE_MESSAGE, I18N.changeMessage());

        // Each column forms its own exclusive group, "-old" or "-new". The entity id in the name
        // keeps the groups of pages for different entities apart.
        final String groupName = "entity-version-compare-" + _entityId.getId();
        int row = 1;
        for (final EntityVersionClientModel version : versions) {
            final EntityVersionId versionId = version.getId();
            final RadioButton oldButton = new RadioButton(groupName + "-old");
            oldButton.setTitle(I18N.selectVersionRadioTitle());
            // Each lambda captures the versionId of its own row, so checking a button records that
            // row's version.
            oldButton.addValueChangeHandler(event -> _oldVersion = versionId);
            final RadioButton newButton = new RadioButton(groupName + "-new");
            newButton.setTitle(I18N.selectVersionRadioTitle());
            newButton.addValueChangeHandler(event -> _newVersion = versionId);

            // Versions come newest first: preselected are the newest and the one before it.
            if (row == 1) {
                // setValue without the fire-events flag raises no ValueChangeEvent, so the field
                // is set here by hand to match the checked button.
                newButton.setValue(Boolean.TRUE);
                _newVersion = versionId;
            } else if (row == 2) {
                // With a single version, no row 2 exists, _oldVersion stays null, and the compare
                // button has no effect.
                oldButton.setValue(Boolean.TRUE);
                _oldVersion = versionId;
            }

            _versionTable.setWidget(row, COLUMN_OLD, oldButton);
            _versionTable.setWidget(row, COLUMN_NEW, newButton);
            _versionTable.setText(row, COLUMN_VERSION, version.getVersionString());
            // A missing creation date or change message shows as an empty cell.
            _versionTable.setText(row, COLUMN_CREATION_DATE, version.getCreationDate() != null
                ? _clientFactory.dateFormatter().formatDate(version.getCreationDate()) : "");
            _versionTable.setText(row, COLUMN_CHANGE_MESSAGE,
                version.getChangeMessage() != null ? version.getChangeMessage() : "");
            row++;
        }
    }

    private void compare() {
        final EntityVersionId oldVersion = _oldVersion;
        final EntityVersionId newVersion = _newVersion;
        if (oldVersion == null || newVersion == null) {
            return;
        }
        // The old version goes first and the new one second; the two may be the same version if
        // the user picks one row in both columns.
        VERSION_CLIENT_FACTORY.controller().compareVersions(oldVersion, newVersion,
            new ErrorHandlingAsyncCallback<String>(_clientFactory) {

                // Each successful answer replaces the whole differences area with the new markup.
                @Override
                public void handleSuccess(final String result) {
                    // The server builds the markup of the differences from the escaped content.
                    _differences.setHTML(SafeHtmlUtils.fromTrustedString(result));
                }
            });
    }
}
