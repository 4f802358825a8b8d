/*
 * Authenticates a username and password against user details loaded through the user details
 * service. Spring's DaoAuthenticationProvider does the lookup and the password check. This class
 * adds one step: after a successful check, a stored hash that is not bcrypt is replaced with a
 * bcrypt hash, which is persisted through the person write service.
 */
package de.braretix.onx.security.service.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.service.JucoPasswordEncoder;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.stereotype.Service;

@Service("jucoDatabaseAuthenticationProvider")
@ParametersAreNonnullByDefault
public class JucoDatabaseAuthenticationProvider extends DaoAuthenticationProvider {

  private final PersonWriteDataService _personWriteDataService;

  private final JucoPasswordEncoder _passwordEncoder;

  @Autowired
  public JucoDatabaseAuthenticationProvider(@Qualifier("userDetailsService") UserDetailsService userDetailsService,
          PersonWriteDataService personWriteDataService, JucoPasswordEncoder passwordEncoder) {
    super(userDetailsService);
    _personWriteDataService = personWriteDataService;
    _passwordEncoder = passwordEncoder;
    // Registering the same encoder with the parent makes both the parent's password check and
    // getPasswordEncoder use it, so legacy formats still verify and new hashes are bcrypt.
    setPasswordEncoder(passwordEncoder);
  }

  @Override
  protected void additionalAuthenticationChecks(
          UserDetails userDetails,
          UsernamePasswordAuthenticationToken authentication) {
    // Runs first because it throws BadCredentialsException on a wrong password, so only a verified
    // raw password is re-encoded below.
    super.additionalAuthenticationChecks(userDetails, authentication);

    // Only a JustConnectUser carries the person id needed to persist the new hash; other user
    // types keep their stored hash.
    if (userDetails instanceof JustConnectUser) {
      if (_passwordEncoder.upgradeEncoding(userDetails.getPassword())) {
        String newPassword = getPasswordEncoder().encode(authentication.getCredentials().
                toString());
        JustConnectUser justConnectUser = (JustConnectUser) userDetails;
        _personWriteDataService.updatePassword(new PersonId(justConnectUser.getId()), newPassword);
        justConnectUser.setPassword(newPassword);
      }
    }
  }
}
