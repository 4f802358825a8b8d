/*
 * Turns an item's kind into the set of search filter types under which items of that kind can be
 * found. It works as a visitor: each visit method answers for one item kind. Entities are the only
 * kind resolved at run time, through the injected children search service. Every other kind
 * returns a fixed set. Most kinds map to an empty set. Profiles, workstream messages,
 * conversations, chats, drive documents, wikis, chapters and articles each map to exactly one
 * static filter type.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemTypeVisitor;
import de.braretix.onx.searchnew.business.EntityChildrenSearchService;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;

import javax.annotation.Nonnull;

/**
 * Maps the type of an {@link Item} to its corresponding {@link FilterType}s.
 */
public final class ItemTypeToFilterTypesMapper implements ItemTypeVisitor<ImmutableSet<? extends FilterType>> {

  /**
   * Only visitEntity uses this field. It is set once in the constructor and never changed, so one
   * instance can serve any number of visits.
   */
  private final EntityChildrenSearchService _entityChildrenService;

  /**
   * Nothing here checks the argument against null. A null service is accepted silently and only
   * fails later, when visitEntity dereferences it.
   */
  public ItemTypeToFilterTypesMapper(@Nonnull final EntityChildrenSearchService entityChildrenService) {
    _entityChildrenService = entityChildrenService;
  }

  @Override
  public ImmutableSet<? extends FilterType> visitEntity() {
    // This class does not fix the entity filter types. The whole set comes from the service, so
    // changing which filters match entities means changing the service, not this mapper.
    return _entityChildrenService.getAllEntityFilterTypes();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitNewsPost() {
    // An empty set means no filter selects this kind. Guava's ImmutableSet.of() with no arguments
    // returns a shared empty instance, so these calls allocate nothing.
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitNewsChannel() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitPoll() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitDocument() {
    // Legacy documents have no filter type; drive documents map to DOCUMENTS.
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitDocumentVersion() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitVideolink() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitAlbum() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitAlbumImage() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitWikiEditor() {
    return ImmutableSet.of();
  }

  /**
   * Declaring ImmutableSet<FilterType> instead of the wildcard form is a legal covariant override,
   * because it is a subtype of the interface's return type. Callers going through the interface
   * still see the wildcard type.
   */
  @Override
  public ImmutableSet<FilterType> visitWikiVersion() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<FilterType> visitWikiBackup() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitComment() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitSurvey() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitProfile() {
    // Returns a single-element set, so profile items are found only through the PROFILES filter.
    return ImmutableSet.of(StaticFilterType.PROFILES);
  }

  @Override
  public ImmutableSet<? extends FilterType> visitStartpage() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitWorkstreamMessage() {
    return ImmutableSet.of(StaticFilterType.WORKSTREAMS);
  }

  @Override
  public ImmutableSet<? extends FilterType> visitRawEditor() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitMultiWiki() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitMultiWikiVersion() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitMultiWikiSegment() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitEntityVersion() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitLink() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitConversation() {
    return ImmutableSet.of(StaticFilterType.CONVERSATIONS);
  }

  @Override
  public ImmutableSet<? extends FilterType> visitChat() {
    return ImmutableSet.of(StaticFilterType.CHATS);
  }

  @Override
  public ImmutableSet<? extends FilterType> visitChatMessage() {
    // Chat messages live in the chat index, not in the common one, so they get no filter type.
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitPseudoEntity() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitDriveDocument() {
    // Only permanent drive documents reach the DOCUMENTS filter. Temporary drive documents and
    // legacy documents both return empty sets.
    return ImmutableSet.of(StaticFilterType.DOCUMENTS);
  }

  @Override
  public ImmutableSet<? extends FilterType> visitDriveTempDocument() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitTask() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitDriveShare() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitFeed() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitTaskList() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitTenant() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableSet<? extends FilterType> visitWiki() {
    // Each wiki level has its own filter: wikis, chapters and articles. Filtering on one level
    // does not match items of the other two.
    return ImmutableSet.of(StaticFilterType.WIKI_WIKIS);
  }

  @Override
  public ImmutableSet<? extends FilterType> visitChapter() {
    return ImmutableSet.of(StaticFilterType.WIKI_CHAPTERS);
  }

  @Nonnull
  @Override
  public ImmutableSet<? extends FilterType> visitArticle() {
    return ImmutableSet.of(StaticFilterType.WIKI_ARTICLES);
  }
}
