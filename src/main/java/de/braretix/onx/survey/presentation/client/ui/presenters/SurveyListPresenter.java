/*
 * Builds and refreshes a panel that lists the surveys below one parent entity. The constructor
 * starts an asynchronous load of the first page of survey teasers. When the reply arrives, the
 * panel is cleared and refilled with one row per teaser, or with a single "no surveys" label. Each
 * row can offer a delete button that asks for confirmation, calls the server and then reloads the
 * whole list into the same panel. The panel is the only state shared between these steps.
 */
package de.braretix.onx.survey.presentation.client.ui.presenters;

import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.survey.presentation.client.SurveyClientFactory;
import de.braretix.onx.survey.presentation.client.ui.SurveyDetailsHandler;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.SurveyTeaser;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Lists the surveys of one entity: title linking to the survey, owner, creation and expiry date,
 * and a delete option where the user may delete the survey.
 */
@ParametersAreNonnullByDefault
public class SurveyListPresenter {

    /**
     * Limit sent with every load, always starting at 0. There is no paging, so surveys past this
     * count are not listed, and the server may lower the limit further.
     */
    private static final int MAX_SURVEYS = 100;

    private final EntityId _parentId;
    private final SurveyClientFactory _surveyClientFactory;
    private final SurveyConstants _constants;

    /**
     * The one widget handed out by getView. Reloads clear and refill it rather than replacing it,
     * so a caller that already placed the view keeps showing current data.
     */
    private final FlowPanel _view = new FlowPanel();

    public SurveyListPresenter(final EntityId parentId, final SurveyClientFactory surveyClientFactory,
            final SurveyConstants constants) {
        _parentId = parentId;
        _surveyClientFactory = surveyClientFactory;
        _constants = constants;
        _view.addStyleName("survey-list");
        // The request goes out as soon as the presenter is constructed, so the view stays empty
        // until the reply arrives.
        loadSurveys();
    }

    @Nonnull
    public IsWidget getView() {
        return _view;
    }

    private void loadSurveys() {
        _surveyClientFactory.controller().getSurveyTeasersByParentId(_parentId, 0, MAX_SURVEYS,
                new ErrorHandlingAsyncCallback<ListAndCount<SurveyTeaser>>() {
                    @Override
                    public void handleSuccess(final ListAndCount<SurveyTeaser> result) {
                        // Only the success case is overridden here; nothing in this class changes
                        // the view when the call fails.
                        showSurveys(result);
                    }
                });
    }

    private void showSurveys(final ListAndCount<SurveyTeaser> surveys) {
        // Clearing first makes a reload after a delete replace the old rows instead of adding a
        // second copy below them.
        _view.clear();
        if (surveys.isEmpty()) {
            final Label noSurveys = new Label(_constants.noSurveysAvailable());
            noSurveys.addStyleName("survey-list-empty");
            _view.add(noSurveys);
            return;
        }
        for (final SurveyTeaser survey : surveys) {
            _view.add(createRow(survey));
        }
    }

    @Nonnull
    private FlowPanel createRow(final SurveyTeaser survey) {
        final FlowPanel row = new FlowPanel();
        row.addStyleName("survey-list-row");
        if (survey.isExpired()) {
            row.addStyleName("expired");
        }

        // The title links to the survey's details token built from its id; the second argument is
        // passed as false.
        row.add(new Hyperlink(survey.getTitle(), SurveyDetailsHandler.token(survey.getSurveyId(), false)));

        if (survey.getOwner() != null) {
            row.add(new Label(_constants.adminLabel() + ": " + survey.getOwner().getFullName()));
        }

        final DBSurvey surveyData = survey.getSurveyData();
        // Without survey data, neither date line appears. With it, the expiry line always appears,
        // using the "does not expire" text when no expiry date is set, while the creation line
        // needs a date.
        if (surveyData != null) {
            final Date createDate = surveyData.getCreateDate();
            if (createDate != null) {
                row.add(new Label(_constants.createAtLabel() + " " + formatDate(createDate)));
            }
            final Date expiredDate = surveyData.getExpiredDate();
            row.add(new Label(_constants.expiredDateLabel() + " "
                    + (expiredDate == null ? _constants.surveyDoNotExpired() : formatDate(expiredDate))));
        }

        // A null action set counts as not allowed. Even when the button is shown, the server's
        // deleteSurvey still receives the user's authorization context.
        if (survey.getAllowedActions() != null && survey.getAllowedActions().contains(StaticAction.SURVEY_DELETE)) {
            row.add(new JCButton(_constants.deleteSurveyOption(), event -> deleteSurvey(survey)));
        }
        return row;
    }

    private void deleteSurvey(final SurveyTeaser survey) {
        // The delete call runs only from the popup's confirm handler. On success the full list is
        // fetched again, so the rows and their order come from the server rather than from
        // removing one row locally.
        ConfirmPopup.makeConfirmPopup(_constants.realyWantDeleteSurvey(),
                event -> _surveyClientFactory.controller().deleteSurvey(survey.getSurveyId(),
                        new ErrorHandlingAsyncCallback<Void>() {
                            @Override
                            public void handleSuccess(final Void result) {
                                loadSurveys();
                            }
                        })).center();
    }

    @Nonnull
    private static String formatDate(final Date date) {
        // Uses the formatter of the shared client factory instance, which is why this helper can
        // be static.
        return ClientFactoryImpl.INSTANCE.dateFormatter().formatDate(date);
    }
}
