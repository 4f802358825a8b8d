/*
 * Builds drive document badge and suggestion models from generic search hits, keyed by compound
 * id. The parent of each hit is its first parseable direct parent id. For badges, loadParentInfo
 * first names those parents from the names the hits carry and then from the entity service, and
 * each badge gets the matching ParentItemInfo. Document type and MIME type come from the hit's
 * drive-specific field map, and badges also get found-in data for four fields. Suggestions reuse
 * the type, MIME and parent-id lookups but get no parent name. createId and canHandle bind the
 * handler to DRIVE_DOCUMENT.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.searchnew.business.DriveDocumentSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchModel;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.CompoundIdStringUtil;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSuggest;
import de.braretix.onx.searchnew.shared.model.ParentItemInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.StreamSupport;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class DriveDocumentSearchHandlerImpl extends AbstractSearchHandler<DriveDocumentId, ItemType>
        implements DriveDocumentSearchHandler {

    /**
     * Passed as the separator to every addFoundInField call.
     */
    private static final String FOUND_IN_FIELD_DELIMITER = "... ";

    /**
     * Protected, so subclasses can reach the same entity service.
     */
    protected final EntityService _entityService;

    private final PersonService _personService;


    @Autowired
    public DriveDocumentSearchHandlerImpl(final EntityService entityService,
                                          final PersonService personService) {
        _entityService = entityService;
        _personService = personService;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ImmutableMap<CompoundId, DriveDocumentSearchResultBadgeModel> createSearchResultBadgeModel(
            final Iterable<? extends CommonSearchResultModel> searchResults,
            final AuthorizationCheckContextWithUserId authorizationContext) {

        // Loaded once for the whole batch, so each badge needs only a map lookup.
        final ImmutableMap<ItemId, ParentItemInfo> parentInfos = loadParentInfo(searchResults, authorizationContext);
        // uniqueIndex throws IllegalArgumentException if two badges share a CompoundId.
        return FluentIterable
                .from(searchResults)
                .transform(searchResult -> createSearchResultBadgeModel(searchResult, parentInfos))
                .filter(Predicates.notNull())
                .uniqueIndex(result -> CompoundId.of(result.getId()));
    }


    @Nonnull
    private ImmutableMap<ItemId, ParentItemInfo> loadParentInfo(
            final Iterable<? extends CommonSearchResultModel> searchResults,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        final Map<ItemId, ParentItemInfo> infoBuilder = new HashMap<>();
        // A lazy view over the hits; it is only walked when toSet is called below, after the first
        // pass.
        final FluentIterable<ItemId> parentIds = FluentIterable.from(searchResults)
                .transform(DriveDocumentSearchHandlerImpl::getParentItemId)
                .filter(Objects::nonNull);
        // First pass uses the names the hits carry, and the first name seen for a parent wins: for
        // two hits under parent P named "A" then "B", P keeps "A".
        StreamSupport
                .stream(searchResults.spliterator(), false)
                .forEach(r -> {
                    final ItemId parentItemId = getParentItemId(r);
                    final String parentName = r.getParentName();
                    if (parentItemId != null && parentName != null && !infoBuilder.containsKey(parentItemId)) {
                        infoBuilder.put(parentItemId, new ParentItemInfo(parentItemId, parentName));
                    }
                });

        // Second pass overwrites entries with entity service names. This only covers parents that
        // are EntityId instances and that the service returns for this authorization context;
        // other parents keep the name from the hit.
        _entityService
                .getInfoMapByIds(parentIds.filter(EntityId.class).toSet(), authorizationContext)
                .forEach((entityId, entityInfo) ->
                                 infoBuilder.put(entityId, new ParentItemInfo(entityId, entityInfo.getName())));

        // A parent with no name from a hit and no entity info gets no entry in the result.
        return ImmutableMap.copyOf(infoBuilder);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ImmutableMap<CompoundId, DriveDocumentSuggest> createSearchResultSuggestModel(
            final Iterable<? extends CommonSearchResultModel> searchResults,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        // Same keying as badges, so duplicate document ids make uniqueIndex throw.
        return FluentIterable
                .from(searchResults)
                .transform(this::createSearchResultSuggestModel)
                .filter(Predicates.notNull())
                .uniqueIndex(result -> CompoundId.of(result.getId()));
    }


    @CheckForNull
    private DriveDocumentSuggest createSearchResultSuggestModel(final CommonSearchResultModel searchResult) {
        // Resolved first because the suggestion's constructor takes it; an unknown type name
        // throws here.
        final DriveDocumentSearchResultBadgeModel.DocumentType docType = getDriveDocType(searchResult);
        final DriveDocumentSuggest suggest = new DriveDocumentSuggest(docType);

        applySearchData(searchResult, ItemType.DRIVE_DOCUMENT, suggest);

        suggest.setMimeType(getDriveMimeType(searchResult));
        suggest.setExpirationDate(searchResult.getExpirationDate());
        suggest.setModifyDate(searchResult.getModifyDate());
        suggest.setFileSize(searchResult.getDriveFileSize());

        // Only the id is set, so unlike badges a suggestion gets no parent name.
        final ItemId parentId = getParentItemId(searchResult);
        if (parentId != null) {
            suggest.setParentId(parentId);
        }

        return suggest;
    }


    /**
     * Get the id of the item that contains this drive document.
     *
     * @param searchResult the search result to get the parent from
     * @return the first parseable direct parent id or {@code null} if there is none
     */
    @CheckForNull
    private static ItemId getParentItemId(final CommonSearchResultModel searchResult) {
        final Iterable<String> directParentIds = searchResult.getDirectParentIds();
        // A null or empty list gives null before any parsing.
        if (CollectionUtil.isEmpty(directParentIds)) {
            return null;
        }
        // Ids that ItemId.parse turns into null are skipped. For direct parents [x, y] where x
        // does not parse, y's id is returned; if none parse, the result is null.
        return FluentIterable.from(directParentIds)
                .transform(ItemId::parse)
                .filter(Objects::nonNull)
                .first()
                .orNull();
    }


    @CheckForNull
    private DriveDocumentSearchResultBadgeModel createSearchResultBadgeModel(
            final CommonSearchResultModel searchResult,
            final ImmutableMap<ItemId, ParentItemInfo> parentInfos) {
        final DriveDocumentSearchResultBadgeModel.DocumentType docType = getDriveDocType(searchResult);
        final DriveDocumentSearchResultBadgeModel result = new DriveDocumentSearchResultBadgeModel(docType);
        result.setId(new DriveDocumentId(CompoundIdStringUtil.parseStringId(searchResult.getId())));
        result.setType(ItemType.DRIVE_DOCUMENT);
        result.setName(searchResult.getNameSubstring());
        result.setMimeType(getDriveMimeType(searchResult));
        result.setFileSize(searchResult.getDriveFileSize());
        result.setCommonFields(searchResult);
        final ItemId parentId = getParentItemId(searchResult);
        if (parentId != null) {
            // get returns null when the parent was neither named by a hit nor returned by the
            // entity service, so the badge can hold a null parent info.
            result.setParentItemInfo(parentInfos.get(parentId));
        }

        addFoundInData(result, searchResult, FOUND_IN_FIELD_DELIMITER);

        return result;
    }


    @Nonnull
    private DriveDocumentSearchResultBadgeModel.DocumentType getDriveDocType(
            final CommonSearchResultModel searchResult) {
        // A hit without this field defaults to FILE; a present value must be a DocumentType
        // constant name, or valueOf throws IllegalArgumentException.
        final String docType = getDriveValue(searchResult, "drive_document_type");
        if (docType != null) {
            return DriveDocumentSearchResultBadgeModel.DocumentType.valueOf(docType);
        }
        return DriveDocumentSearchResultBadgeModel.DocumentType.FILE;
    }


    @CheckForNull
    private String getDriveMimeType(final CommonSearchModel searchResult) {
        // null when the hit has no MIME field.
        return getDriveValue(searchResult, "drive_mime_type");
    }


    @CheckForNull
    private static String getDriveValue(final CommonSearchModel searchModel, final String fieldName) {
        // A null field map, or a missing or empty value collection, gives null.
        final Map<String, Collection<String>> driveFields = searchModel.getDriveSpecificFields();
        if (driveFields != null) {
            final Collection<String> values = driveFields.get(fieldName);
            if (!CollectionUtil.isEmpty(values)) {
                // getOnlyElement throws IllegalArgumentException if the field holds more than one
                // value, so each drive field read here must be single-valued.
                return Iterables.getOnlyElement(values);
            }
        }
        return null;
    }


    /**
     * Hands each of the four fields to the inherited addFoundInField with the same delimiter, in
     * the order written.
     */
    private static void addFoundInData(final DriveDocumentSearchResultBadgeModel searchResultBadgeModel,
                                       final CommonSearchResultModel searchResultModel,
                                       final String delimiter) {
        addFoundInField("description", searchResultBadgeModel, searchResultModel, delimiter);
        addFoundInField("tags", searchResultBadgeModel, searchResultModel, delimiter);
        addFoundInField("content", searchResultBadgeModel, searchResultModel, delimiter);
        addFoundInField("author", searchResultBadgeModel, searchResultModel, delimiter);
    }


    @Override
    protected DriveDocumentId createId(final String stringId) {
        // Parses the id the same way the badge builder parses it.
        return new DriveDocumentId(CompoundIdStringUtil.parseStringId(stringId));
    }


    @Override
    protected boolean canHandle(final Type type) {
        // Reference comparison, so only the DRIVE_DOCUMENT constant is accepted.
        return ItemType.DRIVE_DOCUMENT == type;
    }
}
