/*
 * Holds the per-entity configuration that client code reads through the ClientEntityConfig
 * interface, as a mutable Serializable bean. A producer creates it with the no-argument
 * constructor, fills it through the setters, and consumers read it through the overridden getters.
 * Each setter just stores its argument and each plain getter returns the stored reference, so
 * nothing here validates, copies or derives a value; the @Nonnull marks are annotations only and
 * no code checks them. Parent-entity settings are the exception: they are collected one at a time
 * into an internal map and looked up by parent type. toString summarises most of the state in one
 * line.
 */
package de.braretix.onx.common.shared.model;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Because the class is Serializable and its fields are not transient, default Java serialization
 * writes every field's value along with the bean, so any type stored in a field must itself be
 * serializable for that to succeed.
 */
public class ClientEntityConfigBean implements Serializable, ClientEntityConfig {

   /**
    * Written into every serialized form; a stream carrying a different value is rejected on
    * deserialization with InvalidClassException, so change it only together with an incompatible
    * change of the serialized fields.
    */
   private static final long serialVersionUID = 3L;

   /**
    * One teaser type per slot (left, center, right); each starts null and its getter returns
    * whatever its setter last stored, including null.
    */
   private TeaserType _teaserLeft;
   private TeaserType _teaserCenter;
   private TeaserType _teaserRight;

   /**
    * Every primitive boolean flag in this class starts false, so a bean whose setters were never
    * called reports each of these options as off.
    */
   private boolean _displayJoinChildPopupOnJoinEntity;
   
   private EntityDurationTimeOption _durationTimeOption;
   
   private boolean _showDescriptionInSearchBadge;

   private boolean _logoActivated;

   private boolean _iconActivated;

   private boolean _entityTypeActivated;

   private boolean _closingDateActivated;

   private boolean _freetextLocationActivated;

   private boolean _parentEntityRequired;

   private boolean _notifyMemberOnLocationChangeActivated;

   private boolean _notifyMemberOnDurationTimeChangeActivated;

   private boolean _subdomainActivated;

   private boolean _externalDomainActivated;

   /**
    * The two show-option flags and the two default flags below are stored independently; nothing
    * in this class ties a default to whether its option is shown.
    */
   private boolean _showOptionAggregateWorkstream;

   private boolean _showOptionStreamWorkstreamToParents;

   private boolean _defaultAggregateWorkstream;

   private boolean _defaultStreamWorkstreamToParents;

   private boolean _showNumberOfSubscribers;
   
   private boolean _tagsEnabled;
   
   private boolean _tenantSubscriptionVisible;
   
   /**
    * Authorities grouped by privacy type; as a Guava list multimap it keeps insertion order and
    * allows the same authority twice under one key. It is null until its setter runs.
    */
   private ImmutableListMultimap<DBPrivacyType, AuthorityModel> _availableRuleAuthNames;

   /**
    * The entity-type sets are Guava immutable sets, so a reader cannot change them through the
    * getter; each is null until its setter stores one.
    */
   private ImmutableSet<EntityType> _allowedEntityChildTypes;

   private ImmutableSet<EntityType> _suggestParentsForTypes;
   
   private ImmutableSet<EntityType> _visibleParentAssignmentTypes;

   /**
    * Read by both areReviewersMandatoryForRelease and isReviewersMandatoryForRelease, so the two
    * accessors always agree.
    */
   private boolean _reviewersMandatoryForRelease;
   
   private boolean _useTypeAheadForReviewerSelection;
   
   private boolean _releaseProcessMandatory;
   
   private boolean _enableBrowserSearch;
   
   private boolean _addContentButtonEnabled;

   private EntityVersionReleaseDataOption _releaseActivationDateVisibility;

   private EntityVersionReleaseDataOption _releaseExpirationDateVisibility;

   private EntityVersionReleaseDataOption _releaseVersionTypeVisibility;

   private EntityVersionReleaseDataOption _releaseChangeMessageVisibility;
   
   private EntityVersionReleaseDataOption _releaseCommentForReviewerVisibility;
   
