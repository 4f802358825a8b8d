/*
 * Shows one survey with a header and a view switch, then fills a content panel with one of three
 * views: answerable questions, the result loaded from the server, or the user's own answers. Each
 * view clears the content panel and bumps a view counter, which the asynchronous result load
 * checks so that a late response cannot overwrite a newer view. The questions view builds one
 * QuestionInput per question; submitting collects and validates them all before one save call.
 * After saving or deleting answers, the survey is loaded again and a new instance of this widget
 * replaces everything inside the root panel, because the loaded details are fixed for the life of
 * an instance.
 */
package de.braretix.onx.survey.presentation.client.ui;

import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.client.ui.MessagePopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TextArea;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.survey.presentation.client.SurveyClientFactory;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;
import de.braretix.onx.survey.shared.model.DBMultipleChoiceAnswer;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.MultipleChoiceAnswerId;
import de.braretix.onx.survey.shared.model.SurveyAnswerResult;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyQuestionId;
import de.braretix.onx.survey.shared.model.SurveyResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One survey: its header, and one of three views the user switches between: the questions to
 * answer, the result, and the user's own answers.
 */
@ParametersAreNonnullByDefault
public class SurveyDetailsWidget extends Composite {

    /**
     * Fixed for this instance; after saving or deleting answers a new widget built from fresh
     * details takes over instead of this field being updated.
     */
    private final SurveyDetails _details;
    private final ClientFactory _clientFactory;
    private final SurveyClientFactory _surveyClientFactory;
    private final SurveyConstants _constants;
    private final SurveyMessages _messages;
    /**
     * Compared with the long inside each question's id in createQuestionPanel.
     */
    private final long _highlightedQuestionId;
    /**
     * Kept so that the widget built in reloadDetails can set the page title again.
     */
    private final PageTitleCallback _titleCallback;

    /**
     * Root of the widget; header, view switch and content live here, and reloadDetails clears it
     * to host the replacement widget.
     */
    private final FlowPanel _panel = new FlowPanel();
    /**
     * Holds only the current view; every show method clears it first.
     */
    private final FlowPanel _content = new FlowPanel();

    /**
     * Filled only by showQuestions and read by submitAnswers, whose button exists only in that
     * view.
     */
    private final List<QuestionInput> _questionInputs = new ArrayList<>();

    /** Counts the views opened, so that a result arriving for an earlier view is not shown. */
    private int _view;

    /**
     * @param showResult open the result view
     * @param showMyAnswers open the view of the user's own answers (if the result is not shown)
     * @param showQuestions open the questions view (if neither result nor own answers are shown)
     * @param highlightedQuestionId id of a question to mark and scroll to, 0 for none
     */
    public SurveyDetailsWidget(final SurveyDetails details, final boolean showResult, final boolean showMyAnswers,
            final boolean showQuestions, final long highlightedQuestionId, final PageTitleCallback titleCallback,
            final ClientFactory clientFactory) {
        _details = details;
        _clientFactory = clientFactory;
        _surveyClientFactory = clientFactory.surveyClientFactory();
        _constants = _surveyClientFactory.i18nConstants();
        _messages = _surveyClientFactory.i18nMessages();
        _highlightedQuestionId = highlightedQuestionId;
        _titleCallback = titleCallback;

        initWidget(_panel);
        addStyleName("survey-details");
        titleCallback.setPageTitle(details.getTitle());

        _panel.add(createHeader());
        _panel.add(createViewSwitch());
        _content.addStyleName("survey-details-content");
        _panel.add(_content);

        // Picks the first view. Own answers need actual participation, and without participation
        // the questions always win. For example, with showResult false, showMyAnswers true and no
        // answers yet, the second test fails and the third opens the questions; with all three
        // flags false and answers given, the final branch opens the own answers.
        if (showResult) {
            showResult();
        } else if (showMyAnswers && hasParticipated()) {
            showMyAnswers();
        } else if (showQuestions || !hasParticipated()) {
            showQuestions();
        } else {
            showMyAnswers();
        }
    }

