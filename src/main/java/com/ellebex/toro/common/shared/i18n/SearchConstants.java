/*
 * Declares the search feature's user-facing labels as an interface of no-argument String methods,
 * each paired with an English default text through @Properties.DefaultValue. The key prefix
 * "Search/Constants/" and the dictionary name "SearchConstantsOld" are declared once on the
 * interface rather than on each method. The interface extends DynamicPropertyConstants. The
 * methods are independent lookups with no shared state and no required call order. Several methods
 * share the same default text but are still separate methods, so each place that uses them can be
 * reworded or translated on its own.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@Properties.KeyPrefix("Search/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("SearchConstantsOld")
public interface SearchConstants extends DynamicPropertyConstants {

    
    /**
     * Filter-type labels come in singular and plural pairs, such as "News Post" and "News Posts".
     * A wording change to one form of a pair usually needs the same change to the other.
     */
    @Properties.DefaultValue("News Post")
    String filterTypeLabelNewsPost();
    
    @Properties.DefaultValue("News Posts")
    String filterTypeLabelNewsPosts();
    
    @Properties.DefaultValue("News Channel")
    String filterTypeLabelNewsChannel();
    
    @Properties.DefaultValue("News Channels")
    String filterTypeLabelNewsChannels();

    @Properties.DefaultValue("Search in")
    String searchIn();

    @Properties.DefaultValue("My content")
    String myContent();

    @Properties.DefaultValue("Relation to content")
    String relationToContent();

    /**
     * This shares the default "Search" with facetTypeaheadPlaceholder and with pageTitleNoKeyword
     * in SearchMessages. Editing one default leaves the others unchanged.
     */
    @Properties.DefaultValue("Search")
    String searchAction();

    @Properties.DefaultValue("Found in")
    String foundIn();

    @Properties.DefaultValue("the entire platform")
    String entirePlatform();

    @Properties.DefaultValue("Tags")
    String searchTags();

    @Properties.DefaultValue("List")
    String list();

    @Properties.DefaultValue("Enter name of user:")
    String enterUserName();

    @Properties.DefaultValue("Microblogs")
    String filterTypeLabelMicroblogs();

    @Properties.DefaultValue("Microblog")
    String filterTypeLabelMicroblog();

    @Properties.DefaultValue("Profiles")
    String filterTypeLabelProfiles();

    @Properties.DefaultValue("Profile")
    String filterTypeLabelProfile();

    @Properties.DefaultValue("Documents")
    String filterTypeLabelDocuments();

    @Properties.DefaultValue("Document")
    String filterTypeLabelDocument();

    @Properties.DefaultValue("Wiki")
    String filterTypeLabelWiki();

    @Properties.DefaultValue("Wikis")
    String filterTypeLabelWikis();

    @Properties.DefaultValue("Chapter")
    String filterTypeLabelChapter();

    @Properties.DefaultValue("Chapters")
    String filterTypeLabelChapters();

    @Properties.DefaultValue("Article")
    String filterTypeLabelArticle();

    @Properties.DefaultValue("Articles")
    String filterTypeLabelArticles();

    /**
     * filterTypeLabelAll and allMyContents both default to "All" but are separate entries, so the
     * filter-type list and the my-content scope can be translated differently.
     */
    @Properties.DefaultValue("All")
    String filterTypeLabelAll();

    /**
     * These five sort-option labels cover relevance, activity, alphabetical order, and time in
     * ascending and descending order.
     */
    @Properties.DefaultValue("Relevance")
    String sortTypeRelevance();

    @Properties.DefaultValue("Activity")
    String sortTypeActivity();

    @Properties.DefaultValue("Alphabetical")
    String sortTypeAlphabetical();

    @Properties.DefaultValue("Time (ascending)")
    String sortTypeTimeAscending();

    @Properties.DefaultValue("Time (descending)")
    String sortTypeTimeDescending();

    @Properties.DefaultValue("Enter document name")
    String enterDocumentName();

    /**
     * This default is lowercase ("elements"), while the labels around it are capitalised.
     */
    @Properties.DefaultValue("elements")
    String allElement();

    @Properties.DefaultValue("Show more filters")
    String showMoreFilters();

    @Properties.DefaultValue("Show less filters")
    String showLessFilters();

    @Properties.DefaultValue("Clear filter")
    String removeSelectedFilters();

    /**
     * The my-content scope offers four labels: All, Admin, Member and Subscription.
     */
    @Properties.DefaultValue("All")
    String allMyContents();

    @Properties.DefaultValue("Admin")
    String myContentWhereIamAdmin();

    @Properties.DefaultValue("Member")
    String myContentWhereIamMember();

    @Properties.DefaultValue("Subscription")
    String myContentWhereISubscribed();

    @Properties.DefaultValue("Period")
    String periodFilterHeader();

    @Properties.DefaultValue("Person role")
    String personRoleFilterHeader();

    /**
     * The last-modification filter has a header label and five labels for ranges that grow from
     * the last hour to the last year.
     */
    @Properties.DefaultValue("Last Modification")
    String documentModifyDateFilterHeader();

    @Properties.DefaultValue("Last Hour")
    String documentModifyDateFilterLastHour();

    @Properties.DefaultValue("Last 24 h")
    String documentModifyDateFilterLast24Hours();

    @Properties.DefaultValue("Last Week")
    String documentModifyDateFilterLastWeek();

    @Properties.DefaultValue("Last Month")
    String documentModifyDateFilterLastMonth();

    @Properties.DefaultValue("Last Year")
    String documentModifyDateFilterLastYear();

    @Properties.DefaultValue("Status")
    String entityStatusFilterHeader();

    @Properties.DefaultValue("Assignee")
    String entityAssigneeFilterHeader();

    /**
     * sortPublicationDate and publicationDate have identical defaults. The expiration pair below
     * has identical defaults too, and only its descriptions separate the sort option from the
     * result badge.
     */
    @Properties.DefaultValue("Publication Date")
    String sortPublicationDate();

    @Properties.DefaultValue("Publication Date")
    String publicationDate();

    @Properties.Description("Label of the sort option")
    @Properties.DefaultValue("Expiration Date")
    String sortExpirationDate();

    @Properties.Description("Label for displaying the expiration date in the search result badge")
    @Properties.DefaultValue("Expiration Date")
    String expirationDate();

    @Nonnull
    @Properties.DefaultValue("My News Posts")
    String myNewsPosts();

    @Nonnull
    @Properties.DefaultValue("My News Channels")
    String myNewsChannels();

    @Nonnull
    @Properties.DefaultValue("My Documents")
    String myDocuments();

    @Nonnull
    @Properties.DefaultValue("My Wikis")
    String myWikis();

    @Nonnull
    @Properties.DefaultValue("My Chapters")
    String myChapters();

    @Nonnull
    @Properties.DefaultValue("My Articles")
    String myArticles();

    @Nonnull
    @Properties.DefaultValue("My Microblog Postings")
    String myMicroblogPostings();

    /**
     * The "All …" entries mirror the "My …" entries above them, adding All Contents and All
     * Profiles. The "Subscribed …" entries that follow repeat the same content types once more.
     */
    @Nonnull
    @Properties.DefaultValue("All Contents")
    String allContents();

    @Nonnull
    @Properties.DefaultValue("All Profiles")
    String allProfiles();

    @Nonnull
    @Properties.DefaultValue("All Documents")
    String allDocuments();

    @Nonnull
    @Properties.DefaultValue("All Wikis")
    String allWikis();

    @Nonnull
    @Properties.DefaultValue("All News Posts")
    String allNewsPosts();

    @Nonnull
    @Properties.DefaultValue("All News Channels")
    String allNewsChannels();

    @Nonnull
    @Properties.DefaultValue("All Chapters")
    String allChapters();

    @Nonnull
    @Properties.DefaultValue("All Articles")
    String allArticles();

    @Nonnull
    @Properties.DefaultValue("All Microblog Postings")
    String allMicroblogPostings();

    @Nonnull
    @Properties.DefaultValue("Subscribed Contents")
    String subscribedContents();

    @Nonnull
    @Properties.DefaultValue("Subscribed Documents")
    String subscribedDocuments();

    @Nonnull
    @Properties.DefaultValue("Subscribed Wikis")
    String subscribedWikis();

    @Nonnull
    @Properties.DefaultValue("Subscribed Chapters")
    String subscribedChapters();

    @Nonnull
    @Properties.DefaultValue("Subscribed Articles")
    String subscribedArticles();

    @Nonnull
    @Properties.DefaultValue("Subscribed News Channels")
    String subscribedNewsChannels();

    @Nonnull
    @Properties.DefaultValue("Subscribed News Posts")
    String subscribedNewsPosts();

    /**
     * The default reads "Subscribed Microblog Postings", although the method name ends in
     * Microblogs.
     */
    @Nonnull
    @Properties.DefaultValue("Subscribed Microblog Postings")
    String subscribedMicroblogs();

    @Nonnull
    @Properties.DefaultValue("My Memberships")
    String myMemberships();

    /**
     * myDocumentsMemberships and myMicroblogPostingMemberships repeat the defaults of myDocuments
     * and myMicroblogPostings word for word. They stay separate entries so the membership scope
     * can be labelled differently.
     */
    @Nonnull
    @Properties.DefaultValue("My Documents")
    String myDocumentsMemberships();

    @Nonnull
    @Properties.DefaultValue("My Microblog Postings")
    String myMicroblogPostingMemberships();

    @Nonnull
    @Properties.DefaultValue("Contents created by me")
    String myCreatedContents();

    @Nonnull
    @Properties.DefaultValue("Documents created by me")
    String documentsCreatedByMe();

    @Nonnull
    @Properties.DefaultValue("Microblog Postings created by me")
    String microblogPostingsCreatedByMe();

    @Nonnull
    @Properties.DefaultValue("unknown Entity")
    String unknownEntity();

    /**
     * The archive and block filters each have a header label plus one label for each of their two
     * states.
     */
    @Nonnull
    @Properties.DefaultValue("Archive")
    String archiveFilterHeader();

    @Nonnull
    @Properties.DefaultValue("Non archived content")
    String archiveFilterNonArchived();

    @Nonnull
    @Properties.DefaultValue("Archived content")
    String archiveFilterArchived();

    @Nonnull
    @Properties.DefaultValue("Block")
    String blockFilterHeader();

    @Nonnull
    @Properties.DefaultValue("Non blocked person")
    String blockFilterNonBlocked();

    @Nonnull
    @Properties.DefaultValue("Blocked person")
    String blockFilterBlocked();

    @Nonnull
    @Properties.DefaultValue("To Microblog Posting")
    String toMicroblogPosting();

    @Nonnull
    @Properties.DefaultValue("Order by")
    String orderBy();

    @Nonnull
    @Properties.DefaultValue("Search")
    String facetTypeaheadPlaceholder();

    /**
     * noFacetTypeaheadHits and noResultInTypeahed both default to "No hits". They are independent
     * entries, so changing one does not affect the other.
     */
    @Nonnull
    @Properties.DefaultValue("No hits")
    String noFacetTypeaheadHits();

    @Nonnull
    @Properties.DefaultValue("Name")
    String nameHeader();

    @Nonnull
    @Properties.DefaultValue("Assigned to")
    String parentHeader();

    @Nonnull
    @Properties.DefaultValue("Last change")
    String lastChangeHeader();

    @Nonnull
    @Properties.DefaultValue("Show search filter")
    String showSearchFilter();

    @Nonnull
    @Properties.DefaultValue("Hide search filter")
    String hideSearchFilter();

    @Nonnull
    @Properties.DefaultValue("No hits")
    String noResultInTypeahed();

    /**
     * The four vote texts pair an action label for each direction with a notice for when a vote in
     * that direction has already been cast.
     */
    @Nonnull
    @Properties.DefaultValue("Vote this search result down")
    String voteDownSearchResult();

    @Nonnull
    @Properties.DefaultValue("Vote this search result up")
    String voteUpSearchResult();

    @Nonnull
    @Properties.DefaultValue("You have already voted this search result down")
    String alreadyVotedDownSearchResult();

    @Nonnull
    @Properties.DefaultValue("You have already voted this search result up")
    String alreadyVotedUpSearchResult();

    /**
     * "Rate" is the short label, and rateSearchResultsDescription gives the longer text for the
     * same action.
     */
    @Nonnull
    @Properties.DefaultValue("Rate")
    String rateSearchResults();

    @Nonnull
    @Properties.DefaultValue("Rate search result")
    String rateSearchResultsDescription();

    @Nonnull
    @Properties.DefaultValue("Show all results")
    String showAllResults();
    
    /**
     * articleContent defaults to "Content".
     */
    @Nonnull
    @Properties.DefaultValue("Content")
    String articleContent();
}
