/*
 * Builds both tabs up front. For a new survey it presets defaults, and for an existing one it
 * loads the survey asynchronously and fills the fields in setSurvey. saveBaseData creates or
 * updates the survey. After a creation it stores the returned id through setSurvey, which unlocks
 * the questions tab. Each question is edited by a QuestionEditor kept in _questionEditors, and
 * collectQuestions turns them into an ordered, validated list. Saving questions is a two-step
 * exchange: a cautious save first, then, after the user confirms, a forced save that may delete
 * participant answers. _survey being null blocks every question action.
 */
package de.braretix.onx.survey.presentation.client.ui;

import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.client.ui.MessagePopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IntegerBox;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.DateBox;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.survey.presentation.client.SurveyClientFactory;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;
import de.braretix.onx.survey.shared.model.DBMultipleChoiceAnswer;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.QuestionSaveResult;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyResultVisibility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Creates a new survey below an entity or edits an existing one, in two tabs: the base data
 * (title, expiry, visibility of the result, anonymity, ...) and the questions. The questions tab
 * can be used once the base data has been saved.
 */
@ParametersAreNonnullByDefault
public class SurveyCreateOrEditWidget extends Composite {

    /**
     * These indexes follow the order in which the constructor adds the tabs, base data first and
     * questions second. Changing that order would make them point at the wrong tab.
     */
    public static final int BASE_DATA_TAB = 0;
    public static final int QUESTIONS_TAB = 1;

    private final ClientFactory _clientFactory;
    private final SurveyClientFactory _surveyClientFactory;
    private final SurveyConstants _constants;
    private final SurveyMessages _messages;
    /**
     * This flag decides whether the redirect checkbox is shown at all. saveBaseData also uses it
     * to force the stored redirect value to false when the option is not offered.
     */
    private final boolean _redirectToSurveyOnNewMemberEnabled;

    /**
     * Used only in saveBaseData, and only when a new survey is created.
     */
    @Nullable
    private final EntityId _parentId;

    /**
     * Stays null until the survey has been loaded or created for the first time. saveBaseData
     * picks create or update from it, and saveQuestions and publish do nothing while it is null.
     */
    @CheckForNull
    private DBSurvey _survey;

    private final TabPanel _tabPanel = new TabPanel();

    private final TextBox _title = new TextBox();
    private final DateBox _expiredDate = new DateBox();
    private final CheckBox _notExpired = new CheckBox();
    /**
     * Radio buttons with the same group name exclude each other, so the three visibility buttons
     * form one group and the following pairs form their own groups.
     */
    private final RadioButton _visibilityAll = new RadioButton("survey-visibility");
    private final RadioButton _visibilityParticipant = new RadioButton("survey-visibility");
    private final RadioButton _visibilityAdmin = new RadioButton("survey-visibility");
    private final RadioButton _anonymous = new RadioButton("survey-type");
    private final RadioButton _named = new RadioButton("survey-type");
    private final RadioButton _mayModify = new RadioButton("survey-changes");
    private final RadioButton _mayNotModify = new RadioButton("survey-changes");
    private final CheckBox _autoDeleteAnswers = new CheckBox();
    private final CheckBox _redirectOnNewMember = new CheckBox();

    private final FlowPanel _questionsPanel = new FlowPanel();
    /**
     * Kept in the same order as the editors in _questionsPanel. Its order becomes the question
     * order when collectQuestions runs.
     */
    private final List<QuestionEditor> _questionEditors = new ArrayList<>();

