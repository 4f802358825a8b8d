/*
 * Answers, for each kind of search facet, whether a "contains" filter can be used on it, by acting
 * as a SearchFacet visitor whose methods return only the Boolean TRUE and FALSE constants. Most
 * facet kinds answer from their visit method alone. Dynamic entity attribute and profile attribute
 * facets look up their configuration through the FacetDataAccessor and decide from its input kind
 * or attribute type. The accessor is the only state: it is set once in the constructor and shared
 * by every visit call.
 */
package de.braretix.onx.searchnew.business.impl;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.google.common.base.Optional;

import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityStatusSearchFacet;
import de.braretix.onx.searchnew.shared.model.FilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchContextFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Decides per facet whether a "contains" filter applies. TRUE only for tags, drive document types,
 * dynamic entity attributes with text, text area, number or arithmetic input, and facetable
 * text-like profile attributes. Every other facet kind is FALSE.
 */
@ParametersAreNonnullByDefault
public class SearchFacetContainsIsApplicableVisitor implements SearchFacet.SearchFacetVisitor<Boolean> {
    /**
     * Supplies attribute configurations. An absent Optional always makes the facet not applicable.
     */
    @ParametersAreNonnullByDefault
    interface FacetDataAccessor {
        /**
         * Keyed by the entity type and attribute id together, both read from the
         * EntityDynamicAttributeSearchFacet. The result must be an Optional rather than null,
         * since the caller chains transform and or directly on it.
         */
        @Nonnull
        Optional<DynamicAttributeConfig> getEntityDynamicAttributeConfig(
                EntityType entityType, DynamicAttributeId dynamicAttributeId);

        /**
         * Keyed by the profile attribute facet's name. The caller unwraps the result with orNull,
         * so an absent configuration reaches it as null.
         */
        @Nonnull
        Optional<ProfileAttributeConfiguration> getProfileAttributeConfig(String name);
    }

    /**
     * Final and never reassigned, so every visit method in one instance consults the same
     * accessor.
     */
    private final FacetDataAccessor _facetDataAccessor;

    /**
     * Parameters are non-null by default. The accessor is used only when a dynamic entity
     * attribute or profile attribute facet is visited, so visits of other facet kinds never call
     * it.
     */
    public SearchFacetContainsIsApplicableVisitor(FacetDataAccessor facetDataAccessor) {
        _facetDataAccessor = facetDataAccessor;
    }

