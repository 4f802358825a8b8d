package de.braretix.onx.multiwiki.shared.model;

/**
 * Describes the type of the table of contents of a MultiWiki.
 */
public enum MultiWikiTocType
{
    /**
     * indicates that no TOC should be show at all
     */
    NONE,
    /**
     * indicates that TOC should only be show sections names
     */
    SECTION_HEADLINES,
    /**
     * indicates that the TOC should show the sections names and their content
     */
    FULL
}
