/*
 * GWT RPC contract for the default frontend theme, served under the /theme relative path: it
 * reads, updates and resets the theme to its factory default, lists which theme attributes may be
 * edited, and resolves the current URIs of a set of web resources.
 */
package de.braretix.onx.design.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.design.client.model.FrontendTheme;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.WebResource;

import java.util.HashMap;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@RemoteServiceRelativePath("/theme")
public interface ThemeController extends RemoteService
{
	/**
	 * Repeats the relative path given in the annotation above, so both must be changed together.
	 */
	public static final String URL = "/theme";

	@Nonnull
	FrontendTheme getDefaultTheme() throws ServiceException;

	@Nonnull
	FrontendTheme updateDefaultTheme(FrontendTheme theme) throws ServiceException;

	@Nonnull
	HashMap<WebResource, String> getCurrentResourceUris(Set<WebResource> webResources);

	@Nonnull
	Set<ThemeAttributeType> getEditableThemeAttributes();

	@Nonnull
	FrontendTheme getFactoryDefaultTheme() throws ServiceException;

}
