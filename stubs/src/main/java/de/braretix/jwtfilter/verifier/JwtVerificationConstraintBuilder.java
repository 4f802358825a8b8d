// Stand-in for the maker's JWT filter library (not served by any registry): the extra checks a
// caller asks for on top of signature and expiry.
package de.braretix.jwtfilter.verifier;

import org.jose4j.jwt.consumer.JwtConsumerBuilder;

/**
 * Mutable builder; every with-method changes this builder and returns it.
 */
public class JwtVerificationConstraintBuilder {

    private boolean _requireSubject;

    public JwtVerificationConstraintBuilder withRequireSubject() {
        _requireSubject = true;
        return this;
    }

    /**
     * Adds the requested constraints to a consumer builder.
     */
    void applyTo(final JwtConsumerBuilder consumerBuilder) {
        if (_requireSubject) {
            consumerBuilder.setRequireSubject();
        }
    }
}
