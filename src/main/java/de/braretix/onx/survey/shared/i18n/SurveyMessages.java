/*
 * Declares the parameterized survey texts as a DynamicPropertyMessages interface under the prefix
 * Survey/Messages/. Each method takes the values to insert and returns the finished @Nonnull text.
 * The {0}, {1} and {2} placeholders in @DefaultValue are filled from the method parameters by
 * position.
 */
package de.braretix.onx.survey.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

@KeyPrefix("Survey/Messages/")
@DynamicI18nDictionaryName("SurveyMessages")
public interface SurveyMessages extends DynamicPropertyMessages {

    @DefaultValue("Questions saved. Answers of {0} survey participants was deleted.")
    @Nonnull
    String questionSavedXAnswersOfParticipantDeleted(int participants);

    @DefaultValue("Do you realy want to save you question changed? Saving the changes will delete the Answers of {0} survey participants")
    @Nonnull
    String relayWantToSaveQuestionIfAnswersWillGetLost(int participants);

    /**
     * Filling minValue 1 and maxValue 3 gives "Please select at least 1 answer(s) and max. 3
     * answer(s).". The single-value method below covers an exact count.
     */
    @DefaultValue("Please select at least {0} answer(s) and max. {1} answer(s).")
    @Nonnull
    String selectMinXAndMaxYAnswers(int minValue, int maxValue);

    @DefaultValue("Please select exactly {0} answer(s).")
    @Nonnull
    String selectExactlyXAnswers(int value);

    /**
     * Joins a question text and its participant count, so "Color" and 5 become "Color (5)".
     */
    @DefaultValue("{0} ({1})")
    @Nonnull
    String surveyResultQuestionAndParticipantCount(String question, int participantCount);

    @DefaultValue("created the survey {0}.")
    @Nonnull
    String feedMessageSurveyCreated(@Nonnull String surveyTitle);

    /**
     * Date and time are taken as already formatted strings, so formatting has to happen before
     * this call.
     */
    @DefaultValue("Created by {0} on {1} at {2}")
    @Nonnull
    String createdByWithDateAndTime(@Nonnull String userName, @Nonnull String date, @Nonnull String time);
    
}
