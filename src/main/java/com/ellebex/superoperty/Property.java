package com.ellebex.superoperty;

import com.ellebex.superoperty.event.SuperopertyChangeListener;

/**
 * A configurable value of a {@link SuperopertyContainer}. Either the base property of a {@link MetaProperty}
 * (domain {@code null}) or a domain-specific property, that inherits its value from its parent until it is given a
 * local one. Every property holds its value twice: as string (as stored and edited) and as object (as converted by the
 * meta property's {@link PropertyStringConverter}).
 */
public interface Property
{

    /**
     * @return the domain of this property, {@code null} for a base property
     */
    String getDomain();

    /**
     * @return a counter that is increased on every real change of the value
     */
    int getVersion();

    /**
     * @return the property this one inherits its value from, {@code null} for a base property
     */
    Property getParentProperty();

    /**
     * @return the meta property (name, converter, inheritance) this property belongs to
     */
    MetaProperty getMetaProperty();

    /**
     * @return {@code true} if the value is taken from the parent property
     */
    boolean isValueInherited();

    /**
     * Remove a locally set value, so the value is inherited from the parent again.
     *
     * @throws UnsupportedOperationException
     *             if the property has no parent to inherit from
     */
    void clearLocalValue()
        throws UnsupportedOperationException;

    /**
     * @return the value as converted object
     */
    Object getValue();

    /**
     * Set the value as object; its string form is built by the converter.
     *
     * @param value
     *            the new value
     * @throws IllegalArgumentException
     *             if the converter does not accept the value
     */
    void setValue( Object value )
        throws IllegalArgumentException;

    /**
     * @return the value in its string representation
     */
    String getStringValue();

    /**
     * Set the value from its string representation; it is checked and converted by the converter.
     *
     * @param value
     *            the string representation of the new value
     * @throws IllegalArgumentException
     *             if the converter does not accept the string
     */
    void setStringValue( String value )
        throws IllegalArgumentException;

    /**
     * Register a listener that is told about every change of this property.
     *
     * @param listener
     *            the listener to add
     */
    void addSuperopertyChangeListener( SuperopertyChangeListener<?> listener );

    /**
     * @param listener
     *            the listener to remove
     */
    void removeSuperopertyChangeListener( SuperopertyChangeListener<?> listener );

}