   /**
    * Keyed by the parent's entity type. The null initializer is replaced in the constructor, so
    * every instance built through it starts with an empty, mutable map.
    */
   private Map<EntityType, ParentEntityConfig> _parentEntityConfigs = null;

   /**
    * Null until setIcon runs.
    */
   private IconType _icon;
   
   private Range _versionReviewerRange;
   
   /**
    * Ordered list of dynamic attribute configurations; toString reports only its size, not its
    * elements.
    */
   private ImmutableList<DynamicAttributeConfig> _dynamicAttributesConfig;
   
   private boolean _authorChangeableOnRelease;

   private boolean _checkEntityDuplicateName;

   private boolean _entityNamePreset;
   
   /**
    * The archive and entity-status search-filter flags are separate fields, so either can be on
    * without the other.
    */
   private boolean _showArchiveSearchFilter;
   private boolean _showEntityStatusSearchFilter;
   
   private boolean _showSaveButton;
   
   /**
    * Initialised from EntityMemberWorkflow.getDefault() rather than left null, so
    * getEntityMemberWorkflow returns a value even if its setter is never called.
    */
   private EntityMemberWorkflow _entityMemberWorkflow = EntityMemberWorkflow.getDefault();
   
   private WorkstreamMessageImagePresentationType _workstreamMessageImagePresentationType;
   
   /**
    * Statuses grouped under the keys true and false. The empty default means a Guava get under
    * either key yields an empty set, and the getter returns an empty multimap rather than null
    * before any setter call.
    */
   private ImmutableSetMultimap<Boolean, EntityStatusId> _entityStatusByArchiveFlag = ImmutableSetMultimap.of();
   /**
    * Unlike the multimap above, this set has no default and reads null until set.
    */
   private ImmutableSet<FilterType> _hierarchyFilterTypes;
   
   /**
    * Tab order is a list, so the sequence passed to the setter is the sequence returned.
    */
   private ImmutableList<EntityTab> _entityTabOrder;

   private SortType _navigatorSortType;
   
   private boolean _navigatorSearchable;
   
   private boolean _redirectToSurveyOnNewMemberEnabled;
   
   public ClientEntityConfigBean() {
      // Without this map the first addParentEntityConfig or getParentEntityConfig call would throw
      // NullPointerException on the null field.
      _parentEntityConfigs = Maps.newHashMap();
   }

   @Override
   public TeaserType getTeaserLeft() {
      return _teaserLeft;
   }

   public void setTeaserLeft(TeaserType teaserLeft) {
      _teaserLeft = teaserLeft;
   }

   @Override
   public TeaserType getTeaserCenter() {
      return _teaserCenter;
   }

   public void setTeaserCenter(TeaserType teaserCenter) {
      _teaserCenter = teaserCenter;
   }

   @Override
   public TeaserType getTeaserRight() {
      return _teaserRight;
   }

   public void setTeaserRight(TeaserType teaserRight) {
      _teaserRight = teaserRight;
   }

   @Override
   public boolean isDisplayJoinChildPopupOnJoinEntity() {
      return _displayJoinChildPopupOnJoinEntity;
   }

   public void setDisplayJoinChildPopupOnJoinEntity(boolean displayJoinChildPopupOnJoinEntity) {
      _displayJoinChildPopupOnJoinEntity = displayJoinChildPopupOnJoinEntity;
   }

   @Override
   public EntityDurationTimeOption getDurationTimeOption() {
      return _durationTimeOption;
   }
   
   public void setDurationTimeOption(@Nonnull EntityDurationTimeOption durationTimeOption) {
      _durationTimeOption = durationTimeOption;
   }

   @Override
   public boolean isShowDescriptionInSearchBadge() {
      return _showDescriptionInSearchBadge;
   }

   public void setShowDescriptionInSearchBadge(boolean showDescriptionInSearchBadge) {
      _showDescriptionInSearchBadge = showDescriptionInSearchBadge;
   }

   @Override
   public boolean isLogoActivated() {
      return _logoActivated;
   }

   public void setLogoActivated(boolean logoActivated) {
      _logoActivated = logoActivated;
   }

   @Override
   public boolean isIconActivated() {
      return _iconActivated;
   }

