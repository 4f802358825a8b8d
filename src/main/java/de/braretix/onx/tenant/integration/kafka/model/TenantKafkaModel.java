/*
 * Gives the JSON shape of a tenant record that Jackson binds into an immutable record. Nested
 * records cover the theme, invitation, tracking, Teams and LLM parts. Every level ignores unknown
 * properties, so extra fields from the producer do not fail the read. The invitation and tracking
 * parts convert themselves into domain objects for the consumer.
 */
package de.braretix.onx.tenant.integration.kafka.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenantinvitation.model.TenantInvitation;
import de.braretix.onx.tracking.model.TrackingSettings;

import org.jspecify.annotations.Nullable;

/**
 * id and name are marked required. Other absent components become null, and absent primitive
 * booleans become false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record TenantKafkaModel(
	@JsonProperty(value = "id", required = true) TenantId id,
	@JsonProperty(value = "name", required = true) String name,
	@JsonProperty(value = "subdomain") @Nullable String subdomain,
	@JsonProperty(value = "invitation") @Nullable InvitationKafkaModel invitation,
	@JsonProperty(value = "theme") TenantKafkaTheme theme,
	@JsonProperty(value = "deeplKey") String deeplKey,
	@JsonProperty(value = "trackingSettings") @Nullable TrackingSettingsKafkaModel trackingSettings,
	@JsonProperty(value = "msTeamsSettings") @Nullable MsTeamsSettingsKafkaModel msTeamsSettings,
	@JsonProperty(value = "llmSettings") @Nullable LlmSettingsKafkaModel llmSettings) {

	/**
	 * The tenant's LLM login settings; null when the tenant has none configured.
	 */
	public @Nullable LlmSettingsKafkaModel getLlmSettings() {
		return llmSettings;
	}

	@Override
	public String toString() {
		// Only id, name, subdomain and theme are printed. The key, invitation code and settings
		// are left out of log output.
		return "TenantKafkaModel{" +
			"_id=" + id +
			", _name='" + name + '\'' +
			", _subdomain='" + subdomain + '\'' +
			", _theme=" + theme +
			'}';
	}

	/**
	 * The JSON uses upper-case keys that are mapped onto the camel-case components.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public record TenantKafkaTheme(
		@JsonProperty(value = "TENANT_LOGO_ID") String logoId,
		@JsonProperty(value = "GLOBAL_HIGHLIGHT_COLOR") String globalHighlightColor) {
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public record TrackingSettingsKafkaModel(
		@JsonProperty(value = "matomoUrl") @Nullable String matomoUrl,
		@JsonProperty(value = "matomoSiteId") @Nullable String matomoSiteId,
		@JsonProperty(value = "cookieBannerEnabled") boolean cookieBannerEnabled) {

		public TrackingSettings toTrackingSettings() {
			// Copies the three values as they are, including null URL or site id.
			return new TrackingSettings(matomoUrl, matomoSiteId, cookieBannerEnabled);
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public record MsTeamsSettingsKafkaModel(
		@JsonProperty(value = "enabled") boolean enabled) {
	}

	/**
	 * Only whether the settings object is present is read here; its content (credentials among
	 * others) stays with the AI service and is ignored.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public record LlmSettingsKafkaModel() {
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public record InvitationKafkaModel(
		@JsonProperty(value = "invitationCode") String invitationCode,
		@JsonProperty(value = "emailVerificationEnabled") boolean emailVerificationEnabled,
		@JsonProperty(value = "blockUserAfterRegistration") boolean blockUserAfterRegistration) {

		/**
		 * The tenant id comes from the caller, which passes the id parsed from the record key, not
		 * this model's own id field.
		 */
		public TenantInvitation toTenantInvitation(final TenantId tenantId) {
			return new TenantInvitation(
				tenantId,
				invitationCode,
				emailVerificationEnabled,
				blockUserAfterRegistration);
		}
	}
}
