/*
 * Decides whether a search field is allowed by visiting it. The firstname, lastname, birthday,
 * dynamic attribute and dynamic entity attribute fields answer TRUE, and the fallback
 * handleDefault answers FALSE. Callers pass INSTANCE to a field's accept method.
 */
package de.braretix.onx.searchnew.business;

import de.braretix.onx.searchnew.shared.server.model.DynamicEntityAttributeSearchFieldModel;

public final class AllowedFieldSearchVisitor extends DefaultHandlerSearchFieldVisitor<Boolean> {

  public static final AllowedFieldSearchVisitor INSTANCE = new AllowedFieldSearchVisitor();

  /**
   * Private, so INSTANCE is the only instance; it holds no state and can be shared.
   */
  private AllowedFieldSearchVisitor() {
    // SINGLETON
  }

  @Override
  protected Boolean handleDefault(final SearchField searchField) {
    // Fallback answer: a field is allowed only if its visit method is overridden here.
    return Boolean.FALSE;
  }

  @Override
  public Boolean visitFirstname(final SearchField searchField) {
    return Boolean.TRUE;
  }

  @Override
  public Boolean visitLastname(final SearchField searchField) {
    return Boolean.TRUE;
  }

  @Override
  public Boolean visitBirthday(final SearchField searchField) {
    return Boolean.TRUE;
  }

  @Override
  public Boolean visitDynamicAttributes(SearchField searchField) {
    return Boolean.TRUE;
  }

  @Override
  public Boolean visitDynamicEntityAttributes(
      final DynamicEntityAttributeSearchFieldModel searchField) {
    return Boolean.TRUE;
  }
}