   public void setIconActivated(boolean iconActivated) {
      _iconActivated = iconActivated;
   }

   @Override
   public boolean isEntityTypeActivated() {
      return _entityTypeActivated;
   }

   public void setEntityTypeActivated(boolean entityTypeActivated) {
      _entityTypeActivated = entityTypeActivated;
   }

   @Override
   public boolean isClosingDateActivated() {
      return _closingDateActivated;
   }

   public void setClosingDateActivated(boolean closingDateActivated) {
      _closingDateActivated = closingDateActivated;
   }

   @Override
   public boolean isFreetextLocationActivated() {
      return _freetextLocationActivated;
   }

   public void setFreetextLocationActivated(boolean freetextLocationActivated) {
      _freetextLocationActivated = freetextLocationActivated;
   }

   @Override
   public boolean isParentEntityRequired() {
      return _parentEntityRequired;
   }

   public void setParentEntityRequired(boolean parentEntityRequired) {
      _parentEntityRequired = parentEntityRequired;
   }

   @Override
   public boolean isNotifyMemberOnLocationChangeActivated() {
      return _notifyMemberOnLocationChangeActivated;
   }

   public void setNotifyMemberOnLocationChangeActivated(boolean notifyMemberOnLocationChangeActivated) {
      _notifyMemberOnLocationChangeActivated = notifyMemberOnLocationChangeActivated;
   }

   @Override
   public boolean isNotifyMemberOnDurationTimeChangeActivated() {
      return _notifyMemberOnDurationTimeChangeActivated;
   }

   public void setNotifyMemberOnDurationTimeChangeActivated(boolean notifyMemberOnDurationTimeChangeActivated) {
      _notifyMemberOnDurationTimeChangeActivated = notifyMemberOnDurationTimeChangeActivated;
   }

   @Override
   public boolean isShowOptionAggregateWorkstream() {
      return _showOptionAggregateWorkstream;
   }

   public void setShowOptionAggregateWorkstream(boolean showOptionAggregateWorkstream) {
      _showOptionAggregateWorkstream = showOptionAggregateWorkstream;
   }

   @Override
   public boolean isDefaultAggregateWorkstream() {
      return _defaultAggregateWorkstream;
   }

   public void setDefaultAggregateWorkstream(boolean defaultAggregateWorkstream) {
      _defaultAggregateWorkstream = defaultAggregateWorkstream;
   }

   @Override
   public boolean isShowOptionStreamWorkstreamToParents() {
      return _showOptionStreamWorkstreamToParents;
   }

   public void setShowOptionStreamWorkstreamToParents(boolean showOptionStreamWorkstreamToParents) {
      _showOptionStreamWorkstreamToParents = showOptionStreamWorkstreamToParents;
   }

   @Override
   public boolean isDefaultStreamWorkstreamToParents() {
      return _defaultStreamWorkstreamToParents;
   }

   public void setDefaultStreamWorkstreamToParents(boolean defaultStreamWorkstreamToParents) {
      _defaultStreamWorkstreamToParents = defaultStreamWorkstreamToParents;
   }

   @Override
   public boolean isShowNumberOfSubscribers() {
      return _showNumberOfSubscribers;
   }
   
   public void setShowNumberOfSubscribers(boolean showNumberOfSubscribers) {
      _showNumberOfSubscribers = showNumberOfSubscribers;
   }

   @Override
   public ImmutableListMultimap<DBPrivacyType, AuthorityModel> getAvailableRuleAuthNames() {
      return _availableRuleAuthNames;
   }

   public void setAvailableRuleAuthNames(ImmutableListMultimap<DBPrivacyType, AuthorityModel> availableRuleAuthNames) {
      _availableRuleAuthNames = availableRuleAuthNames;
   }

   /**
    * Stores the config under its own getParentEntityType(). A second config for the same type
    * replaces the first, because HashMap.put overwrites the existing entry. The argument is
    * dereferenced at once, so passing null throws NullPointerException. Entries can be added or
    * replaced but this class offers no way to remove one.
    */
   public void addParentEntityConfig(@Nonnull ParentEntityConfig parentEntityConfig) {
      _parentEntityConfigs.put(parentEntityConfig.getParentEntityType(), parentEntityConfig);
   }
   