    /**
     * @param surveyId the survey to edit, or null to create a new one
     * @param parentId the entity a new survey is created below; null when editing
     * @param selectedTab {@link #BASE_DATA_TAB} or {@link #QUESTIONS_TAB}
     * @param redirectToSurveyOnNewMemberEnabled whether the entity offers to redirect new members
     *            to the survey
     */
    public SurveyCreateOrEditWidget(@Nullable final SurveyId surveyId, @Nullable final EntityId parentId,
            final int selectedTab, final boolean redirectToSurveyOnNewMemberEnabled,
            final PageTitleCallback titleCallback, final ClientFactory clientFactory) {
        _clientFactory = clientFactory;
        _surveyClientFactory = clientFactory.surveyClientFactory();
        _constants = _surveyClientFactory.i18nConstants();
        _messages = _surveyClientFactory.i18nMessages();
        _redirectToSurveyOnNewMemberEnabled = redirectToSurveyOnNewMemberEnabled;
        _parentId = parentId;

        // Composite needs its wrapped widget before styles can be added, so initWidget must come
        // first.
        initWidget(_tabPanel);
        addStyleName("survey-create-or-edit");
        // The add order fixes the tab indexes behind BASE_DATA_TAB and QUESTIONS_TAB.
        _tabPanel.add(createBaseDataTab(), _constants.surveyBaseDataTab());
        _tabPanel.add(createQuestionsTab(), _constants.surveyQuestionsTab());

        // Defaults for a new survey are: visible to participants, named, answers may be changed,
        // no expiry. Questions need a survey id, so their tab stays disabled until the first save.
        if (surveyId == null) {
            titleCallback.setPageTitle(_constants.createSurveyBreadCrumpLabel());
            _visibilityParticipant.setValue(true);
            _named.setValue(true);
            _mayModify.setValue(true);
            _notExpired.setValue(true);
            // A plain setValue(true) on the checkbox fires no change event, so the date box is
            // disabled here directly.
            _expiredDate.setEnabled(false);
            _tabPanel.getTabBar().setTabEnabled(QUESTIONS_TAB, false);
            _tabPanel.selectTab(BASE_DATA_TAB);
        } else {
            titleCallback.setPageTitle(_constants.editSurveyOption());
            // Any value other than QUESTIONS_TAB falls back to the base data tab, so a selectedTab
            // of 5 opens tab 0.
            _tabPanel.selectTab(selectedTab == QUESTIONS_TAB ? QUESTIONS_TAB : BASE_DATA_TAB);
            // The fields stay empty until the reply arrives. Only the success case is handled
            // here, by passing the result to setSurvey.
            _surveyClientFactory.controller().getRemoteBySurveyId(surveyId,
                    new ErrorHandlingAsyncCallback<DBSurvey>(clientFactory) {
                        @Override
                        public void handleSuccess(final DBSurvey result) {
                            setSurvey(result);
                        }
                    });
        }
    }

    @Nonnull
    private Widget createBaseDataTab() {
        final FlowPanel panel = new FlowPanel();
        panel.addStyleName("survey-base-data");

        // Only the label carries the mandatory marker; saveBaseData rejects a blank title.
        addField(panel, _constants.surveyTitleLabel() + " " + _constants.mandatory(), _title);

        _notExpired.setText(_constants.surveyNotExpired());
        // Checking "not expired" disables the date box. saveBaseData then stores no expiry date,
        // whatever the box still contains.
        _notExpired.addValueChangeHandler(event -> _expiredDate.setEnabled(!event.getValue()));
        final FlowPanel expiry = new FlowPanel();
        expiry.add(_expiredDate);
        expiry.add(_notExpired);
        addField(panel, _constants.expiredDateLabel(), expiry);

        _visibilityAll.setText(_constants.visibilityParticipantAndAfterExpiratationForAll());
        _visibilityParticipant.setText(_constants.visibilityParticipant());
        _visibilityAdmin.setText(_constants.visibilityAdmin());
        addField(panel, _constants.resultVisibilityLabel(), _visibilityAll, _visibilityParticipant, _visibilityAdmin);

        _anonymous.setText(_constants.anonymous());
        _named.setText(_constants.named());
        // The warning label matches setSurvey, which disables both type buttons once the survey
        // exists.
        addField(panel, _constants.surveyTypeLabel(), _anonymous, _named,
                new Label(_constants.notAbleToChangeValueLater()));

        _mayModify.setText(_constants.participantMayChangesAnswers());
        _mayNotModify.setText(_constants.participantDoNotChangeAnswers());
        addField(panel, _constants.surveyChangesLabel(), _mayModify, _mayNotModify);

        _autoDeleteAnswers.setText(_constants.deleteAnswersIfParticipantQuit());
        addField(panel, _constants.automaticalDeletetionLabel(), _autoDeleteAnswers);

        // When the option is disabled, the checkbox is never added to the page, but it still
        // exists and is read in saveBaseData.
        if (_redirectToSurveyOnNewMemberEnabled) {
            _redirectOnNewMember.setText(_constants.redirectNewMembersToSurvey());
            addField(panel, _constants.redirectionLabel(), _redirectOnNewMember);
        }

        panel.add(new JCButton(_constants.saveLabel(), event -> saveBaseData()));
        return panel;
    }

