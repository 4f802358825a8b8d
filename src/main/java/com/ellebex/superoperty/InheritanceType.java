package com.ellebex.superoperty;

/**
 * How a property is inherited along the domain hierarchy.
 */
public enum InheritanceType
{
    /**
     * The base property has no usable value; every active domain must override it.
     */
    ABSTRACT,

    /**
     * Only the base property exists; no domain may override it.
     */
    FINAL,

    /**
     * Domains inherit the value of their parent unless they set their own.
     */
    OVERRIDABLE
}
