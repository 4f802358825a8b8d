package de.braretix.onx.person.business;

/**
 * Bulk republishing of everything. Single changes are published by the event handlers of the
 * implementation.
 */
public interface PersonRolePublisher {

   /**
    * Publishes all roles from the user database
    * @return number of person roles published
    */
   int publishAllRoles();

   /**
    * Publishes all friendships from the user database
    * @return number of contacts published
    */
   int publishAllFriendships();
}