    @Nonnull
    private FlowPanel createHeader() {
        final FlowPanel header = new FlowPanel();
        header.addStyleName("survey-details-header");
        final Label title = new Label(_details.getTitle());
        title.addStyleName("survey-details-title");
        header.add(title);

        // Survey data may be null; then the created-by line is left out and the expiry line shows
        // the text for a survey that does not expire.
        final DBSurvey survey = _details.getSurveyData();
        final Date createDate = survey == null ? null : survey.getCreateDate();
        if (_details.getSurveyOwner() != null && createDate != null) {
            header.add(new Label(_messages.createdByWithDateAndTime(_details.getSurveyOwner().getFullName(),
                    _clientFactory.dateFormatter().formatDate(createDate),
                    _clientFactory.dateFormatter().formatTime(createDate))));
        }
        final Date expiredDate = survey == null ? null : survey.getExpiredDate();
        header.add(new Label(_constants.expiredDateLabel() + " " + (expiredDate == null
                ? _constants.surveyDoNotExpired()
                : _clientFactory.dateFormatter().formatDateTime(expiredDate))));
        header.add(new Label(_constants.participantCountLabel() + " " + _details.getParticipantCount()));
        header.add(new Label(hasParticipated() ? _constants.youHaveParticipated() : _constants.youDontHaveParticipated()));
        return header;
    }

    @Nonnull
    private FlowPanel createViewSwitch() {
        final FlowPanel viewSwitch = new FlowPanel();
        viewSwitch.addStyleName("survey-details-view-switch");
        viewSwitch.add(new JCButton(_constants.displaySurveyQuestions(), event -> showQuestions()));
        viewSwitch.add(new JCButton(_constants.displayResultLabel(), event -> showResult()));
        // The own answers button is decided once at construction; a reload builds a new widget, so
        // it reflects the new participation state.
        if (hasParticipated()) {
            viewSwitch.add(new JCButton(_constants.displayMyAnswersLabel(), event -> showMyAnswers()));
        }
        return viewSwitch;
    }

    private boolean may(final Action action) {
        final ImmutableSet<Action> allowedActions = _details.getAllowedActions();
        // A null set of allowed actions denies every action.
        return allowedActions != null && allowedActions.contains(action);
    }

    private boolean hasParticipated() {
        final ImmutableList<DBSurveyParticipantAnswer> answers = _details.getCurrentUserAnswers();
        // Participation means at least one stored answer of the current user; a null or empty list
        // counts as not participated.
        return answers != null && !answers.isEmpty();
    }

    @Nonnull
    private List<DBSurveyQuestion> questions() {
        final DBSurvey survey = _details.getSurveyData();
        if (survey == null || survey.getQuestions() == null) {
            return Collections.emptyList();
        }
        return survey.getQuestions();
    }

    /**
     * @return the reason why the user cannot answer, or null if the user may answer
     */
    @CheckForNull
    private String participationBlockedMessage() {
        if (_details.isExpired()) {
            return _constants.surveyExpiredMessages();
        }
        if (!may(StaticAction.SURVEY_PARTICIPATE)) {
            return _constants.onlyMemberMayParticipateMessages();
        }
        final DBSurvey survey = _details.getSurveyData();
        if (hasParticipated() && (survey == null || !survey.isParticipantMayModify())) {
            return _constants.alreadyParticipateMessages();
        }
        return null;
    }

    private void showQuestions() {
        // Bumping the counter makes any result still loading for an earlier view drop its
        // response.
        _view++;
        _content.clear();
        _questionInputs.clear();
        final List<DBSurveyQuestion> questions = questions();
        // Without questions no inputs are created, so there is nothing to submit and no button is
        // added.
        if (questions.isEmpty()) {
            _content.add(new Label(_constants.surveyNotPublished()));
            return;
        }
        final String blockedMessage = participationBlockedMessage();
        for (final DBSurveyQuestion question : questions) {
            // When blocked, the inputs are still built, disabled, and show the user's earlier
            // answers.
            final QuestionInput input = new QuestionInput(question, blockedMessage == null);
            _questionInputs.add(input);
            _content.add(input._panel);
        }
        if (blockedMessage != null) {
            final Label blocked = new Label(blockedMessage);
            blocked.addStyleName("survey-details-blocked");
            _content.add(blocked);
        } else {
            _content.add(new JCButton(_constants.submitAnswers(), event -> submitAnswers()));
        }
    }

