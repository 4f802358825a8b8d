/*
 * Describes a section within a wiki version. It carries its own id, the id of the owning version,
 * a separate section id, a headline, text, an order number and the set of role names allowed to
 * read it. The static Function constants let callers map collections of sections to one of these
 * values, for example with Guava's transform or index helpers.
 */
package de.braretix.onx.multiwiki.shared.server.model;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

public interface IMultiWikiVersionSection {

    /**
     * Maps a section to getSectionId, which is a different value from getId; use
     * GET_VERSION_SECTION_ID for the section's own id.
     */
    public static final Function<IMultiWikiVersionSection, MultiWikiSectionId> GET_SECTION_ID
        = new NullPermeableFunction<IMultiWikiVersionSection, MultiWikiSectionId>() {

            @Override
            protected MultiWikiSectionId applySafe(final IMultiWikiVersionSection input) {

                return input.getSectionId();
            }
        };

    public static final Function<IMultiWikiVersionSection, MultiWikiVersionSectionId> GET_VERSION_SECTION_ID
        = new NullPermeableFunction<IMultiWikiVersionSection, MultiWikiVersionSectionId>() {

            @Override
            protected MultiWikiVersionSectionId applySafe(final IMultiWikiVersionSection input) {

                return input.getId();
            }
        };

    public static final Function<IMultiWikiVersionSection, String> GET_HEADLINE
        = new NullPermeableFunction<IMultiWikiVersionSection, String>() {

            @Override
            protected String applySafe(final IMultiWikiVersionSection input) {

                return input.getHeadline();
            }
        };

    public static final Function<IMultiWikiVersionSection, MultiWikiVersionId> GET_PARENT_ID
        = new NullPermeableFunction<IMultiWikiVersionSection, MultiWikiVersionId>() {

            @Override
            protected MultiWikiVersionId applySafe(final IMultiWikiVersionSection input) {

                return input.getParentId();
            }
        };

    /**
     * Extracts the section text; it is named TEXT rather than GET_TEXT, unlike the other
     * constants.
     */
    public static final Function<IMultiWikiVersionSection, String> TEXT
        = new NullPermeableFunction<IMultiWikiVersionSection, String>() {

            @Override
            protected String applySafe(final IMultiWikiVersionSection input) {

                return input.getText();
            }
        };

    /**
     * The id of this element.
     * 
     * @return The id of this element. Never <code>null</code>.
     */
    @Nonnull
    MultiWikiVersionSectionId getId();

    /**
     * Return the id of the version this section belongs to.
     * 
     * @return The parent of this element. Never <code>null</code>.
     */
    @Nonnull
    MultiWikiVersionId getParentId();

    @Nonnull
    String getHeadline();

    @Nonnull
    String getText();

    @Nonnull
    MultiWikiSectionId getSectionId();

    /**
     * Order number carried with the section; unlike the other getters it is a primitive, so it has
     * no null case.
     */
    int getOrder();

    /**
     * Declared non-null and typed as an ImmutableSet, so callers cannot change the roles through
     * this reference.
     */
    @Nonnull
    ImmutableSet<String> getSelectedRolesAllowedToRead();
}
