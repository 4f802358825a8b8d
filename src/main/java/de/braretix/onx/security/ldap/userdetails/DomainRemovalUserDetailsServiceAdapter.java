/*
 * Wraps another UserDetailsService and removes a configured domain suffix from login names before
 * delegating. A name is split once at the separator, "@" by default. If the part after it matches
 * a configured domain, ignoring case, only the part before is passed on; otherwise the full
 * original name is. Names with no domain part go to the delegate unchanged.
 */
package de.braretix.onx.security.ldap.userdetails;

import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.util.StringUtil;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

@ParametersAreNonnullByDefault
public class DomainRemovalUserDetailsServiceAdapter implements UserDetailsService {

    private static final Logger LOG = LoggerFactory.getLogger(DomainRemovalUserDetailsServiceAdapter.class);
    private final UserDetailsService _delegate;
    /**
     * Stored lower-cased, with null and empty entries dropped. It starts empty, so nothing is
     * removed until domains are set.
     */
    private ImmutableSet<String> _domainsToRemove;
    private String _domainSeparator;

    public DomainRemovalUserDetailsServiceAdapter(UserDetailsService delegate) {
        _delegate = delegate;
        setDomainsToRemove(ImmutableSet.of());
        setDomainSeparator("@");
    }

    public void setDomainToRemove(String domain) {
        setDomainsToRemove(ImmutableSet.of(domain));
    }

    public void setDomainsToRemove(
            Iterable<String> domainsToRemove) {
        // Lower-casing here pairs with lower-casing the looked-up domain in
        // loadUserByUserAndDomain, which makes matching ignore case.
        _domainsToRemove = FluentIterable.from(domainsToRemove)
                .filter(Objects::nonNull)
                .filter(Predicates.not(String::isEmpty))
                .transform((value) -> value.toLowerCase())
                .toSet();
    }

    @Nonnull
    public ImmutableSet<String> getDomainsToRemove() {
        return _domainsToRemove;
    }

    public void setDomainSeparator(String domainSeparator) {
        _domainSeparator = domainSeparator;
    }

    public String getDomainSeparator() {
        return _domainSeparator;
    }

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        if (StringUtil.isEmpty(username)) {
            throw new UsernameNotFoundException("username " + username + " was null or empty");
        }
        // limit(2) keeps everything after the first separator in the second part, so "a@b@c" gives
        // "a" and "b@c". Because parts are trimmed and empty ones dropped, "alice@" and "@corp"
        // each give one part and go to the delegate unchanged.
        List<String> userAndDomain = Splitter.on(_domainSeparator).trimResults().omitEmptyStrings().limit(2).splitToList(username);
        return userAndDomain.size() == 2 ? loadUserByUserAndDomain(username, userAndDomain.get(0), userAndDomain.get(1))
                : loadUserWithDelegate(username, "username has no domain component");
    }

    @Nonnull
    private UserDetails loadUserByUserAndDomain(String originalUsername, String username, String domain) {
        return _domainsToRemove.contains(domain.toLowerCase())
                ? loadUserWithDelegate(username, "removed mapped domain component " + domain)
                : loadUserWithDelegate(originalUsername, "domain component " + domain + " not mapped");
    }

    @Nonnull
    private UserDetails loadUserWithDelegate(String username, String debugMessage) {
        LOG.debug(debugMessage + " - try fetching user as " + username);
        return _delegate.loadUserByUsername(username);
    }
}