    private void submitAnswers() {
        final ArrayList<DBSurveyParticipantAnswer> answers = new ArrayList<>();
        boolean valid = true;
        for (final QuestionInput input : _questionInputs) {
            // Uses &= rather than && so every question runs its validation and each invalid one is
            // marked, not only the first.
            valid &= input.collectAnswers(answers);
        }
        // Answers gathered from valid questions are thrown away here; nothing is saved unless all
        // questions pass.
        if (!valid) {
            WidgetUtil.showPopUp(MessagePopup.TYPE_ERROR, _constants.errorOcursSeeRedMarkedFields());
            return;
        }
        _surveyClientFactory.controller().saveSurveyParticipantAnswers(_details.getSurveyId(), answers,
                new ErrorHandlingAsyncCallback<Void>(_clientFactory) {
                    @Override
                    public void handleSuccess(final Void result) {
                        WidgetUtil.showPopUp(MessagePopup.TYPE_SUCCESS, _constants.answersSaved());
                        // After a save the survey is loaded again and opens on the result view.
                        reloadDetails(true);
                    }
                });
    }

    private void showResult() {
        // The view number is captured so the callback can tell whether the user has moved on.
        final int view = ++_view;
        _content.clear();
        // Without the read permission no request is sent; only a notice is shown.
        if (!may(StaticAction.SURVEY_READ_RESULT)) {
            _content.add(new Label(_constants.resultOnlyForAdminVisible()));
            return;
        }
        _surveyClientFactory.controller().getSurveyResultById(_details.getSurveyId(),
                new ErrorHandlingAsyncCallback<SurveyResult>(_clientFactory) {
                    @Override
                    public void handleSuccess(final SurveyResult result) {
                        // Stale response: for example, result opened as view 3, then questions
                        // opened as view 4 before the answer arrived; 3 differs from 4 and nothing
                        // is drawn.
                        if (view != _view) {
                            return;
                        }
                        showResult(result);
                    }
                });
    }

    private void showResult(final SurveyResult result) {
        _content.clear();
        final Label header = new Label(_constants.resultOfSurveyLabel());
        header.addStyleName("survey-details-section-header");
        _content.add(header);
        // With no participants at all, only the empty notice is shown and the questions are
        // skipped.
        if (result.getParticipantCount() == 0) {
            _content.add(new Label(_constants.noAnswersForThisSurvey()));
            return;
        }
        for (final DBSurveyQuestion question : questions()) {
            final FlowPanel questionPanel = createQuestionPanel(question);
            questionPanel.add(new Label(_messages.surveyResultQuestionAndParticipantCount(question.getQuestion(),
                    result.getQuestionParticipantCounts().count(question.getId()))));
            final List<SurveyAnswerResult> answerResults = result.getAnswerResults().get(question.getId());
            if (answerResults.isEmpty()) {
                questionPanel.add(new Label(_constants.noAnswersAvailable()));
            }
            // Free text questions show one label per result entry with its texts; choice questions
            // show the choice text followed by its participant count, such as "Yes: 4".
            for (final SurveyAnswerResult answerResult : answerResults) {
                final Label answerLabel;
                if (question.isFreetextAnswer()) {
                    answerLabel = new Label(answerResult.getFreetextAnswers());
                } else {
                    answerLabel = new Label(answerText(question, answerResult.getMultipleChoiceAnswerId()) + ": "
                            + answerResult.getParticipantCount());
                }
                answerLabel.addStyleName("survey-details-answer-result");
                questionPanel.add(answerLabel);
            }
            _content.add(questionPanel);
        }
    }

