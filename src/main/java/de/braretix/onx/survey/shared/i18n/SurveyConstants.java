/*
 * Declares the fixed user-facing texts of the survey feature as a typed interface. Each
 * parameterless method returns one label, tab name, option, tooltip, confirmation or validation
 * message, and its English text is given in @DefaultValue. The interface extends
 * DynamicPropertyConstants under the key prefix Survey/Constants/ and the dictionary name
 * SurveyConstants. Callers obtain an implementation and call these accessors instead of writing
 * the strings themselves. Every accessor is marked @Nonnull, and no state or call order is
 * involved.
 */
package de.braretix.onx.survey.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

/**
 * The prefix and the dictionary name are shared by every accessor below, so changing either one
 * affects all of these texts at once rather than a single entry.
 */
@KeyPrefix("Survey/Constants/")
@DynamicI18nDictionaryName("SurveyConstants")
public interface SurveyConstants extends DynamicPropertyConstants {

	/**
	 * Texts for the survey editor: the breadcrumb entry, then the two tabs, Information for the
	 * base data and Questions for the question list.
	 */
	@DefaultValue("Create Survey")
	@Nonnull
	String createSurveyBreadCrumpLabel();

	@DefaultValue("Information")
	@Nonnull
	String surveyBaseDataTab();

	@DefaultValue("Questions")
	@Nonnull
	String surveyQuestionsTab();
	
    @DefaultValue("Title")
    @Nonnull
    String surveyTitleLabel();
    
    @DefaultValue("Mandatory")
    @Nonnull
    String mandatory();
    
    @DefaultValue("Expired Date")
    @Nonnull
    String expiredDateLabel();
    
    @DefaultValue("Survey not expired")
    @Nonnull
    String surveyNotExpired();
    
    /**
     * Heading for the result visibility setting. The three entries that follow are its choices:
     * participants plus everyone after expiration, participants only, and admins only.
     */
    @DefaultValue("Result Visisbility")
    @Nonnull
    String resultVisibilityLabel();
    
    @DefaultValue("Only for participants and after expiration for all")
    @Nonnull
    String visibilityParticipantAndAfterExpiratationForAll();
    
    @DefaultValue("Only for participants")
    @Nonnull
    String visibilityParticipant();
    
    @DefaultValue("Only for admins")
    @Nonnull
    String visibilityAdmin();
    
    /**
     * Heading for the survey type choice between anonymous and named. The warning text after the
     * two options states that this value cannot be changed later.
     */
    @DefaultValue("Survey Type")
    @Nonnull
    String surveyTypeLabel();
    
    @DefaultValue("Anonymous")
    @Nonnull
    String anonymous();
    
    @DefaultValue("Named")
    @Nonnull
    String named();
    
    @DefaultValue("You will not able to change this value later")
    @Nonnull
    String notAbleToChangeValueLater();
    
    /**
     * Two settings and their option texts: whether participants may change their answers, and
     * whether answers are deleted when a participant quits.
     */
    @DefaultValue("Changes")
    @Nonnull
    String surveyChangesLabel();
    
    @DefaultValue("Participant may changes their answers")
    @Nonnull
    String participantMayChangesAnswers();
    
    @DefaultValue("Participant do not changes their answers")
    @Nonnull
    String participantDoNotChangeAnswers();
    
    @DefaultValue("Automatical Deletion")
    @Nonnull
    String automaticalDeletetionLabel();
    
    @DefaultValue("Delete answers if participant quit")
    @Nonnull
    String deleteAnswersIfParticipantQuit();
    
    @DefaultValue("Save")
    @Nonnull
    String saveLabel();
    
    @DefaultValue("Cancel")
    @Nonnull
    String cancelLabel();
    
    @DefaultValue("Survey saved")
    @Nonnull
    String surveySaved();
    
    @DefaultValue("Question")
    @Nonnull
    String questionLabel();
    
    @DefaultValue("Add new question")
    @Nonnull
    String addNewQuestion();
    
    @DefaultValue("Delete this Question")
    @Nonnull
    String deleteThisQuestion();
    
    /**
     * Choice of answer type for a question, either free text or predefined multiple choice.
     */
    @DefaultValue("Type of answer")
    @Nonnull
    String typeOfAnswerLabel();
    
