/*
 * Holds a tenant that Jackson reads from JSON, with a nested theme made of an optional logo id and
 * per-app colour strings. Jackson builds both classes through their annotated constructors, and
 * after that every field is final and is read only through getters. getTenantColors turns the
 * theme back into a map keyed by the same JSON names and drops colours that are absent, so callers
 * get only the colours the input carried.
 */
package de.braretix.onx.tenant.integration.kafka.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TenantKafkaModel {

  private final TenantId _id;
  private final String _name;
  private final String _invitationCode;
  private final TenantKafkaTheme _theme;
  private final String _deeplKey;

  /**
   * Jackson calls this constructor. id and name are marked required, so input that lacks either
   * one fails to deserialize, while invitationCode, theme and deeplKey stay null when absent.
   */
  @JsonCreator
  @JsonIgnoreProperties(ignoreUnknown = true)
  public TenantKafkaModel(
      @JsonProperty(value = "id", required = true) final TenantId id,
      @JsonProperty(value = "name", required = true) final String name,
      @JsonProperty("invitationCode") final String invitationCode,
      @JsonProperty("theme") final TenantKafkaTheme theme,
      @JsonProperty("deeplKey") final String deeplKey) {
    _id = id;
    _name = name;
    _invitationCode = invitationCode;
    _theme = theme;
    _deeplKey = deeplKey;
  }

  @Nonnull
  public TenantId getId() {
    return _id;
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  public String getInvitationCode() {
    return _invitationCode;
  }

  public TenantKafkaTheme getTheme() {
    return _theme;
  }

  public String getDeeplKey() {
    return _deeplKey;
  }

  /**
   * The text lists the id, name, invitation code and theme, but leaves out the deeplKey value.
   */
  @Override
  public String toString() {
    return "TenantKafkaModel{"
        + "_id="
        + _id
        + ", _name='"
        + _name
        + '\''
        + ", _invitationCode='"
        + _invitationCode
        + '\''
        + ", _theme="
        + _theme
        + '}';
  }

  /**
   * Reads each colour getter of the theme and adds an entry only when the value is non-null,
   * because the Guava builder rejects null values. Each key is put once, so build() cannot fail on
   * duplicate keys. The list colour goes under APP_COLOR_TASKS, which matches the theme's JSON
   * name, and the logo id is never included. Example: a theme with only admin colour A and
   * highlight colour H set yields {APP_COLOR_ADMIN=A, GLOBAL_HIGHLIGHT_COLOR=H} in that order,
   * since ImmutableMap keeps insertion order.
   */
  public ImmutableMap<String, String> getTenantColors() {
    final var colorMapBuilder = ImmutableMap.<String, String>builder();
    Optional.ofNullable(_theme.getAdminColor())
        .ifPresent(val -> colorMapBuilder.put("APP_COLOR_ADMIN", val));
    Optional.ofNullable(_theme.getChatColor())
        .ifPresent(val -> colorMapBuilder.put("APP_COLOR_CHAT", val));
    Optional.ofNullable(_theme.getConnectColor())
        .ifPresent(val -> colorMapBuilder.put("APP_COLOR_CONNECT", val));
    Optional.ofNullable(_theme.getDriveColor())
        .ifPresent(val -> colorMapBuilder.put("APP_COLOR_DRIVE", val));
    Optional.ofNullable(_theme.getListColor())
        .ifPresent(val -> colorMapBuilder.put("APP_COLOR_TASKS", val));
    Optional.ofNullable(_theme.getWikiColor())
        .ifPresent(val -> colorMapBuilder.put("APP_COLOR_WIKI", val));
    Optional.ofNullable(_theme.getPeopleColor())
        .ifPresent(val -> colorMapBuilder.put("APP_COLOR_PEOPLE", val));
    Optional.ofNullable(_theme.getNewsColor())
        .ifPresent(val -> colorMapBuilder.put("APP_COLOR_NEWS", val));

    Optional.ofNullable(_theme.getHighlightColor())
        .ifPresent(val -> colorMapBuilder.put("GLOBAL_HIGHLIGHT_COLOR", val));

    return colorMapBuilder.build();
  }

  /**
   * Theme values as named in the JSON, all of them optional. The same JSON names serve as the keys
   * of getTenantColors.
   */
  public static class TenantKafkaTheme {
    private final String _logoId;

    private final String _adminColor;
    private final String _wikiColor;
    private final String _connectColor;
    private final String _chatColor;
    private final String _listColor;
    private final String _peopleColor;
    private final String _driveColor;
    private final String _newsColor;
    private final String _highlightColor;

    /**
     * Every property is optional, so a missing key leaves its field null. The parameter order
     * differs from the order of the field assignments below, which pair up by name, so take care
     * when reordering either side.
     */
    @JsonCreator
    @JsonIgnoreProperties(ignoreUnknown = true)
    public TenantKafkaTheme(
        @JsonProperty("TENANT_LOGO_ID") final String logoId,
        @JsonProperty("APP_COLOR_ADMIN") final String adminColor,
        @JsonProperty("APP_COLOR_CHAT") final String chatColor,
        @JsonProperty("APP_COLOR_CONNECT") final String connectColor,
        @JsonProperty("APP_COLOR_DRIVE") final String driveColor,
        @JsonProperty("APP_COLOR_TASKS") final String listColor,
        @JsonProperty("APP_COLOR_NEWS") final String newsColor,
        @JsonProperty("APP_COLOR_PEOPLE") final String peopleColor,
        @JsonProperty("APP_COLOR_WIKI") final String wikiColor,
        @JsonProperty("GLOBAL_HIGHLIGHT_COLOR") final String highlightColor) {
      _logoId = logoId;
      _adminColor = adminColor;
      _wikiColor = wikiColor;
      _newsColor = newsColor;
      _connectColor = connectColor;
      _chatColor = chatColor;
      _listColor = listColor;
      _peopleColor = peopleColor;
      _driveColor = driveColor;
      _highlightColor = highlightColor;
    }

    public String getLogoId() {
      return _logoId;
    }

    public String getAdminColor() {
      return _adminColor;
    }

    public String getWikiColor() {
      return _wikiColor;
    }

    public String getConnectColor() {
      return _connectColor;
    }

    public String getChatColor() {
      return _chatColor;
    }

    public String getListColor() {
      return _listColor;
    }

    public String getPeopleColor() {
      return _peopleColor;
    }

    public String getDriveColor() {
      return _driveColor;
    }

    public String getNewsColor() {
      return _newsColor;
    }

    public String getHighlightColor() {
      return _highlightColor;
    }
  }
}
