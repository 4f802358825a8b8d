/*
 * Exception for a failed mail send that can also carry the recipient addresses it concerns. Every
 * constructor gives _recipients its own new, empty, mutable list, and only the collection
 * constructor fills it.
 */
package de.braretix.onx.mail.business;

import de.braretix.onx.common.business.BackendException;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SendMailException extends BackendException {

    private static final long serialVersionUID = 1L;

    /**
     * Never null, and handed out as is by getRecipients, so callers can add recipients after the
     * exception is built.
     */
    private final Collection<String> _recipients;

    public SendMailException() {
        super();
        _recipients = new ArrayList<>();
    }
    
    public SendMailException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
        _recipients = new ArrayList<>();
    }
    
    public SendMailException(@Nullable final String message) {
        super(message);
        _recipients = new ArrayList<>();
    }
    
    public SendMailException(@Nullable final Throwable cause) {
        super(cause);
        _recipients = new ArrayList<>();
    }
    
    /**
     * Chains to the no-arg constructor, so message and cause stay unset; a null argument just
     * leaves the list empty.
     */
    public SendMailException(@Nullable final Collection<String> recipients) {
        this();
        if (recipients != null) {
            getRecipients().addAll(recipients);
        }
    }

    @Nonnull
    public Collection<String> getRecipients() {
        return _recipients;
    }

}
