/*
 * Holds one tenant's configuration for an external app as a set of final fields that are filled
 * once by the constructor and read back through getters. The getters marked as overrides serve the
 * shared DBAdaAppConfig contract. The URL, position, open mode and client set are read only
 * through this class. toString renders every field through Guava's toString helper.
 */
package de.braretix.onx.ada.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Set;

import org.jspecify.annotations.Nullable;

public class DBAdaExternalAppConfig implements DBAdaAppConfig {

	private final AdaAppId _id;

	private final TenantId _tenantId;

	private final String _homeScreenAppColor;

	private final boolean _active;

	private final String _name;

	private final String _url;

	private final int _position;

	private final OpenUrlIn _openUrlIn;

	/**
	 * The only field annotated as nullable, so callers of getIconDocumentId must handle a missing
	 * icon document.
	 */
	private final @Nullable DriveDocumentId _iconDocumentId;

	private final String _iconDefaultUrl;

	private final Set<AdaExternalAppConfigClient> _clients;

	/**
	 * Arguments are stored without any checks, so a null, empty or out-of-range value is kept as
	 * given.
	 */
	public DBAdaExternalAppConfig(final AdaAppId id,
								  final TenantId tenantId,
								  final String name,
								  final String url,
								  final String homeScreenAppColor,
								  final int position,
								  final OpenUrlIn openUrlIn,
								  final boolean active,
								  final @Nullable DriveDocumentId iconDocumentId,
								  final String iconDefaultUrl,
								  final Set<AdaExternalAppConfigClient> clients) {
		super();
		_id = id;
		_tenantId = tenantId;
		_homeScreenAppColor = homeScreenAppColor;
		_active = active;
		_name = name;
		_url = url;
		_position = position;
		_openUrlIn = openUrlIn;
		_iconDocumentId = iconDocumentId;
		_iconDefaultUrl = iconDefaultUrl;
		// The caller's set reference is kept as is, so later changes the caller makes to that set
		// are visible through getClients.
		_clients = clients;
	}

	@Override
	public AdaAppId getId() {
		return _id;
	}

	@Override
	public TenantId getTenantId() {
		return _tenantId;
	}

	@Override
	public String getHomeScreenAppColor() {
		return _homeScreenAppColor;
	}

	@Override
	public boolean isActive() {
		return _active;
	}

	@Override
	public String getName() {
		return _name;
	}

	/**
	 * Carries no override annotation, like the other getters for the URL, position, open mode and
	 * clients.
	 */
	public String getUrl() {
		return _url;
	}

	public int getPosition() {
		return _position;
	}

	/**
	 * Returns one of IFRAME, NEW_TAB or SAME_TAB as stored.
	 */
	public OpenUrlIn getOpenUrlIn() {
		return _openUrlIn;
	}

	@Override
	public @Nullable DriveDocumentId getIconDocumentId() {
		return _iconDocumentId;
	}

	@Override
	public String getIconDefaultUrl() {
		return _iconDefaultUrl;
	}

	public Set<AdaExternalAppConfigClient> getClients() {
		return _clients;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("id", _id)
				.add("tenantId", _tenantId)
				.add("homeScreenAppColor", _homeScreenAppColor)
				.add("active", _active)
				.add("name", _name)
				.add("url", _url)
				.add("position", _position)
				.add("openUrlIn", _openUrlIn)
				.add("iconDocumentId", _iconDocumentId)
				.add("iconDefaultUrl", _iconDefaultUrl)
				.add("clients", _clients)
				.toString();
	}
}