   @Override
   public ParentEntityConfig getParentEntityConfig(EntityType parentEntityType) {
      return _parentEntityConfigs.get(parentEntityType);
   }

   @Override
   public ImmutableSet<EntityType> getAllowedEntityChildTypes() {
      return _allowedEntityChildTypes;
   }

   public void setAllowedEntityChildTypes(
         ImmutableSet<EntityType> allowedEntityChildTypes) {
      _allowedEntityChildTypes = allowedEntityChildTypes;
   }

   @Override
   public IconType getIcon() {
      return _icon;
   }

   public void setIcon(@Nonnull IconType icon) {
      _icon = icon;
   }
   
   /**
    * Interface accessor for the reviewer flag; isReviewersMandatoryForRelease below reads the same
    * field.
    */
   @Override
   public boolean areReviewersMandatoryForRelease() {
      return _reviewersMandatoryForRelease;
   }

   public void setReviewersMandatoryForRelease(boolean reviewMandatoryForRelease) {
      _reviewersMandatoryForRelease = reviewMandatoryForRelease;
   }

   /**
    * Setter for the flag that useTypeAheadForReviewerSelection below returns; the two are the only
    * code touching that field apart from toString.
    */
   public void setUseTypeAhedForReviewerSelection(boolean useTypeAhead) {
      _useTypeAheadForReviewerSelection = useTypeAhead;
   }
   
   /**
    * Named without an is or get prefix, so unlike the other accessors it does not follow the
    * JavaBeans getter pattern.
    */
   @Override
   public boolean useTypeAheadForReviewerSelection() {
      return _useTypeAheadForReviewerSelection;
   }
   
   @Override
   public boolean isReleaseProcessMandatory() {
      return _releaseProcessMandatory;
   }
   
   public void setReleaseProcessMandatory(boolean releaseProcessMandatory) {
      _releaseProcessMandatory = releaseProcessMandatory;
   }
   
   public void setAuthorChangeableOnRelease(boolean authorChangeableOnRelease) {
      _authorChangeableOnRelease = authorChangeableOnRelease;
   }
   
   @Override
   public boolean isAuthorChangeableOnRelease() {
      return _authorChangeableOnRelease;
   }

   /**
    * Reads the tags flag, which starts false until setTagsEnabled stores true.
    */
   @Override
   public boolean isTagsEnabled() {
      return _tagsEnabled;
   }
   
   public void setTagsEnabled(boolean tagsEnabled) {
      _tagsEnabled = tagsEnabled;
   }
   
   @Override
   public boolean isEnableBrowserSearch() {
      return _enableBrowserSearch;
   }
   
   public void setEnableBrowserSearch(boolean enableBrowserSearch) {
      _enableBrowserSearch = enableBrowserSearch;
   }

   @Override
   public ImmutableList<DynamicAttributeConfig> getDynamicAttributesConfig() {
      return _dynamicAttributesConfig;
   }

   /**
    * Stores the list reference itself; because it is an ImmutableList, the caller that passed it
    * cannot change the bean's contents afterwards.
    */
   public void setDynamicAttributesConfig(@Nonnull ImmutableList<DynamicAttributeConfig> dynamicAttributesConfig) {
      _dynamicAttributesConfig = dynamicAttributesConfig;
   }

   @Override
   public ImmutableSet<EntityType> getSuggestParentsForTypes() {
      return _suggestParentsForTypes;
   }

   public void setSuggestParentsForTypes(ImmutableSet<EntityType> suggestParentsForTypes) {
      _suggestParentsForTypes = suggestParentsForTypes;
   }

   @Override
   public boolean isAddContentButtonEnabled() {
      return _addContentButtonEnabled;
   }
   
   public void setAddContentButtonEnabled(boolean addContentButtonEnabled) {
      _addContentButtonEnabled = addContentButtonEnabled;
   }

   /**
    * Returns null until setReleaseActivationDateVisibility runs; the same holds for the other four
    * release visibility getters below.
    */
   @Override
   public EntityVersionReleaseDataOption getReleaseActivationDateVisibility() {
      return _releaseActivationDateVisibility;
   }

