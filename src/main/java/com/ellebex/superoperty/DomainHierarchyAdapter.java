package com.ellebex.superoperty;

import java.util.List;

/**
 * Tells the hierarchy configuration screens how the domains are arranged: which domains sit below
 * a domain, which domain is a root, how a domain is named for the user and which properties a
 * domain overrides. Supplied by the application that shows the screens.
 */
public interface DomainHierarchyAdapter extends DomainHierarchyResolver
{

    /**
     * @param domain
     *            the domain (never {@code null})
     * @return {@code true} if the domain has no parent domain, so paths through the hierarchy start at it
     */
    boolean isRootDomain( String domain );

    /**
     * @param domain
     *            the domain (never {@code null})
     * @return the domains directly below the given domain that keep properties of their own, or
     *         {@code null} or an empty list if there are none
     */
    List<Domain> getChildDomains( String domain );

    /**
     * @param domain
     *            the domain (never {@code null})
     * @return the client domains directly below the given domain that take part in the hierarchy
     *         without properties of their own, or {@code null} or an empty list if there are none
     */
    List<Domain> getNonSuperopertyChildDomains( String domain );

    /**
     * @param domain
     *            the domain (never {@code null})
     * @return the name of the domain as it is shown to the user
     */
    String getDisplayName( String domain );

    /**
     * @param domain
     *            the domain (never {@code null})
     * @return the properties the given domain overrides, or {@code null} or an empty list if it
     *         overrides none
     */
    List<Property> getOverriddenProperties( String domain );

}
