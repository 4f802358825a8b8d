/*
 * Base visitor whose every visit method, including visitChildEntities, returns visitDefault().
 * Subclasses override only the component types they care about and supply visitDefault for the
 * rest. Because every interface method is implemented here, a type added to ComponentTypeVisitor
 * needs one more forwarding method in this class, after which existing subclasses pick up the
 * default without changes.
 */
package de.braretix.onx.common.shared.model.component;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

public abstract class DefaultComponentTypeVisitor<T> implements ComponentTypeVisitor<T> {

  /**
   * Each override below only forwards; visitDefault is called anew on every visit, so a subclass
   * may return a fresh object per call or a shared one.
   */
  @Override
  public T visitAlbum() {
    return visitDefault();
  }

  @Override
  public T visitDocument() {
    return visitDefault();
  }

  @Override
  public T visitVideolink() {
    return visitDefault();
  }

  /**
   * The entity type is dropped; a subclass that needs it must override this method.
   */
  @Override
  public T visitChildEntities(EntityType entityType) {
    return visitDefault();
  }

  @Override
  public T visitWorkstream() {
    return visitDefault();
  }

  @Override
  public T visitProfileFriends() {
    return visitDefault();
  }

  @Override
  public T visitLogo() {
    return visitDefault();
  }

  @Override
  public T visitCalendarSheet() {
    return visitDefault();
  }

  @Override
  public T visitRandomMembers() {
    return visitDefault();
  }

  @Override
  public T visitAdminList() {
    return visitDefault();
  }

  @Override
  public T visitWikiEditor() {
    return visitDefault();
  }

  @Override
  public T visitInfoWidget() {
    return visitDefault();
  }

  @Override
  public T visitSurvey() {
    return visitDefault();
  }

  @Override
  public T visitRawEditor1() {
    return visitDefault();
  }

  @Override
  public T visitRawEditor2() {
    return visitDefault();
  }

  @Override
  public T visitRawEditor3() {
    return visitDefault();
  }

  @Override
  public T visitRawEditor4() {
    return visitDefault();
  }

  @Override
  public T visitMultiWiki() {
    return visitDefault();
  }

  @Override
  public T visitTempDocument() {
    return visitDefault();
  }

  @Override
  public T visitHierarchy() {
    return visitDefault();
  }

  @Override
  public T visitContentButtons() {
    return visitDefault();
  }

  @Override
  public T visitTopNews() {
    return visitDefault();
  }

  /**
   * Returns the default value for this visitor. This will be returned for every request for any component type this class does not handle
   * explicitly.
   * 
   * @return the value that should be returned for this visitor
   */
  @Nonnull
  protected abstract T visitDefault();
}