   public void setReleaseActivationDateVisibility(@Nonnull EntityVersionReleaseDataOption releaseActivationDateVisibility) {
      _releaseActivationDateVisibility = releaseActivationDateVisibility;
   }

   @Override
   public EntityVersionReleaseDataOption getReleaseExpirationDateVisibility() {
      return _releaseExpirationDateVisibility;
   }

   public void setReleaseExpirationDateVisibility(@Nonnull EntityVersionReleaseDataOption releaseExpirationDateVisibility) {
      _releaseExpirationDateVisibility = releaseExpirationDateVisibility;
   }

   @Override
   public EntityVersionReleaseDataOption getReleaseVersionTypeVisibility() {
      return _releaseVersionTypeVisibility;
   }

   public void setReleaseVersionTypeVisibility(@Nonnull EntityVersionReleaseDataOption releaseVersionTypeVisibility) {
      _releaseVersionTypeVisibility = releaseVersionTypeVisibility;
   }

   @Override
   public EntityVersionReleaseDataOption getReleaseChangeMessageVisibility() {
      return _releaseChangeMessageVisibility;
   }

   public void setReleaseChangeMessageVisibility(@Nonnull EntityVersionReleaseDataOption releaseChangeMessageVisibility) {
      _releaseChangeMessageVisibility = releaseChangeMessageVisibility;
   }

   @Override
   public EntityVersionReleaseDataOption getReleaseCommentForReviewerVisibility() {
      return _releaseCommentForReviewerVisibility;
   }

   public void setReleaseCommentForReviewerVisibility(@Nonnull EntityVersionReleaseDataOption releaseCommentForReviewerVisibility) {
      _releaseCommentForReviewerVisibility = releaseCommentForReviewerVisibility;
   }

   public boolean isReviewersMandatoryForRelease() {
      return _reviewersMandatoryForRelease;
   }

   @Override
   public ImmutableSet<EntityType> getVisibleParentAssignmentTypes() {
      return _visibleParentAssignmentTypes;
   }

   public void setVisibleParentAssignmentTypes(@Nonnull ImmutableSet<EntityType> visibleParentAssignmentTypes) {
      _visibleParentAssignmentTypes = visibleParentAssignmentTypes;
   }

   @Override
   public boolean isCheckEntityDuplicateName() {
      return _checkEntityDuplicateName;
   }

   public void setCheckEntityDuplicateName(boolean checkEntityDuplicateName) {
      _checkEntityDuplicateName = checkEntityDuplicateName;
   }

   /**
    * Returns the Range as stored, null until its setter runs.
    */
   @Override
   public Range getVersionReviewerRange() {
      return _versionReviewerRange;
   }

   public void setVersionReviewerRange(@Nonnull Range versionReviewerRange) {
      _versionReviewerRange = versionReviewerRange;
   }

   /**
    * Reads the name-preset flag, false until setEntityNamePreset stores true.
    */
   @Override
   public boolean isEntityNamePreset() {
      return _entityNamePreset;
   }

   public void setEntityNamePreset(boolean entityNamePreset) {
      _entityNamePreset = entityNamePreset;
   }

   @Override
   public boolean isShowArchiveSearchFilter() {
      return _showArchiveSearchFilter;
   }
   
   public void setShowArchiveSearchFilter(boolean showArchiveSearchFilter) {
      _showArchiveSearchFilter = showArchiveSearchFilter;
   }

   @Override
   public boolean isShowEntityStatusSearchFilter() {
      return _showEntityStatusSearchFilter;
   }
   
   public void setShowEntityStatusSearchFilter(boolean showEntityStatusSearchFilter) {
      _showEntityStatusSearchFilter = showEntityStatusSearchFilter;
   }
   
   @Override
   public WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType() {
      return _workstreamMessageImagePresentationType;
   }
   
   public void setWorkstreamMessageImagePresentationType(WorkstreamMessageImagePresentationType workstreamMessageImagePresentationType) {
      _workstreamMessageImagePresentationType = workstreamMessageImagePresentationType;
   }

