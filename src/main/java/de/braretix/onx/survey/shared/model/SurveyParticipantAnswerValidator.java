/*
 * Checks one participant's answers to one question before they are accepted, and throws
 * ValidationException on the first rule broken. Structural errors, such as free text on a choice
 * question or an answer for another question, use fixed English messages. Count errors use
 * localized texts from SurveyConstants and SurveyMessages.
 */
package de.braretix.onx.survey.shared.model;

import com.ellebex.toro.common.shared.model.ValidationException;

import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;

import java.util.Collection;
import java.util.List;

public final class SurveyParticipantAnswerValidator
{
	private SurveyParticipantAnswerValidator()
	{
		
	}
	
	
	public static void validate(DBSurveyQuestion question, List<DBSurveyParticipantAnswer> answer,
			SurveyConstants surveyConstants,
			SurveyMessages surveyMessages) throws ValidationException
	{
		int min = Numbers.intValue(question.getMinAnswers());
		// A null answer list counts as 0 answers through getSizeNullSafe.
		int answerSize = getSizeNullSafe(answer);
		
		if (answer != null)
		{
			for (DBSurveyParticipantAnswer a : answer)
			{
				if (!question.isFreetextAnswer() && !StringUtil.isBlank(a.getFreetextAnswer()))
				{
					throw new ValidationException(
							"Illegal state: We got a freetext Answers but the question is not a freetext question");
				}
				
				// Every answer must belong to this question, and question.getId() must be non-null
				// when answers are present.
				if (!question.getId().equals(a.getQuestionId()))
				{
					throw new ValidationException("Illegal state: The answers question Id is not equals the question id of "
							+ "the depending questions");
				}
			}
		}
		
		if (question.isFreetextAnswer())
		{
			if (answerSize < 0 || answerSize > 1)
			{
				throw new ValidationException("Illegal state: Multiple freetext Answers are not possible");
			}
			
			// With a minimum of 0, an empty list or a blank single answer passes, because the
			// checks below run only when the minimum is above 0.
			if (min > 0)
			{
				if (answerSize == 0)
				{
					throw new ValidationException(surveyConstants.pleaseEnterAFreetextAnswerValidationErrorMsg());
				}
				if (StringUtil.isBlank(answer.get(0).getFreetextAnswer()))
				{
					throw new ValidationException(surveyConstants.pleaseEnterAFreetextAnswerValidationErrorMsg());
				}
				if (answer.get(0).getMultipleChoiceAnswerId() != null)
				{
					throw new ValidationException("Illegal state: Multiple choice anwers found for a freetext questions");
				}
			}
		}
		else
		{
			// Example: 5 options, a null maximum and a minimum of 2 give max 5. Then 1 answer
			// fails with the min/max message and 3 answers pass. With minimum and maximum both 2,
			// 3 answers fail on the exact-count message first.
			int max = question
						.getMaxAnswers() == null ? question.getMultipleChoiceAnswers().size() : question.getMaxAnswers()
								.intValue();
			if (max == min && answerSize != max)
			{
				throw new ValidationException(surveyMessages.selectExactlyXAnswers(max));
			}
			
			if (min > answerSize || max < answerSize)
			{
				throw new ValidationException(surveyMessages.selectMinXAndMaxYAnswers(min, max));
			}
		}
	}
	
	
	private static int getSizeNullSafe(Collection<?> collection)
	{
		return collection == null ? 0 : collection.size();
	}
}
