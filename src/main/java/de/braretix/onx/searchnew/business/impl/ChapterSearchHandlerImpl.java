/*
 * Builds chapter badge and suggestion models from generic search hits, each map keyed by compound
 * id. For badges, the wiki id of a hit comes from its first parent id. The distinct wiki ids are
 * resolved in one batch call to the wiki API, and each badge then gets the matching WikiInfo or
 * null. Suggestions need no wiki lookup and are filled by the inherited applySearchData. createId
 * and canHandle tie this handler to the WIKI_CHAPTER type.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.ChapterSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ChapterSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChapterSuggest;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.CompoundIdStringUtil;
import de.braretix.onx.searchnew.shared.model.WikiInfo;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;
import de.braretix.onx.wiki.shared.model.ChapterId;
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
public class ChapterSearchHandlerImpl extends AbstractSearchHandler<ChapterId, ItemType> implements ChapterSearchHandler {

    /**
     * Source of wiki names; it is queried once per batch of badges, not once per hit.
     */
    private final WikiInternalApiConnector _wikiApi;

    @Autowired
    public ChapterSearchHandlerImpl(final WikiInternalApiConnector wikiApi) {
        _wikiApi = wikiApi;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ImmutableMap<CompoundId, ChapterSearchResultBadgeModel> createSearchResultBadgeModel(
            final Iterable<? extends CommonSearchResultModel> searchResults,
            final AuthorizationCheckContextWithUserId authorizationContext) {

        // Resolved before the transform so all hits share one lookup; if this map is empty, every
        // badge gets a null WikiInfo.
        final ImmutableMap<WikiId, WikiInfo> wikiNames = getWikiNamesFromSearchResults(searchResults);
        // Guava's uniqueIndex throws IllegalArgumentException if two badges map to the same
        // CompoundId, so the input must not repeat a chapter id.
        return FluentIterable.from(searchResults)
                .transform(
                        searchResult -> {
                            // Derives the wiki id the same way the lookup map was built, so the
                            // keys match; a hit with no parent ids yields null and skips the map.
                            final WikiId wikiId = getWikiIdFromParentIds(searchResult.getParentIds());
                            if (wikiId == null) {
                                return this.createSearchResultBadgeModel(searchResult, null);
                            }
                            // get returns null for a wiki the API did not return, so the badge can
                            // still carry a null WikiInfo here.
                            return this.createSearchResultBadgeModel(searchResult, wikiNames.get(wikiId));
                        })
                .filter(Objects::nonNull)
                .uniqueIndex(result -> CompoundId.of(result.getId()));
    }


    @Nonnull
    private ImmutableMap<WikiId, WikiInfo> getWikiNamesFromSearchResults(final Iterable<? extends CommonSearchResultModel> searchResults) {
        // Collects distinct wiki ids and drops hits without parent ids, e.g. three hits in wikis
        // A, A and none give the set {A}.
        final Set<WikiId> wikiIds = StreamSupport.stream(searchResults.spliterator(), false)
                .map(commonSearchResultModel -> getWikiIdFromParentIds(commonSearchResultModel.getParentIds()))
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // A ServiceException becomes an empty map, so badge creation goes on without wiki info
        // instead of failing.
        try {
            return _wikiApi.wikiInfosByIds(wikiIds);
        } catch (final ServiceException e) {
            return ImmutableMap.of();
        }
    }


    /**
     * Only the first entry of the list is read and parsed as the wiki's id; a null or empty list
     * gives null.
     */
    @CheckForNull
    private WikiId getWikiIdFromParentIds(@Nullable final List<String> ids) {
        if (ids != null && !ids.isEmpty()) {
            return new WikiId(CompoundIdStringUtil.parseStringId(ids.get(0)));
        }
        return null;
    }


    @Override
    public ImmutableMap<CompoundId, ChapterSuggest> createSearchResultSuggestModel(
            final Iterable<? extends CommonSearchResultModel> searchResults,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        // Suggestions use the same keying as badges, so duplicate chapter ids make uniqueIndex
        // throw here too.
        return FluentIterable.from(searchResults)
                .transform(this::createSearchResultSuggestModel)
                .filter(Objects::nonNull)
                .uniqueIndex(result -> CompoundId.of(result.getId()));
    }


    @CheckForNull
    private ChapterSuggest createSearchResultSuggestModel(final CommonSearchResultModel searchResult) {
        final ChapterSuggest suggest = new ChapterSuggest();

        // The inherited applySearchData fills the suggestion from the hit, with WIKI_CHAPTER as
        // its type.
        applySearchData(searchResult, ItemType.WIKI_CHAPTER, suggest);

        return suggest;
    }


    @CheckForNull
    private ChapterSearchResultBadgeModel createSearchResultBadgeModel(
            final CommonSearchResultModel searchResult,
            @Nullable final WikiInfo wikiInfo) {
        final ChapterSearchResultBadgeModel result = new ChapterSearchResultBadgeModel();
        // The chapter id is parsed from the hit's string id in the same way createId parses it.
        result.setId(new ChapterId(CompoundIdStringUtil.parseStringId(searchResult.getId())));
        result.setType(ItemType.WIKI_CHAPTER);
        result.setName(searchResult.getNameSubstring());
        result.setCommonFields(searchResult);
        // wikiInfo may be null when the hit has no parent ids or its wiki was not found.
        result.setWikiInfo(wikiInfo);
        return result;
    }


    @Override
    protected ChapterId createId(final String stringId) {
        return new ChapterId(CompoundIdStringUtil.parseStringId(stringId));
    }


    @Override
    protected boolean canHandle(final Type type) {
        // Reference comparison, so only the WIKI_CHAPTER constant itself is accepted and null
        // gives false.
        return ItemType.WIKI_CHAPTER == type;
    }
}