   /**
    * Reads the save-button flag, false until setShowSaveButton stores true.
    */
   @Override
   public boolean isShowSaveButton() {
      return _showSaveButton;
   }
   
   public void setShowSaveButton(boolean showSaveButton) {
      _showSaveButton = showSaveButton;
   }

   @Override
   public EntityMemberWorkflow getEntityMemberWorkflow() {
      return _entityMemberWorkflow;
   }
   
   public void setEntityMemberWorkflow(@Nonnull EntityMemberWorkflow entityMemberWorkflow) {
      _entityMemberWorkflow = entityMemberWorkflow;
   }
   
   /**
    * Overwrites the empty default; storing null here would make getEntityStatusByArchiveFlag
    * return null afterwards.
    */
   public void setEntityStatusByArchiveFlag(ImmutableSetMultimap<Boolean, EntityStatusId> entityStatusByArchiveFlag) {
      _entityStatusByArchiveFlag = entityStatusByArchiveFlag;
   }
   
   /**
    * Returns the empty multimap from the field initializer when no setter has run.
    */
   @Override
   public ImmutableSetMultimap<Boolean, EntityStatusId> getEntityStatusByArchiveFlag() {
      return _entityStatusByArchiveFlag;
   }
   
   /**
    * Stored as given; the field has no default, so the getter returns null until this runs.
    */
   public void setHierarchyFilterTypes(@Nonnull ImmutableSet<FilterType> hierarchyFilterTypes) {
      _hierarchyFilterTypes = hierarchyFilterTypes;
   }
   
   @Override
   public ImmutableSet<FilterType> getHierarchyFilterTypes() {
      return _hierarchyFilterTypes;
   }
   
   /**
    * The list order passed here is the order getEntityTabOrder returns.
    */
   public void setEntityTabOrder(@Nonnull ImmutableList<EntityTab> entityTabOrder) {
      _entityTabOrder = entityTabOrder;
   }
   
   @Override
   public ImmutableList<EntityTab> getEntityTabOrder() {
      return _entityTabOrder;
   }
   
   /**
    * Stored as given; the getter returns null until this runs.
    */
   public void setNavigatorSortType(@Nonnull SortType navigatorSortType) {
      _navigatorSortType = navigatorSortType;
   }
   
   @Override
   public SortType getNavigatorSortType() {
      return _navigatorSortType;
   }
   
   public void setNavigatorSearchable(boolean navigatorSearchable) {
      _navigatorSearchable = navigatorSearchable;
   }
   
   /**
    * Reads the navigator search flag, false until setNavigatorSearchable stores true.
    */
   @Override
   public boolean isNavigatorSearchable() {
      return _navigatorSearchable;
   }
   
   public void setRedirectToSurveyOnNewMemberEnabled(
         boolean redirectToSurveyOnNewMemberEnabled) {
      _redirectToSurveyOnNewMemberEnabled = redirectToSurveyOnNewMemberEnabled;
   }

   /**
    * Reads the survey-redirect flag, false until its setter stores true.
    */
   @Override
   public boolean isRedirectToSurveyOnNewMemberEnabled() {
      return _redirectToSurveyOnNewMemberEnabled;
   }
   
