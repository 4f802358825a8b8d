package de.braretix.connect.api.theme.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum ThemeAttributeType {

    HORIZONTAL_NAVIGATION_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    HORIZONTAL_NAVIGATION_LINK_COLOR(ThemeAttributeDataType.COLOR),
    HORIZONTAL_NAVIGATION_LINE_COLOR(ThemeAttributeDataType.COLOR),
    HORIZONTAL_NAVIGATION_SEARCH_BAR_COLOR(ThemeAttributeDataType.COLOR),
    HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR(ThemeAttributeDataType.COLOR),
    BRAND_LOGO(ThemeAttributeDataType.IMAGE),
    EMAIL_HEADER_LOGO(ThemeAttributeDataType.IMAGE),
    EMAIL_BUTTON_COLOR(ThemeAttributeDataType.COLOR),
    EMAIL_BUTTON_TEXT_COLOR(ThemeAttributeDataType.COLOR),
    EMAIL_TEXT_COLOR(ThemeAttributeDataType.COLOR),
    EMAIL_LINK_COLOR(ThemeAttributeDataType.COLOR),
    EMAIL_LIGHT_LINK_TEXT_COLOR(ThemeAttributeDataType.COLOR),
    NG_LOGIN_PAGE_BACKGROUND_GRADIENT_START_COLOR(ThemeAttributeDataType.COLOR),
    NG_LOGIN_PAGE_BACKGROUND_GRADIENT_END_COLOR(ThemeAttributeDataType.COLOR),
    NG_LOGIN_TEXT_COLOR(ThemeAttributeDataType.COLOR),
    NG_LOGIN_LINK_COLOR(ThemeAttributeDataType.COLOR),
    NG_LOGIN_BUTTON_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    NG_LOGIN_BUTTON_TEXT_COLOR(ThemeAttributeDataType.COLOR),
    NG_LOGIN_PAGE_LOGO(ThemeAttributeDataType.IMAGE),
    APP_CONNECT_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    APP_CHAT_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    APP_DRIVE_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    APP_TASKS_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    APP_PEOPLE_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    APP_NEWS_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    APP_WIKI_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    APP_ADMIN_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR);

    private final ThemeAttributeDataType _dataType;

    ThemeAttributeType(final ThemeAttributeDataType dataType) {
        _dataType = dataType;
    }

    @Nonnull
    public ThemeAttributeDataType getDataType() {
        return _dataType;
    }
}
