package de.braretix.api.profile.exception;

/**
 * Thrown when a requested resource was not found.
 */
public class ResourceNotFoundException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked. The profile exception advice answers it with 404 NOT_FOUND.
     */
    public ResourceNotFoundException(final String message)
    {
        super(message);
    }

}
