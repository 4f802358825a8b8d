/*
 * Folds the ten per-link static callbacks of MenuLinkVisitor into one visitStatic hook, so a
 * subclass handles every plain StaticMenuLink case the same way. Subclasses still implement
 * visitStatic plus the deprecated entity-type, custom, my-contents, all-entities and
 * subscribed-pages callbacks themselves.
 */
package de.braretix.onx.menu.shared.model;

import javax.annotation.Nonnull;

/**
 * Abstract visitor implementation for {@link MenuLinkVisitor}, which has a default implementation (delegating to {@link #visitStatic(HasStaticMenuLink)}) for all static link cases.
 * 
 */
public abstract class StaticDefaultMenuLinkVisitor<R, S extends HasStaticMenuLink, T, MC, MSP, AE> implements
    MenuLinkVisitor<R, S, T, MC, MSP, AE> {

  /**
   * Receives the entity from whichever static callback was invoked, unchanged; the callback itself
   * is not passed on, so a subclass that needs to tell cases apart can inspect
   * entity.getStaticMenuLink().
   */
  @Nonnull
  protected abstract R visitStatic(@Nonnull S entity);


  @Override
  public final R visitStartPage(S entity) {
    return visitStatic(entity);
  }


  @Override
  public final R visitProfile(S entity) {
    return visitStatic(entity);
  }


  @Override
  public final R visitContacts(S entity) {
    return visitStatic(entity);
  }


  @Override
  public final R visitAlbums(S entity) {
    return visitStatic(entity);
  }


  @Override
  public final R visitVideos(S entity) {
    return visitStatic(entity);
  }


  @Override
  public final R visitMyContent(S entity) {
    return visitStatic(entity);
  }


  @Override
  public final R visitMyDrafts(S entity) {
    return visitStatic(entity);
  }


  @Override
  public final R visitMyDraftsAutoHide(S entity) {
    return visitStatic(entity);
  }


  @Override
  public final R visitMyDocuments(S entity) {
    return visitStatic(entity);
  }


  @Override
  public final R visitMyMicroblogPostings(S entity) {
    return visitStatic(entity);
  }


  /**
   * Unlike the other static callbacks this one is not final, so a subclass may handle the root
   * entity hierarchy link on its own; by default it also goes to visitStatic.
   */
  @Override
  public R visitRootEntityHierarchy(S entity) {
    return visitStatic(entity);
  }
}
