/*
 * Holds one selectable option of a multiple-choice survey question: its own id, the id of the
 * question it belongs to, its text and its position. equals and hashCode both use all four fields,
 * so two options are equal only when id, text, order and question id all match.
 */
package de.braretix.onx.survey.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;

public class DBMultipleChoiceAnswer implements Serializable, Identifiable<MultipleChoiceAnswerId>
{
	/**
	 * Public lower bound on the number of options; nothing in this class checks it.
	 */
	public static final int MINIMUM_MULTIPLE_CHOICE_ANSWER = 2;
	private static final long serialVersionUID = 1L;
	
	private MultipleChoiceAnswerId _id;
	
	private SurveyQuestionId _questionId;
	
	private String _answer;
	
	/**
	 * Position among the question's options; it stays 0 if setOrder is never called.
	 */
	private int _order;
	
	@Override
	public MultipleChoiceAnswerId getId()
	{
		return _id;
	}
	
	
	public void setId(MultipleChoiceAnswerId id)
	{
		this._id = id;
	}
	
	
	public SurveyQuestionId getQuestionId()
	{
		return _questionId;
	}
	
	
	public void setQuestionId(SurveyQuestionId questionId)
	{
		this._questionId = questionId;
	}
	
	
	public String getAnswer()
	{
		return _answer;
	}
	
	
	public void setAnswer(String answer)
	{
		this._answer = answer;
	}
	
	
	public int getOrder()
	{
		return _order;
	}
	
	
	public void setOrder(int order)
	{
		this._order = order;
	}
	
	
	@Override
	public int hashCode()
	{
		// Uses the same four fields as equals, so changing any of them while the object sits in a
		// HashSet or HashMap changes its hash and the entry can no longer be found.
		return Objects.hashCode(_id, _answer, _order, _questionId);
	}
	
	
	@Override
	public boolean equals(Object obj)
	{
		return obj == this || obj != null && obj instanceof DBMultipleChoiceAnswer
				&& Objects.equal(_id, ((DBMultipleChoiceAnswer) obj)._id) && _order == ((DBMultipleChoiceAnswer) obj)._order
				&& Objects.equal(_answer, ((DBMultipleChoiceAnswer) obj)._answer)
				&& Objects.equal(_questionId, ((DBMultipleChoiceAnswer) obj)._questionId);
	}
	
	
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
							.add("id", _id)
							.add("questionId", _questionId)
							.add("answer", _answer)
							.add("order", _order)
							.toString();
	}
}