   @Override
   public String toString() {
      // Uses Guava's MoreObjects.toStringHelper, which renders ClientEntityConfigBean{name=value,
      // ...} in the order of the add calls. Four collections print only their size, or null when
      // unset: for example three allowed child types render as allowedEntityChildTypes=3. The rule
      // authorities, hierarchy filter types, tab order and archive-flag statuses are printed in
      // full through their own toString. Some labels differ from the field names, such as
      // entityVersionReviewerRange for the reviewer range and entityStatusByArchivedFlag for the
      // archive-flag statuses.
      return MoreObjects.toStringHelper(this)
                        .add("teaserLeft", _teaserLeft)
                        .add("teaserCenter", _teaserCenter)
                        .add("teaserRight", _teaserRight)
                        .add("displayJoinChildPopupOnJoinEntity", _displayJoinChildPopupOnJoinEntity)
                        .add("durationTimeOption", _durationTimeOption)
                        .add("showDescriptionInSearchBadge", _showDescriptionInSearchBadge)
                        .add("logoActivated", _logoActivated)
                        .add("iconActivated", _iconActivated)
                        .add("entityTypeActivated", _entityTypeActivated)
                        .add("closingDateActivated", _closingDateActivated)
                        .add("freetextLocationActivated", _freetextLocationActivated)
                        .add("parentEntityRequired", _parentEntityRequired)
                        .add("notifyMemberOnLocationChangeActivated", _notifyMemberOnLocationChangeActivated)
                        .add("notifyMemberOnDurationTimeChangeActivated", _notifyMemberOnDurationTimeChangeActivated)
                        .add("subdomainActivated", _subdomainActivated)
                        .add("externalDomainActivated", _externalDomainActivated)
                        .add("showOptionAggregateWorkstream", _showOptionAggregateWorkstream)
                        .add("showOptionStreamWorkstreamToParents", _showOptionStreamWorkstreamToParents)
                        .add("defaultAggregateWorkstream", _defaultAggregateWorkstream)
                        .add("defaultStreamWorkstreamToParents", _defaultStreamWorkstreamToParents)
                        .add("tagsEnabled", _tagsEnabled)
                        .add("availableRuleAuthNames", _availableRuleAuthNames)
                        .add("allowedEntityChildTypes", _allowedEntityChildTypes == null ? null : _allowedEntityChildTypes.size())
                        .add("reviewersMandatoryForRelease", _reviewersMandatoryForRelease)
                        .add("useTypeAheadForReviewerSelection", _useTypeAheadForReviewerSelection)
                        .add("releaseProcessMandatory", _releaseProcessMandatory)
                        .add("authorChangeableOnRelease", _authorChangeableOnRelease)
                        .add("enableBrowserSearch", _enableBrowserSearch)
                        .add("releaseActivationDateVisibility", _releaseActivationDateVisibility)
                        .add("releaseExpirationDateVisibility", _releaseExpirationDateVisibility)
                        .add("releaseVersionTypeVisibility", _releaseVersionTypeVisibility)
                        .add("releaseChangeMessageVisibility", _releaseChangeMessageVisibility)
                        .add("releaseCommentForReviewerVisibility", _releaseCommentForReviewerVisibility)
                        .add("parentEntityConfigs", _parentEntityConfigs == null ? null : _parentEntityConfigs.size())
                        .add("icon", _icon)
                        .add("dynamicAttributesConfig", _dynamicAttributesConfig == null ? null : _dynamicAttributesConfig.size())
                        .add("addContentButtonEnabled", _addContentButtonEnabled)
                        .add("visibleParentAssignmentTypes", _visibleParentAssignmentTypes == null ? null : _visibleParentAssignmentTypes.size())
                        .add("checkEntityDuplicateName", _checkEntityDuplicateName)
                        .add("entityVersionReviewerRange", _versionReviewerRange)
                        .add("showArchiveSearchFilter", _showArchiveSearchFilter)
                        .add("workstreamMessageImagePresentationType", _workstreamMessageImagePresentationType)
                        .add("showSaveButton", _showSaveButton)
                        .add("entityMemberWorkflow", _entityMemberWorkflow)
                        .add("entityStatusByArchivedFlag", _entityStatusByArchiveFlag)
                        .add("hierarchyFilterTypes", _hierarchyFilterTypes)
                        .add("entityTabOrder", _entityTabOrder)
                        .add("navigatorSortType", _navigatorSortType)
                        .add("navigatorSearchable", _navigatorSearchable)
                        .add("redirectToSurveyOnNewMemberEnabled",
                              _redirectToSurveyOnNewMemberEnabled).toString();
   }

   /**
    * Plain accessor for the tenant-subscription flag, which starts false like every primitive flag
    * here.
    */
   @Override
   public boolean isTenantSubscriptionVisible() {
      return _tenantSubscriptionVisible;
   }

   /**
    * Stores the flag read back by isTenantSubscriptionVisible; nothing else in the class depends
    * on it.
    */
   public void setTenantSubscriptionVisible(boolean tenantSubscriptionVisible) {
      _tenantSubscriptionVisible = tenantSubscriptionVisible;
   }
}
