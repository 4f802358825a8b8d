/*
 * Immutable input object that Jackson builds from a JSON body with the keys question, answers and
 * allowMultipleAnswers. These match the arguments PollService.createPoll needs apart from parent
 * and tenant. It does no validation of its own and stores the answer list exactly as given.
 */
package de.braretix.polls.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PollCreateModel {

   private final String _question;
   private final List<String> _answers;
   /**
    * Under Jackson's default settings a missing allowMultipleAnswers key binds as false, because
    * the parameter is a primitive boolean.
    */
   private final boolean _allowMultipleAnswers;

   @JsonCreator
   public PollCreateModel(
      @JsonProperty("question") String question,
      @JsonProperty("answers") List<String> answers,
      @JsonProperty("allowMultipleAnswers") boolean allowMultipleAnswers
   ) {

      _question = question;
      _answers = answers;
      _allowMultipleAnswers = allowMultipleAnswers;
   }

   public String getQuestion() {
      return _question;
   }

   public List<String> getAnswers() {
      return _answers;
   }

   public boolean isAllowMultipleAnswers() {
      return _allowMultipleAnswers;
   }

   @Override
   public String toString() {
      final StringBuilder sb = new StringBuilder("PollCreateModel{");
      sb.append("_question='").append(_question).append('\'');
      sb.append(", _answers=").append(_answers);
      sb.append(", _allowMultipleAnswers=").append(_allowMultipleAnswers);
      sb.append('}');
      return sb.toString();
   }
}
