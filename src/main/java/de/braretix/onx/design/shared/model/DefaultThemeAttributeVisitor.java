/*
 * Turns ThemeAttributeVisitor into a one-method visitor. Every visit method delegates to the
 * abstract visitDefault. A subclass that implements only visitDefault therefore already answers
 * for each attribute, and it can override single visit methods to give those attributes their own
 * result. The class holds no state and calls visitDefault afresh on each visit, so a subclass that
 * computes something costly there pays that cost on every call.
 */
package de.braretix.onx.design.shared.model;

import javax.annotation.Nonnull;

/**
 * Base visitor that sends every attribute type to visitDefault(). Subclasses override only the
 * types they treat differently. A method added to ThemeAttributeVisitor must also be added here,
 * or every concrete subclass has to implement it itself.
 */
public abstract class DefaultThemeAttributeVisitor<T> implements ThemeAttributeVisitor<T> {

    /**
     * The fallback for every attribute a subclass leaves alone. It must not return null, because
     * each visit method passes its value straight on and the interface declares every visit result
     * non-null.
     */
    @Nonnull
    public abstract T visitDefault();

    /**
     * Like every override below, this one adds nothing of its own and returns whatever
     * visitDefault gives. For example, a subclass whose visitDefault returns false yields false
     * for all attributes until it overrides one.
     */
    @Override
    public T visitHorizontalNavigationBackgroundColor() {
        return visitDefault();
    }

    @Override
    public T visitHorizontalNavigationLinkColor() {
        return visitDefault();
    }

    @Override
    public T visitNotificationCountColor() {
        return visitDefault();
    }

    @Override
    public T visitBrandLogo() {
        return visitDefault();
    }

    @Override
    public T visitHorizontalNavigationLineColor() {
        return visitDefault();
    }

    @Override
    public T visitHorizontalNavigationSearchBarColor() {
        return visitDefault();
    }

    @Override
    public T visitEmailHeaderLogo() {
        return visitDefault();
    }

    @Override
    public T visitEmailButtonColor() {
        return visitDefault();
    }

    @Override
    public T visitEmailButtonTextColor() {
        return visitDefault();
    }

    @Override
    public T visitEmailTextColor() {
        return visitDefault();
    }

    @Override
    public T visitEmailLinkColor() {
        return visitDefault();
    }

    @Override
    public T visitEmailLightLinkTextColor() {
        return visitDefault();
    }

    @Override
    public T visitNgLoginTextColor() {
        return visitDefault();
    }

    @Override
    public T visitNgLoginLinkColor() {
        return visitDefault();
    }

    @Override
    public T visitNgLoginButtonBackgroundColor() {
        return visitDefault();
    }

    @Override
    public T visitNgLoginButtonTextColor() {
        return visitDefault();
    }

    @Override
    public T visitNgLoginPageBackgroundGradientStartColor() {
        return visitDefault();
    }

    @Override
    public T visitNgLoginPageLogo() {
        return visitDefault();
    }

    @Override
    public T visitAppConnectBackgroundColor() {
        return visitDefault();
    }

    @Override
    public T visitAppChatBackgroundColor() {
        return visitDefault();
    }

    @Override
    public T visitAppDriveBackgroundColor() {
        return visitDefault();
    }

    @Override
    public T visitAppTasksBackgroundColor() {
        return visitDefault();
    }

    @Override
    public T visitAppPeopleBackgroundColor() {
        return visitDefault();
    }

    @Override
    public T visitAppNewsBackgroundColor() {
        return visitDefault();
    }

    @Override
    public T visitAppWikiBackgroundColor() {
        return visitDefault();
    }

    @Override
    public T visitAppAdminBackgroundColor() {
        return visitDefault();
    }

    @Override
    public T visitAppAiBackgroundColor() {
        return visitDefault();
    }

    @Override
    public T visitLoadingPageBackgroundColor() {
        return visitDefault();
    }

    /**
     * Overriding one method such as this leaves every other attribute on visitDefault. A subclass
     * that should react only to the loading-page icon colour therefore overrides just this method
     * and visitDefault.
     */
    @Override
    public T visitLoadingPageIconColor() {
        return visitDefault();
    }

}
