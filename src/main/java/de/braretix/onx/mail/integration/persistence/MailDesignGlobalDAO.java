/*
 * Declares storage for the single global mail design: reading, saving and deleting that one
 * record.
 */
package de.braretix.onx.mail.integration.persistence;

import de.braretix.onx.mail.integration.persistence.model.DBMailDesignGlobal;

import java.util.Optional;

public interface MailDesignGlobalDAO {

    Optional<DBMailDesignGlobal> getGlobal();

    void save(DBMailDesignGlobal mailDesign);

    void deleteGlobal();
}