    /**
     * Static, so QuestionEditor can use it as well. It wraps a label and any number of widgets
     * into one styled field row.
     */
    private static void addField(final FlowPanel panel, final String label, final Widget... widgets) {
        final FlowPanel field = new FlowPanel();
        field.addStyleName("survey-field");
        final Label fieldLabel = new Label(label);
        fieldLabel.addStyleName("survey-field-label");
        field.add(fieldLabel);
        for (final Widget widget : widgets) {
            field.add(widget);
        }
        panel.add(field);
    }

    /**
     * Called after loading and again after a first creation. It stores the survey as _survey and
     * copies every value into the controls.
     */
    private void setSurvey(final DBSurvey survey) {
        _survey = survey;
        _title.setText(survey.getTitle());
        _expiredDate.setValue(survey.getExpiredDate());
        // A null expiry date checks "not expired" and disables the date box. A set date enables
        // the box and clears the checkbox.
        _notExpired.setValue(survey.getExpiredDate() == null);
        _expiredDate.setEnabled(survey.getExpiredDate() != null);
        final SurveyResultVisibility visibility = survey.getResultVisibility();
        // Exactly one visibility button is checked when the value is one of these three. If it is
        // none of them, no button is checked and saveBaseData would store PARTICIPANT.
        _visibilityAll.setValue(visibility == SurveyResultVisibility.PARTICIPANT_AND_ALL_AFTER_EXPIRED_TIME);
        _visibilityParticipant.setValue(visibility == SurveyResultVisibility.PARTICIPANT);
        _visibilityAdmin.setValue(visibility == SurveyResultVisibility.ADMIN_ONLY);
        _anonymous.setValue(survey.isAnonym());
        _named.setValue(!survey.isAnonym());
        // The anonymity of a survey is fixed once it has been created.
        _anonymous.setEnabled(false);
        _named.setEnabled(false);
        _mayModify.setValue(survey.isParticipantMayModify());
        _mayNotModify.setValue(!survey.isParticipantMayModify());
        _autoDeleteAnswers.setValue(survey.isAutoDeleteAnswer());
        _redirectOnNewMember.setValue(survey.isRedirectOnNewMember());

        // The editors are rebuilt from scratch, so a second call does not duplicate questions. A
        // survey with null questions ends up with an empty list.
        _questionEditors.clear();
        _questionsPanel.clear();
        if (survey.getQuestions() != null) {
            for (final DBSurveyQuestion question : survey.getQuestions()) {
                addQuestionEditor(question);
            }
        }
        // The survey now has an id, so questions can be edited.
        _tabPanel.getTabBar().setTabEnabled(QUESTIONS_TAB, true);
    }

