/*
 * Sets up the MyBatis persistence layer. Mapper interfaces are scanned in the packages of the
 * listed marker and mapper classes and bound to the session factory bean named
 * sqlSessionFactoryBean, and two DAO support beans from different libraries are registered.
 */
package de.braretix.onx.mybatis;

import com.ellebex.toro.mybatis.toolbox.DAOSupport;
import com.ellebex.toro.mybatis.toolbox.result.DAOSupportImpl;

import de.braretix.onx.ada.integration.persistence.AdaAppConfigPersistenceScanMarker;
import de.braretix.onx.app.integration.persistence.AppConfigPersistenceScanMarker;
import de.braretix.onx.migration.fieldmapping.persistence.PersonImportFieldMappingMapper;
import de.braretix.onx.newszoom.integration.persistence.mapper.NewszoomPersistenceScanMarker;
import de.braretix.onx.scim.persistence.ScimFieldMappingMapper;
import de.braretix.onx.security.trusteddevice.integration.persistence.mapper.TrustedDevicePersistenceScanMarker;
import de.braretix.onx.tenantdesign.persistence.TenantThemePersistenceScanMarker;
import de.braretix.onx.tenantinvitation.persistence.TenantInvitationPersistenceScanMarker;
import de.braretix.onx.tracking.persistence.TrackingSettingsPersistenceScanMarker;
import de.braretix.onx.usergroup.integration.persistence.UserGroupPersistenceScanMarker;
import de.braretix.polls.persistence.mapper.PollPersistenceScanMarker;

import de.braretix.toolbox.mybatis.SupportedJdbcDriver;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configures common features for persistence layer components
 */
@Configuration
@MapperScan(sqlSessionFactoryRef = "sqlSessionFactoryBean", basePackageClasses = {
		AppConfigPersistenceScanMarker.class,
		AdaAppConfigPersistenceScanMarker.class,
		TenantInvitationPersistenceScanMarker.class,
		UserGroupPersistenceScanMarker.class,
		TrackingSettingsPersistenceScanMarker.class,
		ScimFieldMappingMapper.class,
		PersonImportFieldMappingMapper.class,
		NewszoomPersistenceScanMarker.class,
		TrustedDevicePersistenceScanMarker.class,
		TenantThemePersistenceScanMarker.class,
		PollPersistenceScanMarker.class
})
public class MybatisPersistenceConfiguration {

	// Provides DAO support from the toro toolbox library, built without settings. Its type differs
	// from the toolbox bean below, so injection by type can tell the two apart.
	@Bean
	public DAOSupport daoSupport() {
		return new DAOSupportImpl();
	}

	/** DAO support of the toolbox library for the JDBC driver of the configured connection URL. */
	@Bean
	public de.braretix.toolbox.mybatis.DAOSupport toolboxDaoSupport(
			final @Value("${JDBC.ConnectionURL}") String connectionUrl) {
		// The JDBC driver is derived from the JDBC.ConnectionURL property once, when the bean is
		// created; a later change of the property has no effect on this bean.
		final SupportedJdbcDriver supportedJdbcDriver = SupportedJdbcDriver.driverFromUrl(connectionUrl);
		// The supplier returns the driver resolved above on every call instead of resolving the
		// URL again.
		return new de.braretix.toolbox.mybatis.result.DAOSupportImpl(() -> supportedJdbcDriver);
	}

}