    private void showMyAnswers() {
        // Counted as a view change so a pending result load is ignored.
        _view++;
        _content.clear();
        final ImmutableList<DBSurveyParticipantAnswer> myAnswers = _details.getCurrentUserAnswers();
        for (final DBSurveyQuestion question : questions()) {
            final FlowPanel questionPanel = createQuestionPanel(question);
            if (myAnswers != null) {
                // Each of the user's answers is matched to its question by id; a question with
                // several chosen options gets one label per option, and one without answers shows
                // only its text.
                for (final DBSurveyParticipantAnswer answer : myAnswers) {
                    if (question.getId().equals(answer.getQuestionId())) {
                        questionPanel.add(new Label(question.isFreetextAnswer() ? answer.getFreetextAnswer()
                                : answerText(question, answer.getMultipleChoiceAnswerId())));
                    }
                }
            }
            _content.add(questionPanel);
        }
        // Deleting is offered only with the permission to change own answers and while the survey
        // has not expired.
        if (may(StaticAction.SURVEY_CHANGE_OWN_GIVEN_ANSWER) && !_details.isExpired()) {
            _content.add(new JCButton(_constants.deleteMyAnswersOption(), event -> deleteMyAnswers()));
        }
    }

    private void deleteMyAnswers() {
        // The delete request is sent only from the confirm action; on success the survey is
        // reloaded without the result view.
        ConfirmPopup.makeConfirmPopup(_constants.doYouRealyWantToDeleteYourAnswers(),
                event -> _surveyClientFactory.controller().deleteSurveyParticipantAnswers(_details.getSurveyId(),
                        new ErrorHandlingAsyncCallback<Void>(_clientFactory) {
                            @Override
                            public void handleSuccess(final Void result) {
                                reloadDetails(false);
                            }
                        })).center();
    }

    /**
     * Replaces this widget's content with the freshly loaded survey, opening the result or the
     * questions.
     */
    private void reloadDetails(final boolean showResult) {
        _surveyClientFactory.controller().getSurveyDetailsById(_details.getSurveyId(),
                new ErrorHandlingAsyncCallback<SurveyDetails>(_clientFactory) {
                    @Override
                    public void handleSuccess(final SurveyDetails result) {
                        // The whole content of the root panel, header included, is replaced; the
                        // new widget is nested inside this one and sets the page title itself.
                        _panel.clear();
                        // The questions view is requested exactly when the result is not, and the
                        // own answers flag is always off.
                        _panel.add(new SurveyDetailsWidget(result, showResult, false, !showResult,
                                _highlightedQuestionId, _titleCallback, _clientFactory));
                    }
                });
    }

    @Nonnull
    private FlowPanel createQuestionPanel(final DBSurveyQuestion question) {
        final FlowPanel questionPanel = new FlowPanel();
        questionPanel.addStyleName("survey-details-question");
        final Label questionLabel = new Label(question.getQuestion());
        questionLabel.addStyleName("survey-details-question-text");
        questionPanel.add(questionLabel);
        // A question without an id is never highlighted.
        if (question.getId() != null && question.getId().getId() == _highlightedQuestionId) {
            questionPanel.addStyleName("highlighted");
            // The panel is attached only after it has been built, so scrolling waits for that.
            Scheduler.get().scheduleDeferred(() -> questionPanel.getElement().scrollIntoView());
        }
        return questionPanel;
    }

    @Nonnull
    private static String answerText(final DBSurveyQuestion question, final MultipleChoiceAnswerId answerId) {
        // Linear search over the question's choices; with no choices or no matching id the text is
        // empty.
        if (question.getMultipleChoiceAnswers() != null) {
            for (final DBMultipleChoiceAnswer answer : question.getMultipleChoiceAnswers()) {
                if (answer.getId().equals(answerId)) {
                    return answer.getAnswer();
                }
            }
        }
        return "";
    }

    /**
     * The input of one question: a text area for free text, else one check box per possible answer
     * (radio buttons where exactly one answer is allowed).
     */
    private final class QuestionInput {

        private final DBSurveyQuestion _question;
        private final FlowPanel _panel;
        /**
         * Created for every question but added to the panel only for free text questions.
         */
        private final TextArea _freetext = new TextArea();
        /**
         * Parallel to _choiceAnswers: the check box at index i stands for the answer at index i,
         * which preselectOwnAnswers and collectAnswers rely on.
         */
        private final List<CheckBox> _choices = new ArrayList<>();
        private final List<DBMultipleChoiceAnswer> _choiceAnswers = new ArrayList<>();
        /**
         * Hidden until collectAnswers finds a problem.
         */
        private final Label _error = new Label();