    @DefaultValue("Free (Text)")
    @Nonnull
    String freeText();
    
    @DefaultValue("Predefined (Multiple Choice)")
    @Nonnull
    String multipleChoice();
    
    @DefaultValue("Answers")
    @Nonnull
    String answersLabel();
    
    @DefaultValue("Possible Answer")
    @Nonnull
    String possibleAnswerLabel();
    
    /**
     * Choices for how many answers a question requires: none, exactly one, or a customized range
     * set through the Min. and Max. fields below.
     */
    @DefaultValue("No anwers required")
    @Nonnull
    String noAnswersRequired();
    
    @DefaultValue("Exaclty one answers")
    @Nonnull
    String excactlyOneAnsers();
    
    @DefaultValue("Customize")
    @Nonnull
    String answersRequirementCustomized();
    
    @DefaultValue("Min.")
    @Nonnull
    String minAnswersLabel();
    
    @DefaultValue("Max.")
    @Nonnull
    String maxAnswersLabel();
    
    /**
     * Validation texts for the customized range: min greater than max, neither bound given, and a
     * min or max that exceeds the number of defined answers.
     */
    @DefaultValue("Min value must not be bigger than max value")
    @Nonnull
    String minBiggerThanMaxErrorMsg();
    
    @DefaultValue("At least you have to define a min or a max value")
    @Nonnull
    String minMaxValueRequiredErrorMsg();
    
    @DefaultValue("Min value out of range. You do not defined such much answers")
    @Nonnull
    String minValueOutOfRange();
    
    @DefaultValue("Max value out of range. You do not defined such much answers")
    @Nonnull
    String maxValueOutOfRange();
    
    @DefaultValue("Please enter an answer")
    @Nonnull
    String answerRequired();
    
    @DefaultValue("Save questions failed")
    @Nonnull
    String saveQuestionsFailed();
    
    @DefaultValue("Errors ocurs. Please see the red marked fields above.")
    @Nonnull
    String errorOcursSeeRedMarkedFields();
    
    /**
     * Warning text tied to saving questions. It says that saving publishes the survey and that
     * later question changes delete participants' answers. SurveyMessages holds the variants that
     * include the number of affected participants.
     */
    @DefaultValue("Saving the question will publish the survey. Changing the questions after survey published will delete all answers of survey particpant")
    @Nonnull
    String publishSurveyWarning();
    
    @DefaultValue("Publish")
    @Nonnull
    String publishLabel();
    
    @DefaultValue("Back")
    @Nonnull
    String backToQuestionConfigLabel();
    
    @DefaultValue("Survey")
    @Nonnull
    String surveyComponentLabel();
    
    /**
     * Texts for the overview page, including its empty state, the add, edit and delete options,
     * and the delete confirmation.
     */
    @DefaultValue("Survey overview")
    @Nonnull
    String surveyOverviewPage();
    
    @DefaultValue("No surveys available.")
    @Nonnull
    String noSurveysAvailable();
    
    @DefaultValue("Create a survey.")
    @Nonnull
    String createASurvey();
    
    @DefaultValue("Add survey")
    @Nonnull
    String addNewSurvey();
    
    @DefaultValue("Add")
    @Nonnull
    String addSurveyOption();
    
    @DefaultValue("Edit")
    @Nonnull
    String editSurveyOption();
    
    @DefaultValue("Delete Survey")
    @Nonnull
    String deleteSurveyOption();
    
    @DefaultValue("Do you realy want to delete this survey?")
    @Nonnull
    String realyWantDeleteSurvey();
    
    /**
     * Label in the module configuration for the users who may create surveys.
     */
    @DefaultValue("These users may create surveys")
    @Nonnull
    String moduleConfigurationMay();
    
    @DefaultValue("Create at")
    @Nonnull
    String createAtLabel();
    
    @DefaultValue("Survey do net expired")
    @Nonnull
    String surveyDoNotExpired();
    
    @DefaultValue("Assigned to")
    @Nonnull
    String assignedToLabel();
    
    @DefaultValue("Option")
    @Nonnull
    String optionHeaderLabel();
    
    @DefaultValue("Admin")
    @Nonnull
    String adminLabel();
    