    private void saveBaseData() {
        // A title that is blank after trimming is marked red, a popup is shown, and nothing is
        // sent to the server.
        final String title = _title.getText().trim();
        if (title.isEmpty()) {
            _title.addStyleName("error");
            WidgetUtil.showPopUp(MessagePopup.TYPE_ERROR, _constants.errorOcursSeeRedMarkedFields());
            return;
        }
        _title.removeStyleName("error");

        // An existing survey object is reused, so values this tab does not show, such as the id
        // and the questions, are sent back unchanged with the update.
        final DBSurvey survey = _survey != null ? _survey : new DBSurvey();
        survey.setTitle(title);
        survey.setExpiredDate(_notExpired.getValue() ? null : _expiredDate.getValue());
        // Visibility is chosen as "all" → PARTICIPANT_AND_ALL_AFTER_EXPIRED_TIME, "admin" →
        // ADMIN_ONLY, and anything else, including no selection, → PARTICIPANT.
        survey.setResultVisibility(_visibilityAll.getValue()
                ? SurveyResultVisibility.PARTICIPANT_AND_ALL_AFTER_EXPIRED_TIME
                : _visibilityAdmin.getValue() ? SurveyResultVisibility.ADMIN_ONLY : SurveyResultVisibility.PARTICIPANT);
        survey.setParticipantMayModify(_mayModify.getValue());
        survey.setAutoDeleteAnswer(_autoDeleteAnswers.getValue());
        // When the entity does not offer redirection, false is stored even if the checkbox was set
        // earlier.
        survey.setRedirectOnNewMember(_redirectToSurveyOnNewMemberEnabled && _redirectOnNewMember.getValue());

        // Anonymity and the parent are sent only when the survey is created; an update never
        // changes them.
        if (_survey == null) {
            survey.setAnonym(_anonymous.getValue());
            survey.setParentId(_parentId);
            _surveyClientFactory.controller().createSurvey(survey,
                    new ErrorHandlingAsyncCallback<SurveyId>(_clientFactory) {
                        @Override
                        public void handleSuccess(final SurveyId result) {
                            // The server's id is stored on the local object before setSurvey,
                            // because later question saves use survey.getId(). setSurvey must also
                            // run before selectTab, since the questions tab is enabled only there.
                            survey.setId(result);
                            setSurvey(survey);
                            WidgetUtil.showPopUp(MessagePopup.TYPE_SUCCESS, _constants.surveySaved());
                            _tabPanel.selectTab(QUESTIONS_TAB);
                        }
                    });
        } else {
            // An update only reports success; the fields already show what was sent.
            _surveyClientFactory.controller().updateSurvey(survey,
                    new ErrorHandlingAsyncCallback<Void>(_clientFactory) {
                        @Override
                        public void handleSuccess(final Void result) {
                            WidgetUtil.showPopUp(MessagePopup.TYPE_SUCCESS, _constants.surveySaved());
                        }
                    });
        }
    }

    @Nonnull
    private Widget createQuestionsTab() {
        final FlowPanel panel = new FlowPanel();
        panel.addStyleName("survey-questions");
        _questionsPanel.addStyleName("survey-questions-list");
        panel.add(_questionsPanel);
        // The new question exists only in the editor until the user saves the questions.
        panel.add(new JCButton(_constants.addNewQuestion(), event -> addQuestionEditor(newQuestion())));
        // The first save is cautious (updateOnly true), so no participant answers are lost without
        // a confirmation.
        panel.add(new JCButton(_constants.saveLabel(), event -> saveQuestions(true)));
        panel.add(new JCButton(_constants.publishLabel(), event -> publish()));
        return panel;
    }

    @Nonnull
    private static DBSurveyQuestion newQuestion() {
        final DBSurveyQuestion question = new DBSurveyQuestion();
        question.setFreetextAnswer(false);
        question.setMinAnswers(1);
        question.setMaxAnswers(1);
        final List<DBMultipleChoiceAnswer> answers = new ArrayList<>();
        for (int i = 0; i < DBMultipleChoiceAnswer.MINIMUM_MULTIPLE_CHOICE_ANSWER; i++) {
            answers.add(new DBMultipleChoiceAnswer());
        }
        question.setMultipleChoiceAnswers(answers);
        return question;
    }

    /**
     * The list and the panel are updated together, so editor order and display order stay the
     * same.
     */
    private void addQuestionEditor(final DBSurveyQuestion question) {
        final QuestionEditor editor = new QuestionEditor(question);
        _questionEditors.add(editor);
        _questionsPanel.add(editor._panel);
    }

