/*
 * GWT RPC contract for importing external persons and user groups, served under the /import
 * relative path. Each call returns an ImportResult summary or throws ServiceException when the
 * import fails.
 */
package de.braretix.onx.migration.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.migration.shared.model.ImportResult;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

@RemoteServiceRelativePath("/import")
public interface ImportController extends RemoteService
{
	public static final String URL = "/import";

	/**
	 * @throws ServiceException
	 *             in case of import errors
	 */
	@CheckForNull
	ImportResult importExternalPersons() throws ServiceException;

	@Nonnull
	ImportResult importExternalUserGroups() throws ServiceException;
}
