package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.migration.business.impl.DomainResolver;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * An identifier for a person as referenced by the external ID of LDAP users.
 */
public final class LDAPPersonIdentifier {

    /** The character separating the username part from the domain part. */
    private static final char SEPARATOR = '@';

    private final String _usernameField;
    private final String _username;
    private final String _domain;

    /**
     * Basic Constructor.
     *
     * @param usernameField The name of the attribute field containing the username.
     * @param username The username.
     * @param domain The domain name, may be empty but never null.
     */
    private LDAPPersonIdentifier(@Nonnull String usernameField, @Nonnull String username,
        @Nonnull String domain) {
        // Private: instances are created only through parse or fromName. Both supply a non-null
        // domain.
        _usernameField = usernameField;
        _username = username;
        _domain = domain;
    }

    /**
     * @return The name of the attribute containing the username.
     */
    @Nonnull
    public String getUsernameField() {
        return _usernameField;
    }

    /**
     * @return The username without a domain part.
     */
    @Nonnull
    public String getUsername() {
        return _username;
    }

    /**
     * @return The domain part of the username, may be an empty string but never null.
     */
    @Nonnull
    public String getDomain() {
        return _domain;
    }

    /**
     * The String representation of this identifier, which is used as the external ID for LDAP users.
     *
     * @return The String in the format <code>$username[@$domain]</code>.
     */
    @Nonnull
    public String toExternalIdString() {
        // An empty domain drops the separator. For example, "jdoe" with domain "corp" gives
        // "jdoe@corp", and with domain "" gives "jdoe".
        return _domain.isEmpty() ? _username : _username + SEPARATOR + _domain;
    }

    @Override
    public String toString() {
        // Format: field=externalId, for example "uid=jdoe@corp".
        return _usernameField + "=" + toExternalIdString();
    }

    /**
     * Parse an LDAPPerson identifier.
     * <p>
     * The expected format is:
     * <pre>
     * $username@$domain
     * </pre>
     *
     * @param usernameField The username field name.
     * @param personIdentifier The person identifier as present in the external ID.
     * @param domainResolver The object used to resolve the domain of the external ID.
     * @return The parsed identifier, or <code>null</code> if the external ID is in a wrong format.
     */
    @CheckForNull
    public static LDAPPersonIdentifier parse(@Nonnull String usernameField,
        @Nonnull String personIdentifier, @Nonnull DomainResolver domainResolver) {

        // Empty pieces are dropped. So "a@@b" splits into [a, b] and is accepted, while "@a"
        // splits into [a] only.
        ImmutableList<String> values =
            ImmutableList.copyOf(Splitter.on(SEPARATOR).omitEmptyStrings()
                .split(personIdentifier));

        // Exactly one username and one domain are required. "jdoe" (no '@') and "a@b@c" both
        // return null.
        if (values.size() != 2) {
            return null;
        }

        // The stored domain is the resolver's name for the text after '@', which need not equal
        // that text.
        return new LDAPPersonIdentifier(usernameField, values.get(0),
            domainResolver.getDomain(values.get(1)).getName());
    }

    /**
     * Create an LDAPPersonIdentifier from a username and domain.
     *
     * @param usernameField The username field name.
     * @param username The username without a domain part.
     * @param domain The domain specified by the username.
     * @return The created identifier with its components based on the passed in values.
     */
    @Nonnull
    public static LDAPPersonIdentifier fromName(@Nonnull String usernameField,
        @Nonnull String username, @Nonnull DomainResolver.Domain domain) {
        return new LDAPPersonIdentifier(usernameField, username, domain.getName());
    }

}
