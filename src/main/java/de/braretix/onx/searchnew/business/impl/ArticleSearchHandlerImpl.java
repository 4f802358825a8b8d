/*
 * Builds wiki article search results, keyed by compound id: badge models carrying each article's
 * wiki info and a found-in snippet from its content, and suggest models. Wiki infos are fetched
 * once for all results. Each result's first parent id is read as its wiki id, and the distinct ids
 * go to the wiki API in one call. A failed call leaves every badge without wiki info instead of
 * failing the whole search.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.ArticleSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ArticleSuggest;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.CompoundIdStringUtil;
import de.braretix.onx.searchnew.shared.model.WikiInfo;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;
import de.braretix.onx.wiki.shared.model.ArticleId;
import de.braretix.onx.wiki.shared.model.WikiId;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class ArticleSearchHandlerImpl extends AbstractSearchHandler<ArticleId, ItemType> implements ArticleSearchHandler {

	/**
	 * Joins the content highlight snippets; for example, "x" and "y" become "x... y".
	 */
	private static final String FOUND_IN_FIELD_DELIMITER = "... ";

	private final WikiInternalApiConnector _wikiApi;

	@Autowired
	public ArticleSearchHandlerImpl(WikiInternalApiConnector wikiApi) {
		this._wikiApi = wikiApi;
	}

	@Override
	public ImmutableMap<CompoundId, ArticleSearchResultBadgeModel> createSearchResultBadgeModel(
			Iterable<? extends CommonSearchResultModel> searchResults,
			AuthorizationCheckContextWithUserId authorizationContext) {
		// Fetched once before the per-result mapping, so the wiki API gets one batched call for
		// all results.
		ImmutableMap<WikiId, WikiInfo> wikiNames = getWikiNamesFromSearchResults(searchResults);
		return FluentIterable.from(searchResults)
				.transform(input -> {
					CommonSearchResultModel model = input;
					WikiId wikiId = getWikiIdFromParentIds(model.getParentIds());
					// Results without parent ids get null wiki info; a wiki id missing from the
					// fetched map also yields null from get.
					if (wikiId == null) {
						return createSearchResultBadgeModel(model, null);
					} else {
						return createSearchResultBadgeModel(model, wikiNames.get(wikiId));
					}
				})
				.filter(Objects::nonNull)
				.uniqueIndex(input -> {
					ArticleSearchResultBadgeModel result = input;
					return CompoundId.of(result.getId());
				});
	}

	@Nonnull
	private ImmutableMap<WikiId, WikiInfo> getWikiNamesFromSearchResults(
			Iterable<? extends CommonSearchResultModel> searchResults) {

		// Collecting into a set means many articles in one wiki ask for that wiki only once.
		Set<WikiId> wikiIds = StreamSupport.stream(searchResults.spliterator(), false)
				.map(model -> getWikiIdFromParentIds(model.getParentIds()))
				.filter(Objects::nonNull)
				.collect(Collectors.toSet());

		try {
			return this._wikiApi.wikiInfosByIds(wikiIds);
		} catch (ServiceException e) {
			return ImmutableMap.of();
		}
	}

	@CheckForNull
	private WikiId getWikiIdFromParentIds(@Nullable List<String> ids) {
		if (ids != null && !ids.isEmpty()) {
			// Only the first parent id is used, and it is treated as the wiki's id.
			return new WikiId(CompoundIdStringUtil.parseStringId(ids.get(0)));
		} else {
			return null;
		}
	}

	@Override
	public ImmutableMap<CompoundId, ArticleSuggest> createSearchResultSuggestModel(
			Iterable<? extends CommonSearchResultModel> searchResults,
			AuthorizationCheckContextWithUserId authorizationContext) {
		return FluentIterable.from(searchResults)
				.transform(input -> createSearchResultSuggestModel(input))
				.filter(Predicates.notNull())
				.uniqueIndex(input -> {
					ArticleSuggest result = input;
					return CompoundId.of(result.getId());
				});
	}

	@CheckForNull
	private ArticleSuggest createSearchResultSuggestModel(CommonSearchResultModel searchResult) {
		ArticleSuggest suggest = new ArticleSuggest();
		// Every suggest is typed WIKI_ARTICLE regardless of the result's own type field.
		applySearchData(searchResult, ItemType.WIKI_ARTICLE, suggest);
		return suggest;
	}


	@CheckForNull
	private ArticleSearchResultBadgeModel createSearchResultBadgeModel(CommonSearchResultModel searchResult, @Nullable WikiInfo wikiInfo) {

		ArticleSearchResultBadgeModel result = new ArticleSearchResultBadgeModel();
		// The id is parsed from the compound id string, and the name comes from the name-substring
		// field rather than the plain name.
		result.setId(new ArticleId(CompoundIdStringUtil.parseStringId(searchResult.getId())));
		result.setType(ItemType.WIKI_ARTICLE);
		result.setName(searchResult.getNameSubstring());
		result.setCommonFields(searchResult);
		result.setWikiInfo(wikiInfo);

		addFoundInData(result, searchResult, FOUND_IN_FIELD_DELIMITER);
		return result;
	}

	private static void addFoundInData(ArticleSearchResultBadgeModel searchResultBadgeModel, CommonSearchResultModel searchResultModel,
			String delimiter) {
		// Only the content field is checked for highlights, so a match in the name alone adds no
		// found-in field.
		addFoundInField("content", searchResultBadgeModel, searchResultModel, delimiter);
	}

	@Override
	protected ArticleId createId(String stringId) {
		return new ArticleId(CompoundIdStringUtil.parseStringId(stringId));
	}

	@Override
	protected boolean canHandle(Type type) {
		// Reference comparison against the constant, so only that exact WIKI_ARTICLE instance is
		// accepted.
		return ItemType.WIKI_ARTICLE == type;
	}

}
