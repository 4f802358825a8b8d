/*
 * Declares the contract for visiting theme attributes, with one visit method per attribute. The
 * generic T lets one visitor compute, for example, a label or a boolean for each attribute without
 * a switch over the attribute type.
 */
package de.braretix.onx.design.shared.model;

import javax.annotation.Nonnull;

/**
 * One method per ThemeAttributeType constant, reached through ThemeAttributeType.accept, and every
 * result must be non-null. Adding a method here breaks each direct implementor. Subclasses of
 * DefaultThemeAttributeVisitor only need the method added to that class.
 */
public interface ThemeAttributeVisitor<T> {

    /**
     * The methods take no arguments, so a visitor learns which attribute it is handling only from
     * which method was called. Any other data it needs must come from its own fields.
     */
    @Nonnull
    T visitHorizontalNavigationBackgroundColor();

    @Nonnull
    T visitHorizontalNavigationLinkColor();

    @Nonnull
    T visitHorizontalNavigationLineColor();

    @Nonnull
    T visitHorizontalNavigationSearchBarColor();

    @Nonnull
    T visitNotificationCountColor();

    @Nonnull
    T visitBrandLogo();

    @Nonnull
    T visitEmailHeaderLogo();

    @Nonnull
    T visitEmailButtonColor();

    @Nonnull
    T visitEmailButtonTextColor();

    @Nonnull
    T visitEmailTextColor();

    @Nonnull
    T visitEmailLinkColor();

    @Nonnull
    T visitEmailLightLinkTextColor();

    @Nonnull
    T visitNgLoginTextColor();

    @Nonnull
    T visitNgLoginLinkColor();

    @Nonnull
    T visitNgLoginButtonBackgroundColor();

    @Nonnull
    T visitNgLoginButtonTextColor();

    @Nonnull
    T visitNgLoginPageBackgroundGradientStartColor();

    @Nonnull
    T visitNgLoginPageLogo();

    /**
     * The App methods, from Connect to Ai, each name one background colour attribute.
     * DefaultThemeAttributeVisitor overrides every one of them, so none is left abstract there.
     */
    @Nonnull
    T visitAppConnectBackgroundColor();

    @Nonnull
    T visitAppChatBackgroundColor();

    @Nonnull
    T visitAppDriveBackgroundColor();

    @Nonnull
    T visitAppTasksBackgroundColor();

    @Nonnull
    T visitAppPeopleBackgroundColor();

    @Nonnull
    T visitAppNewsBackgroundColor();

    @Nonnull
    T visitAppWikiBackgroundColor();

    @Nonnull
    T visitAppAdminBackgroundColor();

    @Nonnull
    T visitAppAiBackgroundColor();

    @Nonnull
    T visitLoadingPageBackgroundColor();

    @Nonnull
    T visitLoadingPageIconColor();

}
