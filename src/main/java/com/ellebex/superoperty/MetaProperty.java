package com.ellebex.superoperty;

/**
 * Represents a meta-property of the application. This is the central, static property that determines, what the user
 * understands as 'a property'. There is only one instance of this property type for every property name, and they are
 * defined only on registration time of the corresponding object.
 * 
 * Currently, meta properties are not removable. They should defined for the runtime of the application.
 */
public final class MetaProperty
{

    private final String _name;

    private String _converterConfiguration;

    private Class<?> _converterClass;

    private PropertyStringConverter _converter;

    private String _description;

    private InheritanceType _inheritance;

    private boolean _isFixed;

    /**
     * Create a new meta property
     * 
     * @param name
     *            (general) name of the property
     */
    MetaProperty( final String name )
    {
        this._name = name;
        this._isFixed = false;
    }

    /**
     * Return the name (ID) of this property. This name is an identifier which must be unique to all other properties.
     * 
     * @return the name of the MetaProperty
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Make this meta property final. Afterwards no configuration changes can be made. Intended for internal or
     * application-specific use.
     */
    void lockValues()
    {
        this._isFixed = true;
    }

    /**
     * Return whether this property is fixed, i.e. its configuration cannot be changed anymore.
     * 
     * @return {@code true} if the property is fixed
     */
    public boolean isFinallyDefined()
    {
        return _isFixed;
    }

    /**
     * Return the converter to convert this property between string representation and value representation.
     * 
     * @return the converter to use
     */
    public PropertyStringConverter getConverter()
    {
        return _converter;
    }

    /**
     * Set the inheritance. Forbidden, if the property is already fixed, see {@link #isFinallyDefined()}.
     * 
     * @param inheritance
     *            the inheritance to use
     */
    void setInheritance( final InheritanceType inheritance )
    {
        assertNotFixed();
        this._inheritance = inheritance;
    }

    /**
     * Returns the inheritance value (see {@link #setInheritance(InheritanceType)}.
     * 
     * @return the current inheritance type
     */
    public InheritanceType getInheritance()
    {
        return _inheritance;
    }

    /**
     * Set the (property) converter class and reinitialize the converter. After this call,
     * {@link #getConverter()} will deliver an instance of the given class. However, see the PropertyStringConverter
     * interface about the optionality of the string converter configuration.
     * 
     * @param converterClazz
     *            the class of the converter to use. class must implement {@link PropertyStringConverter}.
     * @param converterConfig
     *            the configuration string to initialize the converter (may be {@code null} if not needed by the
     *            converter).
     * @return {@code true} if the converter changed with this new settings, {@code false} if the settings did not
     *         change anything
     */
    boolean setAndCheckConverterClass( final Class<?> converterClazz, final String converterConfig )
    {
        assertNotFixed();

        if ( converterClazz == this._converterClass && stringEqual( converterConfig, _converterConfiguration ) )
        {
            return false;
        }

        try
        {
            final PropertyStringConverter converter = (PropertyStringConverter) converterClazz.newInstance();
            converter.setConfiguration( converterConfig );

            this._converterClass = converterClazz;
            this._converter = converter;
            this._converterConfiguration = converterConfig;

            return true;
        }
        catch ( RuntimeException | InstantiationException | IllegalAccessException e )
        {
            throw new IllegalArgumentException( e );
        }
    }

    private boolean stringEqual( final String a, final String b )
    {
        if ( a == b )
        {
            return true;
        }
        if ( a != null && a.equals( b ) )
        {
            return true;
        }
        return false;
    }

    /**
     * Get the converter class currently in use.
     * 
     * @return the class or {@code null} if not converter was used so far
     */
    public Class<?> getConverterClass()
    {
        return _converterClass;
    }

    /**
     * Set the converter configuration. Can give additional information to the data type converter.
     * 
     * @param converterConfiguration
     *            the configuration string
     */
    // todo: should be some generic object
    void setConverterConfiguration( final String converterConfiguration )
    {
        assertNotFixed();
        this._converter.setConfiguration( converterConfiguration );
        this._converterConfiguration = converterConfiguration;
    }

    /**
     * Get the converter configuration.
     * 
     * @return the converter configuration (if any)
     */
    // todo: should be some generic object
    public String getConverterConfiguration()
    {
        return _converterConfiguration;
    }

    /**
     * Set the property description (user friendly).
     * 
     * @param desc
     *            the description to set
     */
    void setDescription( final String desc )
    {
        assertNotFixed();
        this._description = desc;
    }

    /**
     * Get the description.
     * 
     * @return the description (if any)
     */
    public String getDescription()
    {
        return _description;
    }

    private void assertNotFixed()
    {
        if ( _isFixed )
        {
            throw new IllegalStateException( getName() + ": cannot change already fixed MetaProperty" );
        }
    }

    @Override
    public String toString()
    {
        return _name;
    }

    @Override
    public boolean equals( final Object other )
    {
        if ( other instanceof MetaProperty )
        {
            return ( (MetaProperty) other )._name.equals( this._name );
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        return _name.hashCode();
    }

}
