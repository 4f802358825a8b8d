/*
 * An abstract EntityTabVisitor in which every tab callback forwards to visitDefault. A subclass
 * implements visitDefault and overrides only the tabs that need different handling. Any tab method
 * added to EntityTabVisitor later also needs a forwarding override here, or subclasses stop
 * compiling.
 */
package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

public abstract class DefaultEntityTabVisitor<T> implements EntityTabVisitor<T> {

    /**
     * Supplies the non-null result for every tab kind a subclass does not override.
     */
    @Nonnull
    protected abstract T visitDefault();

    @Override
    public T visitChildEntities(EntityType entityType) {
        return visitDefault();
    }

    @Override
    public T visitDashboard() {
        return visitDefault();
    }

    @Override
    public T visitInformation() {
        return visitDefault();
    }

    @Override
    public T visitMember() {
        return visitDefault();
    }

    @Override
    public T visitPictures() {
        return visitDefault();
    }

    @Override
    public T visitVideos() {
        return visitDefault();
    }

    @Override
    public T visitHierarchy() {
        return visitDefault();
    }

    @Override
    public T visitSurveys() {
        return visitDefault();
    }

    @Override
    public T visitDocuments() {
        return visitDefault();
    }

    @Override
    public T visitSeparator() {
        return visitDefault();
    }

    @Override
    public T visitPrintPreview() {
        return visitDefault();
    }

    @Override
    public T visitArchivedContent() {
        return visitDefault();
    }

}
