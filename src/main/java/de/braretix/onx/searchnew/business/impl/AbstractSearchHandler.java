/*
 * Shared helpers for search handlers that turn raw search results into typed models. It provides
 * id parsing through subclasses, copies common result data into suggest models, and adds found-in
 * badge fields built from highlighted result fields. Subclasses supply createId(String) and
 * canHandle(Type). canHandle(String) maps a type name through FilterTypes before delegating to the
 * typed check.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.BadgeFieldType;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractSearchHandler<I extends SearchableId, TY extends Type> {

	/**
	 * Wraps createId(CommonSearchResultModel) as a Guava Function so result collections can be
	 * mapped to ids. It calls the overridable method on this handler, so subclass overrides apply.
	 */
	protected final Function<CommonSearchResultModel, I> _getId = new Function<CommonSearchResultModel, I>() {
		@Override
		public I apply(CommonSearchResultModel input) {
			return AbstractSearchHandler.this.createId(input);
		}
	};

	protected I createId(CommonSearchResultModel searchResultModel) {
		return createId(searchResultModel.getId());
	}

	protected abstract I createId(String stringId);

	protected static void addFoundInField(@Nonnull String fieldName, @Nonnull SearchResultBadgeModel<?, ?> badge,
			CommonSearchResultModel searchResult, @Nonnull String delimiter) {
		Map<String, List<String>> highlightedFields = searchResult.getHighlightedFields();
		if (highlightedFields == null) {
			return;
		}
		List<String> list = highlightedFields.get(fieldName);
		// Multiple highlight snippets are joined with the delimiter; for example, ["a", "b"] with
		// "... " gives "a... b". A missing field gives an empty string, which the overload below
		// drops. When the list exists, its key is in the map, so isHighlighted is true.
		addFoundInField(fieldName, list == null ? "" : Joiner.on(delimiter).join(list), badge,
				isHighlighted(fieldName, searchResult.getHighlightedFields()));
	}

	protected static void addFoundInField(@Nonnull String fieldName, @Nullable String fieldContent,
			@Nonnull SearchResultBadgeModel<?, ?> badge, boolean isHighlighted) {
		// Null or empty content adds nothing, whatever isHighlighted says.
		if (StringUtils.isEmpty(fieldContent)) {
			return;
		}

		if (isHighlighted) {
			badge.addFoundInField(new BadgeField(fieldName, BadgeFieldType.VALUES, ImmutableList.of(fieldContent)));
		}
	}

	protected static boolean isHighlighted(String fieldName, Map<String, List<String>> highlightedFields) {
		// Only key presence counts, so a field mapped to an empty snippet list still reports as
		// highlighted.
		if (highlightedFields == null || highlightedFields.isEmpty()) {
			return false;
		}
		return highlightedFields.keySet().contains(fieldName);
	}

	/**
	 * @return true, if the search service can handle entries of given type.
	 */
	protected abstract boolean canHandle(@Nonnull Type type);

	protected boolean canHandle(@Nullable String type) {
		// A type name that FilterTypes does not resolve is rejected here, before canHandle(Type)
		// is reached.
		FilterType filterTypes = FilterTypes.getByTypeName(type);
		return filterTypes != null && canHandle(filterTypes.getType());
	}

	protected void applySearchData(@Nonnull CommonSearchResultModel searchResultModel,
			@Nonnull TY type, @Nonnull SuggestModel<I, TY> suggestModel) {
		// setId gets the typed id parsed by the subclass, while setCompoundId keeps the raw id
		// string unchanged.
		suggestModel.setType(type);
		suggestModel.setFileTypeId(searchResultModel.getFileTypeId());
		suggestModel.setId(createId(searchResultModel));
		suggestModel.setName(searchResultModel.getName());
		suggestModel.setCompoundId(searchResultModel.getId());
		suggestModel.setHtmlHighlightedName(AbstractSearchHandler.getHighlightedName(searchResultModel));
	}

	@Nonnull
	private static String getHighlightedName(@Nonnull CommonSearchResultModel searchResult) {
		Map<String, List<String>> highlightedFields = searchResult.getHighlightedFields();
		if (highlightedFields == null) {
			return MoreObjects.firstNonNull(searchResult.getName(), "");
		}

		List<String> nameSubstring = highlightedFields.get(CommonSearchFields.NAME_SUBSTRING.getFieldName());
		if (!CollectionUtil.isEmpty(nameSubstring)) {
			return nameSubstring.get(0);
		}
		List<String> name = highlightedFields.get(CommonSearchFields.NAME.getFieldName());
		if (!CollectionUtil.isEmpty(name)) {
			return name.get(0);
		}
		return MoreObjects.firstNonNull(searchResult.getName(), "");
	}

}
