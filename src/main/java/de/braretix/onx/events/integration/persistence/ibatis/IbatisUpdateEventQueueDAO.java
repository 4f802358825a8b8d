/*
 * Binds the shared iBATIS queue logic to the UpdateEventQueue SQL map namespace and registers it
 * as a Spring service bean.
 */
package de.braretix.onx.events.integration.persistence.ibatis;

import de.braretix.onx.events.integration.persistence.UpdateEventQueueDAO;

import org.springframework.stereotype.Service;

@Service
public class IbatisUpdateEventQueueDAO extends AbstractIbatisUpdateEventQueueDAO implements UpdateEventQueueDAO {

    /**
     * The trailing dot joins this namespace to statement names such as "getEntries".
     */
    private static final String NAMESPACE = "UpdateEventQueue.";

    @Override
    protected String getNameSpace() {
        return NAMESPACE;
    }

}
