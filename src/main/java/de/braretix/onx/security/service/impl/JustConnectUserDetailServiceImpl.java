/*
 * Loads users for Spring Security by username: the person accessor looks up the stored person, and
 * a found person is converted into a JustConnectUser through SecurityUtils.
 */
package de.braretix.onx.security.service.impl;

import de.braretix.onx.person.business.PersonAccessor;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service("userDetailsService")
public class JustConnectUserDetailServiceImpl implements UserDetailsService {

	private final PersonAccessor _personAccessor;

	/**
	 * Creates a new jucoUserdetailservice.
	 * @param personAccessor the dao to access persons.
	 */
	@Autowired
	@ParametersAreNonnullByDefault
	public JustConnectUserDetailServiceImpl(PersonAccessor personAccessor) {
		_personAccessor = personAccessor;
	}

	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
		DBPerson dbPerson = _personAccessor.getPersonByUsername(username);
		// A missing person is signalled with UsernameNotFoundException instead of a null return,
		// as the UserDetailsService contract expects.
		if(dbPerson == null) {
			throw new UsernameNotFoundException("No just connect user found with username " + username);
		} else {
			return SecurityUtils.getJustConnectUser(dbPerson);
		}
	}
}
