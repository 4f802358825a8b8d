package com.ellebex.superoperty;

/**
 * Tells the {@link SuperopertyContainer} which domain a domain inherits its values from.
 */
public interface DomainHierarchyResolver
{

    /**
     * @param domain
     *            the domain (never {@code null})
     * @return the parent domain, or {@code null} if the domain inherits from the base properties directly
     */
    String getParentDomainFor( String domain );

}