    @DefaultValue("Privacy")
    @Nonnull
    String privacyLabel();
    
    @DefaultValue("Changing")
    @Nonnull
    String changingLabel();
    
    @DefaultValue("Add answers")
    @Nonnull
    String addAnswersTooltip();
    
    @DefaultValue("Remove/delete answer")
    @Nonnull
    String removeAnsersTooltip();
    
    @DefaultValue("Submit")
    @Nonnull
    String submitAnswers();
    
    @DefaultValue("Survey Questions")
    @Nonnull
    String surveyQuestionsLabel();
    
    @DefaultValue("Survey does not be published.")
    @Nonnull
    String surveyNotPublished();
    
    @DefaultValue("Optional")
    @Nonnull
    String optionalLabel();
    
    @DefaultValue("View Survey Details")
    @Nonnull
    String viewSurveyDetailsLabel();
    
    @DefaultValue("You are not allowed to see this survey")
    @Nonnull
    String notAllowedToSeeSurvey();
    
    /**
     * Participation texts: the validation message for an empty freetext answer and the
     * confirmation that answers were saved.
     */
    @DefaultValue("Please enter a freetext answer.")
    @Nonnull
    String pleaseEnterAFreetextAnswerValidationErrorMsg();
    
    @DefaultValue("Answers saved")
    @Nonnull
    String answersSaved();
    
    @DefaultValue("Result of Survey")
    @Nonnull
    String resultOfSurveyLabel();
    
    @DefaultValue("You have participated.")
    @Nonnull
    String youHaveParticipated();
    
    @DefaultValue("You don't have participated.")
    @Nonnull
    String youDontHaveParticipated();
    
    @DefaultValue("Result is only for admin visible.")
    @Nonnull
    String resultOnlyForAdminVisible();
    
    @DefaultValue("Display Survey Result")
    @Nonnull
    String displayResultLabel();
    
    @DefaultValue("Display Survey Questions")
    @Nonnull
    String displaySurveyQuestions();
    
    @DefaultValue("Display my Answers")
    @Nonnull
    String displayMyAnswersLabel();
    
    @DefaultValue("Delete my Answers")
    @Nonnull
    String deleteMyAnswersOption();
    
    @DefaultValue("Do you realy want to delete your answers?")
    @Nonnull
    String doYouRealyWantToDeleteYourAnswers();
    
    @DefaultValue("Participant Count")
    @Nonnull
    String participantCountLabel();
    
    @DefaultValue("Their are no answers for this survey. No survey result available.")
    @Nonnull
    String noAnswersForThisSurvey();
    
    @DefaultValue("No answers available.")
    @Nonnull
    String noAnswersAvailable();
    
    /**
     * Both More/Hide pairs have the same default texts but are separate entries, one for the
     * participant list and one for freetext answers, so each pair can be worded differently.
     */
    @DefaultValue("More")
    @Nonnull
    String dispalyMoreParticipantLabel();
    
    @DefaultValue("Hide")
    @Nonnull
    String hideMoreParticipantLabel();
    
    @DefaultValue("More")
    @Nonnull
    String dispalyMoreFreetextAnswersLabel();
    
    @DefaultValue("Hide")
    @Nonnull
    String hideMoreFreetextAnswersLabel();
    
    /**
     * Messages giving the reason a survey cannot be answered: it has expired, it is restricted to
     * members, or the user has already participated.
     */
    @DefaultValue("Survey expired.")
    @Nonnull
    String surveyExpiredMessages();
    
    @DefaultValue("Only member may participate this survey.")
    @Nonnull
    String onlyMemberMayParticipateMessages();
    
    @DefaultValue("You have already participate this survey.")
    @Nonnull
    String alreadyParticipateMessages();
    
    @DefaultValue("Number of possible answers")
    @Nonnull
    String numberOfPossibleAnswers();
    
    @DefaultValue("Export Results")
    @Nonnull
    String csvExportLabel();
    
    /**
     * Heading and option text for the setting that redirects new members to this survey.
     */
    @DefaultValue("Redirection")
    @Nonnull
    String redirectionLabel();
    
    @DefaultValue("Redirect new members to this survey")
    @Nonnull
    String redirectNewMembersToSurvey();
    
}
