package com.ellebex.superoperty;

import com.ellebex.superoperty.event.SuperopertyChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of domain-specific properties. A domain property always has an associated domain as well as a parent
 * property. The parent property can be the base property, if no other values exist above, or in case of the base
 * property type, it can be the "nearest" domain property, or otherwise also the base property (both cases only if the
 * parent domain does not already offer a value).
 * 
 */
public final class DomainProperty
    implements Property
{

    private static final Log LOG = LogFactory.getLog( DomainProperty.class );

    private final Property _parentProperty;

    private final String _domain;

    private volatile boolean _containsValue;

    private volatile String _stringValue;

    private volatile Object _value;

    private boolean _isDefined;

    private final SuperopertyChangeSupport _changeSupport;

    private int _version;

    /**
     * Create a new DomainProperty with a given domain. The Property doesn't change until you use one of the set methods
     * 
     * @param parentProperty - the parent property to inherit the value from
     * @param domain - the domain of this property
     * @throws NullPointerException if domain is {@code null}.
     * @throws FinalOverrideException if the property is final and thus can't be overridden.
     */
    DomainProperty( final Property parentProperty, final String domain )
    {
        this._version = 0;

        if ( domain == null )
        {
            throw new NullPointerException( "Domain must not be null!" );
        }

        final MetaProperty meta = parentProperty.getMetaProperty();
        if ( meta.getInheritance() == InheritanceType.FINAL )
        {
            throw new FinalOverrideException( meta, "cannot create Domain property for domain '" + domain
                    + "', since the property is final and thus cannot be overridden" );
        }

        this._parentProperty = parentProperty;
        this._domain = domain;

        this._isDefined = false;

        this._changeSupport = new SuperopertyChangeSupport();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDomain()
    {
        return _domain;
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
     * {@inheritDoc}
     */
    @Override
    public Property getParentProperty()
    {
        return _parentProperty;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MetaProperty getMetaProperty()
    {
        return _parentProperty.getMetaProperty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValueInherited()
    {
        return !_containsValue;
    }

    /**
     * Clear a locally set value. Afterwards the value is inherited from the parent property.
     */
    @Override
    public void clearLocalValue()
    {
        synchronized ( this )
        {
            if ( _containsValue )
            {
                this._containsValue = false;
                this._version += 1;
                _changeSupport.fireValueRemoved( this, _domain, _stringValue, _value );
            }
        }
    }

    /**
     * Declare that this property is already defined.
     */
    void setDefined()
    {
        this._isDefined = true;
    }

    /**
     * Return whether the property was declared as defined so far.
     * 
     * @return {@code true} if already defined, {@code false} otherwise
     */
    boolean isAlreadyDefined()
    {
        return _isDefined;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue()
    {
        return _containsValue ? _value : _parentProperty.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValue( final Object value )
        throws IllegalArgumentException
    {
        synchronized ( this )
        {
            final String oldString = this._stringValue;
            final Object oldValue = this._value;

            this._stringValue = getMetaProperty().getConverter().convertFromObject( value );
            this._value = value;

            informValueChanged( oldString, oldValue );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getStringValue()
    {
        if ( isValueInherited() )
        {
            LOG.error( _parentProperty.getMetaProperty() + ": attempt to access property that is not set" );
        }

        return _stringValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStringValue( final String value )
        throws IllegalArgumentException
    {
        synchronized ( this )
        {
            final String oldString = this._stringValue;
            final Object oldValue = this._value;
            final PropertyStringConverter converter = getMetaProperty().getConverter();

            // throws, if the string value is not valid
            final String newValue = converter.checkValid( value );

            this._value = converter.convertToObject( newValue );
            this._stringValue = newValue;

            informValueChanged( oldString, oldValue );
        }
    }

    /**
     * Create an event and inform listeners if an already existing value changed or if a new value was established.
     * Must be called while holding the lock.
     * 
     * @param oldString
     *            the old string value
     * @param oldValue
     *            the old object value
     */
    private void informValueChanged( final String oldString, final Object oldValue )
    {
        this._version += 1;
        if ( _containsValue )
        {
            if ( !_changeSupport.fireIfValueChanged( this, _domain, oldString, oldValue, _stringValue, _value ) )
            {
                this._version -= 1;
            }
        }
        else
        {
            this._containsValue = true;
            _changeSupport.fireValueAdded( this, _domain, _stringValue, _value );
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
