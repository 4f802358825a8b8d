/*
 * Turns internal role keys into display names through a map given at construction. A role with no
 * usable entry falls back to the key itself, so a name is always returned. translate offers the
 * same lookup as a Guava Function for use in collection transforms.
 */
package de.braretix.onx.person.shared.model;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class PersonRolesClientTranslation implements Serializable {

    private static final long serialVersionUID = -2051521337155276552L;

    public PersonRolesClientTranslation(@Nonnull ImmutableMap<String, String> roleToDisplayName) {
        this._roleToDisplayName = roleToDisplayName;
    }

    @SuppressWarnings("unused")
    @Deprecated
    public PersonRolesClientTranslation() {
        super();
    }

    private ImmutableMap<String, String> _roleToDisplayName;

    @Nonnull
    public String getDisplayName(@Nonnull String role) {
        // The map lookup gives null when the role has no entry; that null then goes to the hasText
        // check.
        String result = _roleToDisplayName.get(role);
        // A mapped value is used only if ClientStringUtil.hasText accepts it; with the map
        // {"admin" to "Administrator"}, "admin" gives "Administrator" and "guest" falls through to
        // "guest".
        if (ClientStringUtil.hasText(result)) {
            return result;
        } else {
            // return original String
            return role;
        }
    }

    @Nonnull
    public Function<String, String> translate() {
        // The anonymous function keeps a reference to this translation and sends each input
        // through getDisplayName, so it uses the same fallback; null input is handled by
        // NullPermeableFunction rather than by the lookup.
        return new NullPermeableFunction<String, String>() {
            @Override
            protected String applySafe(String input) {
                return getDisplayName(input);
            }
        };
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("roleToDisplayName", _roleToDisplayName).toString();
    }
}
