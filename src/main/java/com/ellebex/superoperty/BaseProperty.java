package com.ellebex.superoperty;

import com.ellebex.superoperty.event.SuperopertyChangeListener;

/**
 * Implementation of base properties. A base property cannot be inherited, it can only be modified. It is the starting
 * point of the property inheritance process. It has an associated {@link MetaProperty}.
 */
public final class BaseProperty
    implements Property
{

    private final MetaProperty _metaProperty;

    private volatile String _stringValue;

    private volatile Object _value;

    private final SuperopertyChangeSupport _changeSupport;

    private int _version;

    BaseProperty( final MetaProperty metaProperty )
    {
        this._version = 0;
        _metaProperty = metaProperty;
        _changeSupport = new SuperopertyChangeSupport();
    }

    /**
     * Always null. A base property is not domain-specific.
     * 
     * @return null, always.
     */
    @Override
    public String getDomain()
    {
        return null;
    }

    /**
     * Return the version number. This number is a counter, that is increased if the value was modified.
     * Add- and remove-events are neither exposed, nor counted here!
     * 
     * @return the version of this property.
     */
    @Override
    public int getVersion()
    {
        return _version;
    }

    /**
     * Always null. A base property has no parent.
     * 
     * @return null, always.
     */
    @Override
    public Property getParentProperty()
    {
        return null;
    }

    @Override
    public MetaProperty getMetaProperty()
    {
        return _metaProperty;
    }

    /**
     * Always true. A base property always contains the value of the subsequent DomainPropertys.
     * There is no value addition, that would allow to make values local (like there is for Domain Properties).
     * 
     * @return true, always.
     */
    @Override
    public boolean isValueInherited()
    {
        return true;
    }

    /**
     * Not possible. Clearing a base property would make no sense.
     * 
     * @throws UnsupportedOperationException (always)
     */
    @Override
    public void clearLocalValue()
        throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException( "cannot clear a base property" );
    }

    /**
     * Return the value contained in this property. If the value is of a special kind, like
     * {@link InheritanceType#ABSTRACT abstract}, the method can throw an {@link AbstractPropertyAccessException}.
     * 
     * @throws AbstractPropertyAccessException (if this property is abstract)
     */
    @Override
    public Object getValue()
        throws AbstractPropertyAccessException
    {
        if ( _metaProperty.getInheritance() == InheritanceType.ABSTRACT )
        {
            throw new AbstractPropertyAccessException( _metaProperty,
                    "This property is abstract and must be overridden; cannot access the base property" );
        }
        return _value;
    }

    /**
     * Set the value in this property. Subsequently you can call {@code getValue()}, and you will get this very value
     * you just set.
     *
     * @param value
     *            the new value to set
     * @throws IllegalArgumentException
     *             if the value could not be converted to the property's data
     *             type
     */
    @Override
    public void setValue( final Object value )
        throws IllegalArgumentException
    {
        synchronized ( this )
        {
            final String oldString = this._stringValue;
            final Object oldValue = this._value;
            final PropertyStringConverter converter = _metaProperty.getConverter();

            this._stringValue = converter.convertFromObject( value );
            this._value = value;

            this._version += 1;
            if ( !_changeSupport.fireIfValueChanged( this, null, oldString, oldValue, _stringValue, _value ) )
            {
                this._version -= 1;
            }
        }
    }

    /**
     * Return the value as a string representation, as it can be seen in a GUI.
     * 
     * @return the value as string
     */
    @Override
    public String getStringValue()
    {
        return _stringValue;
    }

    /**
     * Set the value of the string, converting it to the native value representation. The string must be accepted by
     * the converter's {@code checkValid}.
     *
     * @param value
     *            the string representation of the new value
     * @throws IllegalArgumentException
     *             if the value was not valid for this data type
     */
    @Override
    public void setStringValue( final String value )
        throws IllegalArgumentException
    {
        synchronized ( this )
        {
            final String oldString = this._stringValue;
            final Object oldValue = this._value;
            final PropertyStringConverter converter = _metaProperty.getConverter();

            // throws, if the string value is not valid
            final String newValue = converter.checkValid( value );

            this._value = converter.convertToObject( newValue );
            this._stringValue = newValue;

            this._version += 1;
            if ( !_changeSupport.fireIfValueChanged( this, null, oldString, oldValue, _stringValue, _value ) )
            {
                this._version -= 1;
            }
        }
    }

    @Override
    public void addSuperopertyChangeListener( final SuperopertyChangeListener listener )
    {
        _changeSupport.addSuperopertyChangeListener( listener );
    }

    @Override
    public void removeSuperopertyChangeListener( final SuperopertyChangeListener listener )
    {
        _changeSupport.removeSuperopertyChangeListener( listener );
    }

}
