package de.braretix.onx.chat.integration.admin;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An XMPP address of the form {@code [node@]domain[/resource]}. Node and resource are optional;
 * empty parts count as absent. Two JIDs are equal when all three parts are equal.
 */
@ParametersAreNonnullByDefault
public final class JID {

  @Nullable
  private final String _node;

  private final String _domain;

  @Nullable
  private final String _resource;

  /**
   * Parses a string form such as "42@chat.example.org/web", "chat.example.org" or
   * "42@chat.example.org".
   *
   * @throws IllegalArgumentException if the domain part is empty
   */
  public JID(final String jid) {
    Preconditions.checkNotNull(jid, "jid");
    // The resource may itself contain '@' and '/', so it is split off first at the first '/'.
    final int slash = jid.indexOf('/');
    final String bare = slash < 0 ? jid : jid.substring(0, slash);
    final String resource = slash < 0 ? null : jid.substring(slash + 1);
    final int at = bare.indexOf('@');
    _node = at < 0 ? null : Strings.emptyToNull(bare.substring(0, at));
    _domain = checkDomain(at < 0 ? bare : bare.substring(at + 1), jid);
    _resource = Strings.emptyToNull(resource);
  }

  public JID(@Nullable final String node, final String domain) {
    this(node, domain, null);
  }

  public JID(@Nullable final String node, final String domain, @Nullable final String resource) {
    _node = Strings.emptyToNull(node);
    _domain = checkDomain(domain, domain);
    _resource = Strings.emptyToNull(resource);
  }

  @Nonnull
  private static String checkDomain(@Nullable final String domain, @Nullable final String source) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(domain), "JID without domain: %s", source);
    return domain;
  }

  @CheckForNull
  public String getNode() {
    return _node;
  }

  @Nonnull
  public String getDomain() {
    return _domain;
  }

  @CheckForNull
  public String getResource() {
    return _resource;
  }

  /**
   * The string form {@code [node@]domain[/resource]}.
   */
  @Nonnull
  public String asString() {
    final StringBuilder sb = new StringBuilder();
    if (_node != null) {
      sb.append(_node).append('@');
    }
    sb.append(_domain);
    if (_resource != null) {
      sb.append('/').append(_resource);
    }
    return sb.toString();
  }

  @Override
  public boolean equals(@Nullable final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof JID)) {
      return false;
    }
    final JID other = (JID) obj;
    return Objects.equals(_node, other._node) && _domain.equals(other._domain)
        && Objects.equals(_resource, other._resource);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_node, _domain, _resource);
  }

  @Override
  public String toString() {
    return asString();
  }
}