    /**
     * A removed question is simply left out of the next save.
     */
    private void removeQuestionEditor(final QuestionEditor editor) {
        _questionEditors.remove(editor);
        _questionsPanel.remove(editor._panel);
    }

    /**
     * @return the edited questions, or null if one of them is not valid
     */
    @CheckForNull
    private ArrayList<DBSurveyQuestion> collectQuestions() {
        // toQuestion is called on every editor, even after an invalid one, so all invalid fields
        // are marked at once and only a single popup appears.
        final ArrayList<DBSurveyQuestion> questions = new ArrayList<>();
        boolean valid = true;
        // Order counts every editor, invalid ones included, so three editors get the orders 0, 1
        // and 2.
        int order = 0;
        for (final QuestionEditor editor : _questionEditors) {
            final DBSurveyQuestion question = editor.toQuestion(order++);
            if (question == null) {
                valid = false;
            } else {
                questions.add(question);
            }
        }
        if (!valid) {
            WidgetUtil.showPopUp(MessagePopup.TYPE_ERROR, _constants.errorOcursSeeRedMarkedFields());
            return null;
        }
        return questions;
    }

    /**
     * @param updateOnly true to save only if no participant answer gets lost; the user is asked
     *            before answers are deleted
     */
    private void saveQuestions(final boolean updateOnly) {
        saveQuestions(updateOnly, null);
    }

    /**
     * afterSave runs only after a successful save. It is passed on to the forced retry, so a
     * publish still completes after the user confirms deleting answers.
     */
    private void saveQuestions(final boolean updateOnly, @Nullable final Runnable afterSave) {
        final DBSurvey survey = _survey;
        final ArrayList<DBSurveyQuestion> questions = collectQuestions();
        // Nothing is sent while the survey is unsaved or any question is invalid; collectQuestions
        // has already shown the error in the invalid case.
        if (survey == null || questions == null) {
            return;
        }
        _surveyClientFactory.controller().saveQuestions(survey.getId(), questions, updateOnly,
                new ErrorHandlingAsyncCallback<QuestionSaveResult>(_clientFactory) {
                    @Override
                    public void handleSuccess(final QuestionSaveResult result) {
                        if (result.isSaveSuccess()) {
                            // A cautious save, or a forced one that affected nobody, shows the
                            // plain message. A forced save reaching 3 participants shows the
                            // message with the count 3.
                            WidgetUtil.showPopUp(MessagePopup.TYPE_SUCCESS, updateOnly || result.getCountOfParticipants() == 0
                                    ? _constants.surveySaved()
                                    : _messages.questionSavedXAnswersOfParticipantDeleted(result.getCountOfParticipants()));
                            // The survey's questions are replaced only after the server accepted
                            // them.
                            survey.setQuestions(questions);
                            if (afterSave != null) {
                                afterSave.run();
                            }
                        } else if (updateOnly && result.getCountOfParticipants() > 0) {
                            ConfirmPopup.makeConfirmPopup(
                                    _messages.relayWantToSaveQuestionIfAnswersWillGetLost(result.getCountOfParticipants()),
                                    event -> saveQuestions(false, afterSave)).center();
                        } else {
                            WidgetUtil.showPopUp(MessagePopup.TYPE_ERROR, _constants.saveQuestionsFailed());
                        }
                    }
                });
    }

    private void publish() {
        final DBSurvey survey = _survey;
        if (survey == null) {
            return;
        }
        // Publishing goes through the same cautious save as the save button, and the browser moves
        // to the survey details only after the questions were saved.
        ConfirmPopup.makeConfirmPopup(_constants.publishSurveyWarning(), event -> saveQuestions(true,
                () -> History.newItem(SurveyDetailsHandler.token(survey.getId(), false)))).center();
    }

    /**
     * The editor of one question: its text, free text or multiple choice, the possible answers and
     * how many of them must be chosen.
     */
    private final class QuestionEditor {

