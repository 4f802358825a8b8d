package com.ellebex.superoperty;

/**
 * Thrown, if an attempt is made to override a property, that was fixed (and can therefore not be overridden).
 */
public class FinalOverrideException
    extends RuntimeException
{

    private static final long serialVersionUID = 1L;

    /**
     * @param meta
     *            the meta property
     * @param message
     *            the exception's message
     */
    public FinalOverrideException( final MetaProperty meta, final String message )
    {
        super( meta.getName() + ": " + message );
    }

}
