/*
 * Opens one survey as a selected tab of its parent entity's page, driven by a history token that
 * holds the survey id and a flag for showing the result. The handler loads the survey first,
 * because the page it hands to the framework is the parent entity's page, not one of its own. The
 * same parameter type string and default array serve both for parsing tokens and, in token(), for
 * building them, so both directions stay in step.
 */
package de.braretix.onx.survey.presentation.client.ui;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.TokenUtilClient;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.presentation.client.ui.JustEntityAppPage;
import de.braretix.onx.container.presentation.client.ui.JustEntityAppWidget;
import de.braretix.onx.container.presentation.client.ui.WidgetPartOfEntityHistoryItemHandler;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyId;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows one survey inside its parent entity's page, on the surveys tab. The token holds the survey
 * id and whether the result is shown instead of the questions.
 */
@ParametersAreNonnullByDefault
public final class SurveyDetailsHandler extends WidgetPartOfEntityHistoryItemHandler {

    /**
     * Parameter type description for the two token params; getParamTypes and token() share it, so
     * tokens built here parse back in the same positions createWidget reads.
     */
    private static final String PARAM_TYPES = "LB";

    /**
     * Defaults per position: no survey id, and the result flag off.
     */
    private static final Object[] DEFAULT_PARAMS = new Object[] { null, Boolean.FALSE };

    public SurveyDetailsHandler(final ClientFactory clientFactory) {
        super(clientFactory);
    }

    @Override
    public void createWidget(final ClientFactory clientFactory, final HistoryTokenState state,
            final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback titleCallback) {
        final TokenUtil.TokenIdAndParams tokenIdAndParams = state.getTokenIdAndParams();
        final SurveyId surveyId = new SurveyId(tokenIdAndParams.longParam(0));
        // A missing flag comes back as null here and, like false, opens the questions rather than
        // the result.
        final Boolean showResultParam = tokenIdAndParams.getBoolean(1);
        final boolean showResult = showResultParam != null && showResultParam;

        // The parent entity must be known before its page can be built, so the survey is loaded
        // first.
        clientFactory.surveyClientFactory().controller().getSurveyDetailsById(surveyId,
                new ErrorHandlingAsyncCallback<SurveyDetails>(clientFactory) {
                    @Override
                    public void handleSuccess(final SurveyDetails result) {
                        // The survey is opened as a selection inside the parent entity's page: the
                        // surveys tab, the survey widget type, the survey's global id and the flag
                        // as the string "true" or "false".
                        clientFactory.entityFactory().getJustEntityAppPage(result.getParentEntity().getId(),
                                SelectedTab.create(StaticEntityTab.SURVEYS.name(),
                                        JustEntityAppWidget.SURVEY_WIDGET_TYPE, GlobalId.asString(surveyId),
                                        String.valueOf(showResult)),
                                titleCallback,
                                new ErrorHandlingAsyncCallback<JustEntityAppPage>(clientFactory) {
                                    @Override
                                    public void handleSuccess(final JustEntityAppPage page) {
                                        // The survey's own title is set only after the page has
                                        // been handed to the framework, so it is the last title
                                        // set on this path.
                                        callback.onWidgetCreated(page);
                                        titleCallback.setPageTitle(result.getTitle());
                                    }
                                });
                    }
                });
    }

    @Override
    public Object[] getDefaultParams() {
        // Returns a copy, so a caller that changes the array cannot alter the shared defaults that
        // token() also uses.
        return Arrays.copyOf(DEFAULT_PARAMS, DEFAULT_PARAMS.length);
    }

    @Override
    public String getParamTypes() {
        return PARAM_TYPES;
    }

    @Override
    public void getItemIdOfWidget(final List<?> params, final AsyncCallback<GlobalId> callback) {
        // Element 0 is the survey id from the token, in the same position as in DEFAULT_PARAMS;
        // any value that is not a Long fails the cast with a ClassCastException.
        callback.onSuccess(GlobalId.create((Long) params.get(0), ItemType.SURVEY));
    }

    /**
     * @param showResult whether the page opens with the result of the survey
     */
    @Nonnull
    public static String token(final SurveyId id, final boolean showResult) {
        return TokenUtilClient.createTokenWithDefaultParams(HistoryToken.SURVEY, PARAM_TYPES,
                new Object[] { id, showResult }, DEFAULT_PARAMS);
    }
}