    /**
     * Date, modify-date, archive, block, status and search-context facets all answer FALSE.
     */
    @Override
    public Boolean visitDateFuture(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitDateAll(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitDocumentFileType(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitDatePast(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitModifyDateAll(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitModifyDateLastHour(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitModifyDateLast24Hours(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitModifyDateLastWeek(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitModifyDateLastMonth(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitModifyDateLastYear(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitDynamicEntityAttribute(EntityDynamicAttributeSearchFacet searchFacet) {
        // A missing configuration falls through to or(FALSE). The visitor below returns only the
        // TRUE and FALSE constants, so transform never sees a null result.
        return _facetDataAccessor.getEntityDynamicAttributeConfig(
                searchFacet.getEntityType(), searchFacet.getDynamicAttributeId())
                .transform(new NullPermeableFunction<DynamicAttributeConfig, Boolean>() {
                    // Optional.transform calls this only when a configuration is present, and its
                    // result is rewrapped for or(FALSE) to unwrap. Example: a configuration whose
                    // input is a NumberInput yields TRUE. An absent configuration yields FALSE
                    // without entering here.
                    @Override
                    protected Boolean applySafe(DynamicAttributeConfig input) {
                        // Selection and person suggest inputs answer FALSE. Text, text area,
                        // number and arithmetic inputs answer TRUE.
                        return input.getInput().accept(new Input.InputVisitor<Boolean>() {
                            // Each Input subtype has its own overload, and the answer depends only
                            // on the input's kind, never on its settings.
                            @Override
                            public Boolean visit(SelectionInput selectionInput) {
                                return FALSE;
                            }

                            @Override
                            public Boolean visit(TextInput textInput) {
                                return TRUE;
                            }

                            @Override
                            public Boolean visit(TextAreaInput textAreaInput) {
                                return TRUE;
                            }

                            @Override
                            public Boolean visit(PersonSuggestInput personSuggestInput) {
                                return FALSE;
                            }

                            @Override
                            public Boolean visit(NumberInput numberInput) {
                                return TRUE;
                            }

                            @Override
                            public Boolean visit(ArithmeticOperationInput arithmeticOperationInput) {
                                return TRUE;
                            }
                        });
                    }
                })
                .or(FALSE);
    }

    @Override
    public Boolean visitArchiveAll(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitArchiveNonArchived(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitArchiveArchived(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitBlockAll(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitBlockNonBlocked(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitBlockBlocked(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitEntityStatus(EntityStatusSearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitAllContent(SearchContextFacet.AllContentSearchFacet allContentSearchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitEntityContext(SearchContextFacet.EntityBasedSearchContextFacet entityBasedSearchContextFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitMyContent(SearchContextFacet.MyContentSearchFacet myContentSearchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitMySubscriptions(SearchContextFacet.MySubscriptionsSearchFacet mySubscriptionsSearchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitMemberRole(SearchContextFacet.MemberRoleSearchFacet memberRoleSearchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitAdminRole(SearchContextFacet.AdminRoleSearchFacet adminRoleSearchFacet) {
        return FALSE;
    }

    /**
     * Tags are the only static facet answering TRUE; visitDriveFileType() answers FALSE.
     */
    @Override
    public Boolean visitTag(StaticSearchFacet staticSearchFacet) {
        return TRUE;
    }

    /**
     * Person role facets answer FALSE, as do the member and admin role context facets above.
     */
    @Override
    public Boolean visitPersonRole(SearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitDriveFileType(StaticSearchFacet staticSearchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitFilterTypeSearchFacet(FilterTypeSearchFacet searchFacet) {
        return FALSE;
    }

    @Override
    public Boolean visitProfileAttribute(ProfileAttributeSearchFacet searchFacet) {
        // A profile attribute without configuration is never applicable.
        ProfileAttributeConfiguration attributeConfig =
                _facetDataAccessor.getProfileAttributeConfig(searchFacet.getName()).orNull();
        // orNull above turns an absent Optional into null, and this check maps that case to FALSE
        // before the configuration is dereferenced.
        if (attributeConfig == null) {
            return FALSE;
        }

        // Example: a TEXT_PHONE attribute that ProfileAttributeSearchType.isFacetable accepts
        // yields TRUE. The same attribute yields FALSE when isFacetable rejects it.
        return isSearchFacetContainsApplicableForProfileAttribute(attributeConfig);
    }

    /**
     * Answers TRUE, unlike visitDriveFileType() and visitDocumentFileType().
     */
    @Override
    public Boolean visitDriveDocumentType(SearchFacet searchFacet) {
        return TRUE;
    }

    /**
     * Returns a primitive boolean that visitProfileAttribute autoboxes to Boolean. The type is
     * checked first, so attributes that are not text-like never reach the facetable check.
     */
    private boolean isSearchFacetContainsApplicableForProfileAttribute(ProfileAttributeConfiguration attributeConfig) {
        // Both conditions must hold: the type is text-like and the configuration is facetable.
        switch (attributeConfig.getType()) {
        // TEXT, TEXTAREA and TEXT_PHONE share one branch by fall-through. A type added to this
        // group becomes eligible, but still only when isFacetable accepts its configuration.
        case TEXT:
        case TEXTAREA:
        case TEXT_PHONE:
            return ProfileAttributeSearchType.isFacetable(attributeConfig);

        // Every other type answers false, including enum constants added later.
        default:
            return false;
        }
    }
}
