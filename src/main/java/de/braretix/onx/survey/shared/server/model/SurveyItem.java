/*
 * Adapts a DBSurvey to the container Item contract keyed by SurveyId. The id and parent id are
 * read from the wrapped survey on each call, the module type is always SURVEY, and accept hands
 * this wrapper to the visitor.
 */
package de.braretix.onx.survey.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.SurveyId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SurveyItem implements Item<SurveyId> {
	
	/**
	 * Guava Function for mapping survey collections; it goes through of, so a null survey maps to
	 * null rather than throwing.
	 */
	public static final Function<DBSurvey, SurveyItem> FROM_DBSURVEY = new Function<DBSurvey, SurveyItem>() {
		@Override
		public SurveyItem apply(DBSurvey input) {
			return SurveyItem.of(input);
		}};
	
	private final DBSurvey _survey;

	public SurveyItem(@Nonnull DBSurvey survey) {
		_survey = survey;
	}

	/**
	 * Null-tolerant factory that returns null for a null survey and otherwise a new wrapper.
	 */
	@CheckForNull
	public static SurveyItem of(@Nullable DBSurvey survey) {
		return survey != null ? new SurveyItem(survey) : null;
	}

	@Nonnull
	public DBSurvey getSurvey() {
		return _survey;
	}

	@Override
	public SurveyId getId() {
		return _survey.getId();
	}

	@Override
	public GlobalId getParentId() {
		return _survey.getParentId();
	}

	@Override
	public ComponentType getModuleType() {
		return StaticComponentType.SURVEY;
	}

	/**
	 * Passes this with static type SurveyItem, so overload resolution picks the visitor's visit
	 * method for that type.
	 */
	@Override
	public <T> T accept(ItemVisitor<T> v) {
		return v.visit(this);
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("survey", _survey)
				.toString();
	}
}
