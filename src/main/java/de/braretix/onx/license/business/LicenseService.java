package de.braretix.onx.license.business;

import de.braretix.onx.license.shared.model.LicenseClientModel;
import de.braretix.onx.license.shared.model.LicenseInfo;

import java.net.URL;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * getLicenceFileURL feeds the ZooKeeper upload. A null result there makes the upload a logged
 * no-op.
 */
public interface LicenseService {

    /**
     * Gets the License Model.
     *
     * @return the deserialized LicenseClientModel
     */
    @Nonnull
    LicenseClientModel loadLicenseClientModel();

    /**
     * Returns the LicenseInfo representing the current license.
     * Only public information without signatures
     *
     * @return the LicenseInfo for the current license. Returns empty Licence Info if no Licence was Found.
     */
    @Nonnull
    LicenseInfo getLicenseInfo();

    /**
     * Return URL on which the license File can be found
     * @return null if no license file is found
     */
    @CheckForNull
    URL getLicenceFileURL();

}