        /**
         * Edited in place: toQuestion writes every value into this same object, which may be an
         * element of the survey's own question list.
         */
        private final DBSurveyQuestion _question;
        private final FlowPanel _panel = new FlowPanel();
        private final TextBox _questionText = new TextBox();
        private final RadioButton _freetext;
        private final RadioButton _multipleChoice;
        private final FlowPanel _answersPanel = new FlowPanel();
        private final List<TextBox> _answerBoxes = new ArrayList<>();
        private final List<DBMultipleChoiceAnswer> _answers = new ArrayList<>();
        private final RadioButton _noAnswersRequired;
        private final RadioButton _exactlyOne;
        private final RadioButton _customized;
        private final IntegerBox _min = new IntegerBox();
        private final IntegerBox _max = new IntegerBox();
        private final FlowPanel _multipleChoicePanel = new FlowPanel();

        QuestionEditor(final DBSurveyQuestion question) {
            _question = question;
            // The identity hash gives each editor its own radio group names. With a shared name,
            // the type and requirement buttons of all question editors would exclude each other.
            final String group = "survey-question-" + System.identityHashCode(this);
            _freetext = new RadioButton(group + "-type", _constants.freeText());
            _multipleChoice = new RadioButton(group + "-type", _constants.multipleChoice());
            _noAnswersRequired = new RadioButton(group + "-required", _constants.noAnswersRequired());
            _exactlyOne = new RadioButton(group + "-required", _constants.excactlyOneAnsers());
            _customized = new RadioButton(group + "-required", _constants.answersRequirementCustomized());

            _panel.addStyleName("survey-question-editor");
            _questionText.setText(question.getQuestion());
            addField(_panel, _constants.questionLabel(), _questionText);

            _freetext.setValue(question.isFreetextAnswer());
            _multipleChoice.setValue(!question.isFreetextAnswer());
            // The type buttons only show or hide the multiple choice panel. The answers typed
            // there are kept, but toQuestion drops them for a free-text question.
            _freetext.addValueChangeHandler(event -> _multipleChoicePanel.setVisible(false));
            _multipleChoice.addValueChangeHandler(event -> _multipleChoicePanel.setVisible(true));
            addField(_panel, _constants.typeOfAnswerLabel(), _freetext, _multipleChoice);

            // Answers are added before the requirement buttons are set, because the "no answers
            // required" check below compares max with _answers.size().
            if (question.getMultipleChoiceAnswers() != null) {
                for (final DBMultipleChoiceAnswer answer : question.getMultipleChoiceAnswers()) {
                    addAnswer(answer);
                }
            }
            final JCButton addAnswer = new JCButton("+", event -> addAnswer(new DBMultipleChoiceAnswer()));
            addAnswer.setTitle(_constants.addAnswersTooltip());
            // Removing stops at DBMultipleChoiceAnswer.MINIMUM_MULTIPLE_CHOICE_ANSWER; see
            // removeLastAnswer.
            final JCButton removeAnswer = new JCButton("-", event -> removeLastAnswer());
            removeAnswer.setTitle(_constants.removeAnsersTooltip());
            addField(_multipleChoicePanel, _constants.answersLabel(), _answersPanel, addAnswer, removeAnswer);

            final Integer min = question.getMinAnswers();
            final Integer max = question.getMaxAnswers();
            // The comparisons unbox the Integers. An optional question with 4 answers and max 4
            // (or no max) shows "no answers required". min 1 and max 1 shows "exactly one". Any
            // other case shows "customized".
            _noAnswersRequired.setValue(question.isOptional() && (max == null || max == _answers.size()));
            _exactlyOne.setValue(min != null && max != null && min == 1 && max == 1);
            _customized.setValue(!_noAnswersRequired.getValue() && !_exactlyOne.getValue());
            // min and max are filled in whichever option is selected, so switching to "customized"
            // starts from the stored numbers.
            _min.setValue(min);
            _max.setValue(max);
            final FlowPanel minMax = new FlowPanel();
            minMax.add(new Label(_constants.minAnswersLabel()));
            minMax.add(_min);
            minMax.add(new Label(_constants.maxAnswersLabel()));
            minMax.add(_max);
            addField(_multipleChoicePanel, _constants.numberOfPossibleAnswers(), _noAnswersRequired, _exactlyOne,
                    _customized, minMax);
            _multipleChoicePanel.setVisible(!question.isFreetextAnswer());
            _panel.add(_multipleChoicePanel);

            // Here this is the QuestionEditor, because a lambda does not introduce its own this.
            _panel.add(new JCButton(_constants.deleteThisQuestion(), event -> removeQuestionEditor(this)));
        }

