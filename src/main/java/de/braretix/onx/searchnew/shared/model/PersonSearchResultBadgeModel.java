/*
 * Person badge returned as a search result. It extends the full person badge with search data: the
 * name as matched, a surname, role names, entity membership, dates, and the badge fields the match
 * was found in. SearchResultBadgeVisitor reaches it through visit, which calls visitPerson.
 * FederatedSearchResultEntryVisitor reaches it through invite, which calls
 * visitSearchResultBadgeModel. Every field is filled through setters after construction, and both
 * dates pass through Dates.clone when set and when read.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.person.shared.model.PersonFullBadgeModel;
import de.braretix.onx.person.shared.model.PersonType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class PersonSearchResultBadgeModel extends PersonFullBadgeModel
    implements SearchResultBadgeModel<PersonId, PersonType> {
  
  public static final String FOUND_IN_TAGS = "tags";
  
  private static final long serialVersionUID = 596961503250016142L;
  
  private PersonType _type;
  
  private String _name;
  
  private String _surname;
  
  private Date _modifyDate;
  
  private Date _publicationDate;
  
  private ImmutableSet<String> _roleNames;
  
  private PersonSearchResultEntityMemberInformation _entityMemberInformation;
  
  /**
   * Starts as an empty list, so addFoundInField works without an earlier setter call; duplicates
   * are kept, and entries stay in the order they were added.
   */
  private ArrayList<BadgeField> _foundInFields = new ArrayList<>();
  
  @Override
  public void addFoundInField(BadgeField foundInField) {
    _foundInFields.add(foundInField);
  }
  
  public ImmutableSet<String> getRoleNames() {
    return _roleNames;
  }
  
  public void setRoleNames(ImmutableSet<String> roleNames) {
    _roleNames = roleNames;
  }
  
  @CheckForNull
  public PersonSearchResultEntityMemberInformation getEntityMemberInformation() {
    return _entityMemberInformation;
  }
  
  public void setEntityMemberInformation(
      @Nullable PersonSearchResultEntityMemberInformation entityMemberRoles) {
    _entityMemberInformation = entityMemberRoles;
  }
  
  @Override
  public List<BadgeField> getFoundInFields() {
    return _foundInFields;
  }
  
  public void setFoundInFields(ArrayList<BadgeField> foundInFields) {
    // Replaces the list outright; after a null argument, addFoundInField throws
    // NullPointerException.
    _foundInFields = foundInFields;
  }
  
  @Override
  public PersonType getType() {
    return _type;
  }
  
  public void setType(PersonType type) {
    _type = type;
  }
  
  /**
   * The name as the search found it (may differ from the full name of the person).
   */
  @Override
  public String getName() {
    return _name;
  }
  
  public void setName(String name) {
    _name = name;
  }
  
  public String getSurname() {
    return _surname;
  }
  
  public void setSurname(String surname) {
    _surname = surname;
  }
  
  @Override
  public <R> R visit(SearchResultBadgeVisitor<R> visitor) {
    return visitor.visitPerson(this);
  }
  
  @Override
  public Date getModifyDate() {
    // Returns null when no modification date was set.
    return Dates.clone(_modifyDate);
  }
  
  public void setModifyDate(@Nullable Date modifyDate) {
    _modifyDate = Dates.clone(modifyDate);
  }
  
  @Override
  public Date getPublicationDate() {
    return Dates.clone(_publicationDate);
  }
  
  public void setPublicationDate(@Nullable Date publicationDate) {
    _publicationDate = Dates.clone(publicationDate);
  }
  
  @Override
  public <V> V invite(FederatedSearchResultEntryVisitor<V> visitor) {
    return visitor.visitSearchResultBadgeModel(this);
  }
  
  @Override
  public String toString() {
    // Role names and found-in fields are printed as sizes, or as null when unset; the two dates
    // are printed from the stored fields.
    return MoreObjects.toStringHelper(this)
        .add("type", _type)
        .add("name", _name)
        .add("surname", _surname)
        .add("modifyDate", _modifyDate)
        .add("publicationDate", _publicationDate)
        .add("roleNames", _roleNames == null ? null : _roleNames.size())
        .add("entityMemberInformation", _entityMemberInformation)
        .add(
            "foundInFields",
            _foundInFields == null ? null : _foundInFields.size())
        .toString();
  }
}