        QuestionInput(final DBSurveyQuestion question, final boolean enabled) {
            _question = question;
            _panel = createQuestionPanel(question);
            if (question.isOptional()) {
                _panel.add(new Label(_constants.optionalLabel()));
            }
            if (question.isFreetextAnswer()) {
                _freetext.setEnabled(enabled);
                _panel.add(_freetext);
            } else {
                final Integer min = question.getMinAnswers();
                final Integer max = question.getMaxAnswers();
                // With a maximum of one, radio buttons are used; the group name includes the
                // question id, so each question forms its own group and only one option per
                // question can be chosen.
                final boolean single = max != null && max == 1;
                // The hint appears only when both bounds are known; min 2 and max 2 show the
                // exactly-two text, min 1 and max 3 the range text.
                if (min != null && max != null) {
                    _panel.add(new Label(min.equals(max) ? _messages.selectExactlyXAnswers(max)
                            : _messages.selectMinXAndMaxYAnswers(min, max)));
                }
                if (question.getMultipleChoiceAnswers() != null) {
                    for (final DBMultipleChoiceAnswer answer : question.getMultipleChoiceAnswers()) {
                        final CheckBox choice = single
                                ? new RadioButton("survey-question-" + question.getId().getId(), answer.getAnswer())
                                : new CheckBox(answer.getAnswer());
                        choice.setEnabled(enabled);
                        _choices.add(choice);
                        _choiceAnswers.add(answer);
                        _panel.add(choice);
                    }
                }
            }
            // Runs after the choices are built, because it looks them up by index.
            preselectOwnAnswers();
            _error.addStyleName("error");
            _error.setVisible(false);
            _panel.add(_error);
        }

        private void preselectOwnAnswers() {
            final ImmutableList<DBSurveyParticipantAnswer> myAnswers = _details.getCurrentUserAnswers();
            if (myAnswers == null) {
                return;
            }
            for (final DBSurveyParticipantAnswer answer : myAnswers) {
                if (!_question.getId().equals(answer.getQuestionId())) {
                    continue;
                }
                // For free text, if several answers match the question, the last one fills the
                // text area.
                if (_question.isFreetextAnswer()) {
                    _freetext.setText(answer.getFreetextAnswer());
                } else {
                    for (int i = 0; i < _choiceAnswers.size(); i++) {
                        if (_choiceAnswers.get(i).getId().equals(answer.getMultipleChoiceAnswerId())) {
                            _choices.get(i).setValue(true);
                        }
                    }
                }
            }
        }

        /**
         * Adds the answers given to this question; marks the question if they are not valid.
         *
         * @return whether the answers are valid
         */
        boolean collectAnswers(final List<DBSurveyParticipantAnswer> answers) {
            final SurveyQuestionId questionId = _question.getId();
            String error = null;
            if (_question.isFreetextAnswer()) {
                final String text = _freetext.getText().trim();
                if (text.isEmpty()) {
                    if (!_question.isOptional()) {
                        error = _constants.pleaseEnterAFreetextAnswerValidationErrorMsg();
                    }
                } else {
                    final DBSurveyParticipantAnswer answer = new DBSurveyParticipantAnswer();
                    answer.setQuestionId(questionId);
                    answer.setFreetextAnswer(text);
                    answers.add(answer);
                }
            } else {
                int selected = 0;
                for (int i = 0; i < _choices.size(); i++) {
                    if (_choices.get(i).getValue()) {
                        selected++;
                        final DBSurveyParticipantAnswer answer = new DBSurveyParticipantAnswer();
                        answer.setQuestionId(questionId);
                        answer.setMultipleChoiceAnswerId(_choiceAnswers.get(i).getId());
                        answers.add(answer);
                    }
                }
                final Integer min = _question.getMinAnswers();
                final Integer max = _question.getMaxAnswers();
                if ((min != null && selected < min) || (max != null && selected > max)) {
                    error = min != null && min.equals(max) ? _messages.selectExactlyXAnswers(min)
                            : _messages.selectMinXAndMaxYAnswers(min == null ? 0 : min,
                                    max == null ? _choices.size() : max);
                }
            }
            // Text, visibility and style are reset on every call, so a question fixed by the user
            // loses its mark on the next submit.
            _error.setText(error == null ? "" : error);
            _error.setVisible(error != null);
            _panel.setStyleName("error", error != null);
            return error == null;
        }
    }
}