        /**
         * _answers and _answerBoxes grow together, so index i in one belongs to index i in the
         * other; toQuestion relies on this.
         */
        private void addAnswer(final DBMultipleChoiceAnswer answer) {
            final TextBox box = new TextBox();
            box.setText(answer.getAnswer());
            box.getElement().setAttribute("placeholder", _constants.possibleAnswerLabel());
            _answers.add(answer);
            _answerBoxes.add(box);
            _answersPanel.add(box);
        }

        private void removeLastAnswer() {
            // Boxes are removed from the end only, and never below the minimum number of answers.
            if (_answerBoxes.size() > DBMultipleChoiceAnswer.MINIMUM_MULTIPLE_CHOICE_ANSWER) {
                final int last = _answerBoxes.size() - 1;
                _answersPanel.remove(_answerBoxes.remove(last));
                _answers.remove(last);
            }
        }

        /**
         * @return the edited question, or null if it is not valid; invalid fields are marked
         */
        @CheckForNull
        DBSurveyQuestion toQuestion(final int order) {
            // Values are written into the question even when it is invalid. &= evaluates mark
            // every time, unlike &&, so every field is checked and marked.
            boolean valid = true;
            final String text = _questionText.getText().trim();
            valid &= mark(_questionText, !text.isEmpty());
            _question.setQuestion(text);
            _question.setOrder(order);
            _question.setFreetextAnswer(_freetext.getValue());
            // A free-text question keeps no limits and no answer options.
            if (_freetext.getValue()) {
                _question.setMinAnswers(null);
                _question.setMaxAnswers(null);
                _question.setMultipleChoiceAnswers(new ArrayList<DBMultipleChoiceAnswer>());
                return valid ? _question : null;
            }

            final List<DBMultipleChoiceAnswer> answers = new ArrayList<>();
            // An answer's order is its box index. A blank answer marks its box and makes the whole
            // question invalid.
            for (int i = 0; i < _answerBoxes.size(); i++) {
                final String answerText = _answerBoxes.get(i).getText().trim();
                valid &= mark(_answerBoxes.get(i), !answerText.isEmpty());
                final DBMultipleChoiceAnswer answer = _answers.get(i);
                answer.setAnswer(answerText);
                answer.setOrder(i);
                answers.add(answer);
            }
            _question.setMultipleChoiceAnswers(answers);

            // "No answers required" allows from 0 up to all answers, so 4 answers give min 0 and
            // max 4.
            if (_noAnswersRequired.getValue()) {
                _question.setMinAnswers(0);
                _question.setMaxAnswers(answers.size());
            } else if (_exactlyOne.getValue()) {
                _question.setMinAnswers(1);
                _question.setMaxAnswers(1);
            } else {
                final Integer min = _min.getValue();
                final Integer max = _max.getValue();
                // For 5 answers, min 2 and max 3 are valid. min 0 and max 0 fail because max must
                // be above 0, and max 6 fails because it exceeds the answer count. Both boxes are
                // marked together.
                final boolean minMaxValid = min != null && max != null && min >= 0 && min <= max
                        && max <= answers.size() && max > 0;
                valid &= mark(_min, minMaxValid);
                valid &= mark(_max, minMaxValid);
                _question.setMinAnswers(min);
                _question.setMaxAnswers(max);
            }
            return valid ? _question : null;
        }

        /**
         * Adds the "error" style when invalid and removes it when valid, so a corrected field
         * loses its red mark on the next save.
         */
        private boolean mark(final Widget widget, final boolean valid) {
            widget.setStyleName("error", !valid);
            return valid;
        }
    }
}
