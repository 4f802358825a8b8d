/*
 * Typed GlobalId for surveys. It reports ItemType.SURVEY and dispatches itself to an
 * ItemIdVisitor.
 */
package de.braretix.onx.survey.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public final class SurveyId extends GlobalId
{
	/**
	 * Guava adapter around valueOf, so a null Long maps to null instead of failing; for example,
	 * 42L becomes new SurveyId(42).
	 */
	public static final Function<Long, SurveyId> FROM_LONG = new Function<Long, SurveyId>()
	{
		@Override
		public SurveyId apply(@Nullable Long input)
		{
			return SurveyId.valueOf(input);
		}
	};
	
	private static final long serialVersionUID = 5296224115730234153L;
	
	@Deprecated
	public SurveyId()
	{
		
	}
	
	
	public SurveyId(long id)
	{
		super(id);
		
	}
	
	
	@CheckForNull
	public static SurveyId valueOf(@Nullable Long id)
	{
		if (id == null)
		{
			return null;
		}
		return new SurveyId(id.longValue());
	}
	
	
	/**
	 * Delegates string parsing to GlobalId.parseId and wraps the resulting Long through valueOf;
	 * if parseId returns null, this returns null too.
	 */
	@CheckForNull
	public static SurveyId parse(@Nullable String s)
	{
		return valueOf(GlobalId.parseId(s));
	}
	
	
	@Override
	public ItemType getType()
	{
		return ItemType.SURVEY;
	}
	
	
	/**
	 * Because the static type of this is SurveyId, Java chooses the most specific visit overload
	 * for this class.
	 */
	@Override
	public <T> T accept(ItemIdVisitor<T> v)
	{
		return v.visit(this);
	}
}
