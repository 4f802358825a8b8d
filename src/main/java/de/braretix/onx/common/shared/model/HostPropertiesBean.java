/*
 * Holds host-wide settings for clients as a mutable, serializable bean: setters fill the fields
 * one at a time, getters hand back exactly what was last stored, and toString prints a one-line
 * summary. No method validates, copies or derives a value, and no field depends on another.
 * Booleans start false and ints start 0. Three reference fields start with a non-null default, and
 * every other reference stays null until its setter runs, so whoever builds an instance must call
 * the setters before readers rely on the @Nonnull getters. Nothing is synchronized, so filling an
 * instance on one thread and reading it on another needs ordering from outside.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.person.shared.model.ProductHintsOption;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.LearnToRankToggleValue;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterListModel;
import de.braretix.onx.searchnew.shared.model.TranslatedProfileAttributeFacet;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;
import de.braretix.onx.workstream.shared.model.WorkstreamReadConfig;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@SuppressWarnings("all")
public class HostPropertiesBean implements Serializable {
  /**
   * Bump this when a field change makes older serialized instances unreadable, so they fail with
   * InvalidClassException instead of being misread.
   */
  private static final long serialVersionUID = 3L;

  /**
   * No field is transient, so every one of them is written when the bean is serialized, including
   * the model objects and Guava collections. A value whose type is not Serializable makes writing
   * fail with NotSerializableException.
   */
  private String _domain;

  private String _protocol;

  private boolean _testingSystem;

  /**
   * Boxed, so null means the value was never set. Callers that unbox it throw NullPointerException
   * in that case. The int fields below read 0 when unset instead.
   */
  private Long _maxImageSize;

  /**
   * Reads 0 until set, and nothing here puts a lower or upper bound on it.
   */
  private int _maxImageDimensions;

  /**
   * May be null when no year bound is configured. The min and max years are not checked against
   * each other here.
   */
  private Integer _systemMaxDateYear;

  private Integer _systemMinDateYear;

  /**
   * "Ordered" relies on ImmutableSet iterating in insertion order, so build it in the order the
   * filters should appear.
   */
  private ImmutableSet<FilterType> _orderedFilterTypes;

  private boolean _collapseToRestrictingFilters;

  private boolean _alwaysShowSearchContextFilter;

  private boolean _additionalTermsAcceptanceRequired;

  private boolean _termsAcceptanceRequired;

  private boolean _activationViaOptInEnabled;

  private String _googleAnalyticsAccount;

  private String _socialAppStartToken;

  private int _maxDirectMessageLength;

  private boolean _searchContextShown;

  /**
   * The seven footer flags from here down start false and are set one by one. Setting one has no
   * effect on the others.
   */
  private boolean _showFooterPageArticleOfAssociationInSameWindow;

  private boolean _showFooterPageAboutInSameWindow;

  private boolean _showFooterPagePressInSameWindow;

  private boolean _showFooterPageImprintInSameWindow;

  private boolean _showFooterPageHelpInSameWindow;

  private boolean _showFooterPageDataProtectionInSameWindow;

  private boolean _showFooterPageTermsInSameWindow;

  private boolean _isPasswordResetEnabled;

  private boolean _newAccountSettingsEnabled;

  /**
   * A list, so it keeps order and duplicates. The hidden fields below are a set and drop
   * duplicates.
   */
  private ImmutableList<String> _modificationRestrictedPersonFields;

  private ImmutableSet<String> _hiddenPersonFields;

  private boolean _ordinaryUsersMayInviteMembers;

  private boolean _ordinaryUsersMayRecommendToMembers;

  private PersonRolesClientTranslation _personRolesTranslation;

  private ImmutableList<String> _visibleRoleNames;

  private String _favIconUrl;

  /**
   * The order comes from ImmutableSet keeping insertion order. Entity types missing here are
   * treated as inactive by whoever reads this set.
   */
  private ImmutableSet<EntityType> _activeOrderedEntityTypes;

  /**
   * Keyed by entity type. getClientEntityConfig(EntityType) reads one entry, while the no-argument
   * getter returns the whole map. Nothing keeps these keys in step with the active entity types
   * set above.
   */
  private ImmutableMap<EntityType, ClientEntityConfigBean> _clientEntityConfig;

  private boolean _showBirthdaysOnStartPage;

  private WorkstreamMessageImagePresentationType _workstreamMessageImagePresentationType;

  private ImmutableSet<WorkstreamFilterId> _allWorkstreamFilters;

  private Long _workstreamMessageDisplayedLength;

  /**
   * Unlike the two boxed Long lengths around it, this is an int, so it reads 0 when never set
   * rather than null.
   */
  private int _commentsDisplayedLength;

  private Long _notificationMessageDisplayedLength;

  private boolean _copyAddressIconActivated;

  private boolean _useExternalSearchProvider;

  private SearchTextBoxFilterListModel _searchTextBoxFilters;

  private WorkstreamReadConfig _workstreamReadConfig = WorkstreamReadConfig.DISABLED;

  private boolean _tagsForDocumentsEnabled;

  private boolean _printPdfVisible;

  /**
   * Kept apart from the icon flag below. Nothing here requires a type to be set when that flag is
   * true.
   */
  private EntityType _headerCalendarEntityType;

  private boolean _headerCalendarIconEnabled;

  private boolean _showIcons;

  private EntityId _defaultEntityId;

  private ProductHintsOption _showProductHints;

  /**
   * The default lets getEditorToolbar return a non-null String before setEditorToolbar is called.
   */
  private String _editorToolbar = "";

  /**
   * Starts as an empty list so the getter is non-null and callers can iterate without a null
   * check.
   */
  private ImmutableList<TranslatedProfileAttributeFacet> _profileAttributeFacets = ImmutableList.of();

  /**
   * Unlike the other collections, toString prints this map's full contents rather than its size.
   */
  private ImmutableMap<String,String> _profileBadgeFieldTranslation;

  private boolean _showPinnedWorkstreamOnStartpage;

  private LearnToRankToggleValue _learnToRankEnabled;

  public String getDomain() {
    return _domain;
  }

  public void setDomain(String domain) {
    this._domain = domain;
  }

  public boolean isTestingSystem() {
    return _testingSystem;
  }

  public void setTestingSystem(boolean testingSystem) {
    this._testingSystem = testingSystem;
  }

  public Long getMaxImageSize() {
    return _maxImageSize;
  }

  public void setMaxImageSize(Long maxImageSize) {
    this._maxImageSize = maxImageSize;
  }

  /**
   * Returns the boxed value. Unboxing it to an int throws NullPointerException when no maximum
   * year is configured.
   */
  public Integer getSystemMaxDateYear() {
    return _systemMaxDateYear;
  }

  public void setSystemMaxDateYear(Integer systemMaxDateYear) {
    _systemMaxDateYear = systemMaxDateYear;
  }

  public Integer getSystemMinDateYear() {
    return _systemMinDateYear;
  }

  public void setSystemMinDateYear(Integer systemMinDateYear) {
    _systemMinDateYear = systemMinDateYear;
  }

  @Nonnull
  public ImmutableSet<FilterType> getOrderedFilterTypes() {
    return _orderedFilterTypes;
  }

  /**
   * Stores the given set by reference. Its iteration order is the order that readers of
   * getOrderedFilterTypes see.
   */
  public void setOrderedFilterTypes(ImmutableSet<FilterType> orderedFilterTypes) {
    _orderedFilterTypes = orderedFilterTypes;
  }

  public boolean isCollapseToRestrictingFilters() {
    return _collapseToRestrictingFilters;
  }

  public void setCollapseToRestrictingFilters(boolean collapseToRestrictingFilters) {
    _collapseToRestrictingFilters = collapseToRestrictingFilters;
  }

  public boolean isAdditionalTermsAcceptanceRequired() {
    return _additionalTermsAcceptanceRequired;
  }

  public void setAdditionalTermsAcceptanceRequired(boolean additionalTermsAcceptanceRequired) {
    _additionalTermsAcceptanceRequired = additionalTermsAcceptanceRequired;
  }

  public boolean isActivationViaOptInEnabled() {
    return _activationViaOptInEnabled;
  }

  public void setActivationViaOptInEnabled(boolean activationViaOptInEnabled) {
    _activationViaOptInEnabled = activationViaOptInEnabled;
  }

  public String getGoogleAnalyticsAccount() {
    return _googleAnalyticsAccount;
  }

  public void setGoogleAnalyticsAccount(String googleAnalyticsAccount) {
    _googleAnalyticsAccount = googleAnalyticsAccount;
  }

  /**
   * Null is an expected result, so check it before use.
   */
  @CheckForNull
  public String getSocialAppStartToken() {
    return _socialAppStartToken;
  }

  public void setSocialAppStartToken(@Nullable String socialAppStartToken) {
    _socialAppStartToken = socialAppStartToken;
  }

  public int getMaxImageDimensions() {
    return _maxImageDimensions;
  }

  public void setMaxImageDimensions(int maxImageDimensions) {
    _maxImageDimensions = maxImageDimensions;
  }

  /**
   * Stores any int, including zero or negative values. No limit is checked here.
   */
  public void setMaxDirectMessageLength(int length) {
    this._maxDirectMessageLength = length;
  }

  public int getMaxDirectMessageLength() {
    return this._maxDirectMessageLength;
  }

  /**
   * Kept separate from isAlwaysShowSearchContextFilter, and each of the two flags is set on its
   * own.
   */
  public boolean isSearchContextShown() {
    return _searchContextShown;
  }

  public void setSearchContextShown(boolean searchContextShown) {
    _searchContextShown = searchContextShown;
  }

  public boolean isShowFooterPageArticleOfAssociationInSameWindow() {
    return _showFooterPageArticleOfAssociationInSameWindow;
  }

  public void setShowFooterPageArticleOfAssociationInSameWindow(boolean val) {
    _showFooterPageArticleOfAssociationInSameWindow = val;
  }

  public boolean isShowFooterPageAboutInSameWindow() {
    return _showFooterPageAboutInSameWindow;
  }

  public void setShowFooterPageAboutInSameWindow(boolean val) {
    _showFooterPageAboutInSameWindow = val;
  }

  public boolean isShowFooterPagePressInSameWindow() {
    return _showFooterPagePressInSameWindow;
  }

  public void setShowFooterPagePressInSameWindow(boolean showFooterPagePressInSameWindow) {
    _showFooterPagePressInSameWindow = showFooterPagePressInSameWindow;
  }

  public boolean isShowFooterPageImprintInSameWindow() {
    return _showFooterPageImprintInSameWindow;
  }

  public void setShowFooterPageImprintInSameWindow(boolean showFooterPageImprintInSameWindow) {
    _showFooterPageImprintInSameWindow = showFooterPageImprintInSameWindow;
  }

  public boolean isShowFooterPageHelpInSameWindow() {
    return _showFooterPageHelpInSameWindow;
  }

  public void setShowFooterPageHelpInSameWindow(boolean showFooterPageHelpInSameWindow) {
    _showFooterPageHelpInSameWindow = showFooterPageHelpInSameWindow;
  }

  public boolean isShowFooterPageDataProtectionInSameWindow() {
    return _showFooterPageDataProtectionInSameWindow;
  }

  public void setShowFooterPageDataProtectionInSameWindow(boolean showFooterPageDataProtectionInSameWindow) {
    _showFooterPageDataProtectionInSameWindow = showFooterPageDataProtectionInSameWindow;
  }

  public boolean isShowFooterPageTermsInSameWindow() {
    return _showFooterPageTermsInSameWindow;
  }

  public void setShowFooterPageTermsInSameWindow(boolean showFooterPageTermsInSameWindow) {
    _showFooterPageTermsInSameWindow = showFooterPageTermsInSameWindow;
  }

  /**
   * Stored separately from the domain. Nothing here joins them into an address or checks the
   * value.
   */
  public String getProtocol() {
    return _protocol;
  }

  public void setProtocol(String protocol) {
    _protocol = protocol;
  }

  /**
   * Independent of isAdditionalTermsAcceptanceRequired, so either flag can be true without the
   * other.
   */
  public boolean isTermsAcceptanceRequired() {
    return _termsAcceptanceRequired;
  }

  public void setTermsAcceptanceRequired(boolean termsAcceptanceRequired) {
    this._termsAcceptanceRequired = termsAcceptanceRequired;
  }

  /**
   * The bean property is named "passwordResetEnabled", but toString labels it
   * "isPasswordResetEnabled".
   */
  public boolean isPasswordResetEnabled() {
    return this._isPasswordResetEnabled;
  }

  public void setPasswordResetEnabled(boolean isPasswordResetEnabled) {
    this._isPasswordResetEnabled = isPasswordResetEnabled;
  }

  public boolean isNewAccountSettingsEnabled() {
    return _newAccountSettingsEnabled;
  }

  public void setNewAccountSettingsEnabled(boolean newAccountSettingsEnabled) {
    _newAccountSettingsEnabled = newAccountSettingsEnabled;
  }

  public ImmutableList<String> getModificationRestrictedPersonFields() {
    return _modificationRestrictedPersonFields;
  }

  /**
   * Kept by reference. Because ImmutableList cannot change afterward, the caller's list and this
   * field stay identical.
   */
  public void setModificationRestrictedPersonFields(ImmutableList<String> modificationRestrictedPersonFields) {
    this._modificationRestrictedPersonFields = modificationRestrictedPersonFields;
  }

  /**
   * Null until set. In that case toString shows hiddenPersonFields=null rather than a size.
   */
  public ImmutableSet<String> getHiddenPersonFields() {
    return _hiddenPersonFields;
  }

  public void setHiddenPersonFields(ImmutableSet<String> hiddenPersonFields) {
    this._hiddenPersonFields = hiddenPersonFields;
  }

  /**
   * Stored apart from the recommend flag further down, so inviting and recommending are allowed
   * separately.
   */
  public boolean isOrdinaryUsersMayInviteMembers() {
    return _ordinaryUsersMayInviteMembers;
  }

  public void setOrdinaryUsersMayInviteMembers(boolean ordinaryUsersMayInviteMembers) {
    this._ordinaryUsersMayInviteMembers = ordinaryUsersMayInviteMembers;
  }

  public PersonRolesClientTranslation getPersonRolesTranslation() {
    return _personRolesTranslation;
  }

  public void setPersonRolesTranslation(PersonRolesClientTranslation personRolesTranslation) {
    _personRolesTranslation = personRolesTranslation;
  }

  /**
   * toString shows only how many names this list holds. For example, a list of two roles prints
   * visibleRoleNames=2.
   */
  public ImmutableList<String> getVisibleRoleNames() {
    return _visibleRoleNames;
  }

  public void setVisibleRoleNames(ImmutableList<String> visibleRoleNames) {
    _visibleRoleNames = visibleRoleNames;
  }

  public String getFavIconUrl() {
    return _favIconUrl;
  }

  /**
   * Stored as given, with no parsing or check that it forms a valid address.
   */
  public void setFavIconUrl(String favIconUrl) {
    _favIconUrl = favIconUrl;
  }

  /**
   * Returns null until setActiveOrderedEntityTypes runs. After that, iteration follows the
   * insertion order of the set that was passed in.
   */
  public ImmutableSet<EntityType> getActiveOrderedEntityTypes() {
    return _activeOrderedEntityTypes;
  }

  public void setActiveOrderedEntityTypes(ImmutableSet<EntityType> activeOrderedEntityTypes) {
    this._activeOrderedEntityTypes = activeOrderedEntityTypes;
  }

  /**
   * Replaces the whole map. There is no per-type put, so changing one entity type's config means
   * building and setting a new map.
   */
  public void setClientEntityConfig(ImmutableMap<EntityType, ClientEntityConfigBean> clientEntityConfig) {
    this._clientEntityConfig = clientEntityConfig;
  }

  public ImmutableMap<EntityType, ClientEntityConfigBean> getClientEntityConfig() {
    return this._clientEntityConfig;
  }

  /**
   * The map stores ClientEntityConfigBean values, which must therefore be a ClientEntityConfig
   * subtype for this to compile. Returns null for an entity type with no entry. The map must be
   * set first, or this throws NullPointerException.
   */
  @CheckForNull
  public ClientEntityConfig getClientEntityConfig(EntityType entityType) {
    return _clientEntityConfig.get(entityType);
  }

  public boolean isShowBirthdaysOnStartPage() {
    return this._showBirthdaysOnStartPage;
  }

  public void setShowBirthdaysOnStartPage(boolean showBirthdaysOnStartPage) {
    this._showBirthdaysOnStartPage = showBirthdaysOnStartPage;
  }

  public void setWorkstreamMessageDisplayedLength(Long workstreamMessageDisplayedLength) {
    this._workstreamMessageDisplayedLength = workstreamMessageDisplayedLength;
  }

  /**
   * Declared non-null, but the field starts null and has no default, so the setter must run before
   * this is read. The same applies to the notification length below.
   */
  @Nonnull
  public Long getWorkstreamMessageDisplayedLength() {
    // Callers reading this as a long unbox it, which throws if it was never set.
    return this._workstreamMessageDisplayedLength;
  }

  /**
   * Any int is accepted, and zero is also what an unset value reads as.
   */
  public void setCommentsDisplayedLength(int commentsDisplayedLength) {
    this._commentsDisplayedLength = commentsDisplayedLength;
  }

  public int getCommentsDisplayedLength() {
    return this._commentsDisplayedLength;
  }

  public void setNotificationMessageDisplayedLength(Long notificationMessageDisplayedLength) {
    this._notificationMessageDisplayedLength = notificationMessageDisplayedLength;
  }

  @Nonnull
  public Long getNotificationMessageDisplayedLength() {
    return this._notificationMessageDisplayedLength;
  }

  public boolean isCopyAddressIconActivated() {
    return this._copyAddressIconActivated;
  }

  public void setCopyAddressIconActivated(boolean activated) {
    this._copyAddressIconActivated = activated;
  }

  public boolean isUseExternalSearchProvider() {
    return _useExternalSearchProvider;
  }

  public void setUseExternalSearchProvider(boolean useExternalSearchProvider) {
    _useExternalSearchProvider = useExternalSearchProvider;
  }

  /**
   * Non-null only after setAllWorkstreamFilters has run. A fresh bean returns null here.
   */
  @Nonnull
  public ImmutableSet<WorkstreamFilterId> getAllWorkstreamFilters() {
    return _allWorkstreamFilters;
  }

  public void setAllWorkstreamFilters(ImmutableSet<WorkstreamFilterId> filters) {
    _allWorkstreamFilters = filters;
  }

  @Nonnull
  public WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType() {
    return _workstreamMessageImagePresentationType;
  }

  public void setWorkstreamMessageImagePresentationType(WorkstreamMessageImagePresentationType workstreamMessageImagePresentationType) {
    _workstreamMessageImagePresentationType = workstreamMessageImagePresentationType;
  }

  /**
   * Independent of the invite flag, so each permission is granted separately.
   */
  public void setOrdinaryUsersMayRecommendToMembers(boolean ordinaryUsersMayRecommendToMembers) {
    this._ordinaryUsersMayRecommendToMembers = ordinaryUsersMayRecommendToMembers;
  }

  public boolean isOrdinaryUsersMayRecommendToMembers() {
    return this._ordinaryUsersMayRecommendToMembers;
  }

  @Nonnull
  public SearchTextBoxFilterListModel getSearchTextBoxFilters() {
    return this._searchTextBoxFilters;
  }

  public void setSearchTextBoxFilters(SearchTextBoxFilterListModel searchTextBoxFilters) {
    this._searchTextBoxFilters = searchTextBoxFilters;
  }

  @Nonnull
  public WorkstreamReadConfig getWorkstreamReadConfig() {
    return _workstreamReadConfig;
  }

  /**
   * Storing null here removes the DISABLED default, and getWorkstreamReadConfig then returns null.
   */
  public void setWorkstreamReadConfig(WorkstreamReadConfig workstreamReadConfig) {
    _workstreamReadConfig = workstreamReadConfig;
  }

  public boolean isTagsForDocumentsEnabled() {
    return _tagsForDocumentsEnabled;
  }

  public void setTagsForDocumentsEnabled(boolean enabled) {
    _tagsForDocumentsEnabled = enabled;
  }

  public boolean isPrintPdfVisible() {
    return _printPdfVisible;
  }

  public void setPrintPdfVisible(boolean printPdfVisible) {
    _printPdfVisible = printPdfVisible;
  }

  public boolean isAlwaysShowSearchContextFilter() {
    return this._alwaysShowSearchContextFilter;
  }

  public void setAlwaysShowSearchContextFilter(boolean alwaysShowSearchContextFilter) {
    this._alwaysShowSearchContextFilter = alwaysShowSearchContextFilter;
  }

  public boolean isHeaderCalendarIconEnabled() {
    return _headerCalendarIconEnabled;
  }

  public void setHeaderCalendarIconEnabled(boolean headerCalendarIconEnabled) {
    _headerCalendarIconEnabled = headerCalendarIconEnabled;
  }

  /**
   * Non-null only once setHeaderCalendarEntityType has run. Whether the icon is enabled has no
   * bearing on this value.
   */
  @Nonnull
  public EntityType getHeaderCalendarEntityType() {
    return _headerCalendarEntityType;
  }

  public void setHeaderCalendarEntityType(EntityType headerCalendarEntityType) {
    _headerCalendarEntityType = headerCalendarEntityType;
  }

  @CheckForNull
  public EntityId getDefaultEntityId() {
    return _defaultEntityId;
  }

  /**
   * Null is accepted and clears any default entity that was set earlier.
   */
  public void setDefaultEntityId(@Nullable EntityId defaultEntityId) {
    _defaultEntityId = defaultEntityId;
  }

  public boolean isShowIcons() {
    return _showIcons;
  }

  public void setShowIcons(boolean showIcons) {
    _showIcons = showIcons;
  }

  /**
   * toString labels this value productHintsEnabled, not showProductHints, so search for that name
   * in log output.
   */
  @Nonnull
  public ProductHintsOption getShowProductHints() {
    return _showProductHints;
  }

  public void setShowProductHints(ProductHintsOption showProductHints) {
    _showProductHints = showProductHints;
  }

  public void setProfileAttributeFacets(ImmutableList<TranslatedProfileAttributeFacet> profileAttributeFacets) {
    _profileAttributeFacets = profileAttributeFacets;
  }
  
  @Nonnull
  public ImmutableList<TranslatedProfileAttributeFacet> getProfileAttributeFacets() {
    return _profileAttributeFacets;
  }

  @Nonnull
  public String getEditorToolbar() {
    return this._editorToolbar;
  }

  public void setEditorToolbar(String editorToolbar) {
    this._editorToolbar = editorToolbar;
  }

  public void setProfileBadgeFieldTranslation(ImmutableMap<String,String> badgeFieldTranslations) {
    this._profileBadgeFieldTranslation = badgeFieldTranslations;
  }
  
  /**
   * Has no default, so this returns null until setProfileBadgeFieldTranslation has run.
   */
  @Nonnull
  public ImmutableMap<String,String> getProfileBadgeFieldTranslation() {
    return this._profileBadgeFieldTranslation;
  }

  public boolean isShowPinnedWorkstreamOnStartpage() {
    return _showPinnedWorkstreamOnStartpage;
  }

  public void setShowPinnedWorkstreamOnStartpage(boolean showPinnedWorkstreamOnStartpage) {
    this._showPinnedWorkstreamOnStartpage = showPinnedWorkstreamOnStartpage;
  }

  @Nonnull
  public LearnToRankToggleValue getLearnToRankEnabled() {
    return _learnToRankEnabled;
  }

  public void setLearnToRankEnabled(LearnToRankToggleValue learnToRankEnabled) {
    this._learnToRankEnabled = learnToRankEnabled;
  }

  @Override
  public String toString() {
    // Builds one line in declaration order, such as HostPropertiesBean{domain=..., protocol=...,
    // ...}. Most collections appear only as their size to keep the line short: a set of three
    // filter types prints orderedFilterTypes=3, and an unset one prints orderedFilterTypes=null.
    // Scalars, enums and the other model objects print through their own toString. A newly added
    // field appears here only if a matching add call is written.
    return MoreObjects.toStringHelper(this)
      .add("domain", _domain)
      .add("protocol", _protocol)
      .add("testingSystem", _testingSystem)
      .add("maxImageSize", _maxImageSize)
      .add("maxImageDimensions", _maxImageDimensions)
      .add("systemMaxDateYear", _systemMaxDateYear)
      .add("systemMinDateYear", _systemMinDateYear)
      .add("orderedFilterTypes", _orderedFilterTypes == null ? null : _orderedFilterTypes.size())
      .add("collapseToRestrictingFilters", _collapseToRestrictingFilters)
      .add("alwaysShowSearchContextFilter", _alwaysShowSearchContextFilter)
      .add("additionalTermsAcceptanceRequired", _additionalTermsAcceptanceRequired)
      .add("termsAcceptanceRequired", _termsAcceptanceRequired)
      .add("activationViaOptInEnabled", _activationViaOptInEnabled)
      .add("googleAnalyticsAccount", _googleAnalyticsAccount)
      .add("socialAppStartToken", _socialAppStartToken)
      .add("maxDirectMessageLength", _maxDirectMessageLength)
      .add("searchContextShown", _searchContextShown)
      .add("showFooterPageArticleOfAssociationInSameWindow", _showFooterPageArticleOfAssociationInSameWindow)
      .add("showFooterPageAboutInSameWindow", _showFooterPageAboutInSameWindow)
      .add("showFooterPagePressInSameWindow", _showFooterPagePressInSameWindow)
      .add("showFooterPageImprintInSameWindow", _showFooterPageImprintInSameWindow)
      .add("showFooterPageHelpInSameWindow", _showFooterPageHelpInSameWindow)
      .add("showFooterPageDataProtectionInSameWindow", _showFooterPageDataProtectionInSameWindow)
      .add("showFooterPageTermsInSameWindow", _showFooterPageTermsInSameWindow)
      .add("isPasswordResetEnabled", _isPasswordResetEnabled)
      .add("newAccountSettingsEnabled", _newAccountSettingsEnabled)
      .add("modificationRestrictedPersonFields", _modificationRestrictedPersonFields == null ? null :  _modificationRestrictedPersonFields.size())
      .add("hiddenPersonFields", _hiddenPersonFields == null ? null :  _hiddenPersonFields.size())
      .add("ordinaryUsersMayInviteMembers", _ordinaryUsersMayInviteMembers)
      .add("ordinaryUsersMayRecommendToMembers", _ordinaryUsersMayRecommendToMembers)
      .add("personRolesTranslation", _personRolesTranslation)
      .add("visibleRoleNames", _visibleRoleNames == null ? null :  _visibleRoleNames.size())
      .add("favIconUrl", _favIconUrl)
      .add("activeOrderedEntityTypes", _activeOrderedEntityTypes == null ? null :  _activeOrderedEntityTypes.size())
      .add("clientEntityConfig", _clientEntityConfig == null ? null :  _clientEntityConfig.size())
      .add("showBirthdaysOnStartPage", _showBirthdaysOnStartPage)
      .add("workstreamMessageImagePresentationType", _workstreamMessageImagePresentationType)
      .add("allWorkstreamFilters", _allWorkstreamFilters == null ? null :  _allWorkstreamFilters.size())
      .add("workstreamMessageDisplayedLength", _workstreamMessageDisplayedLength)
      .add("commentsDisplayedLength", _commentsDisplayedLength)
      .add("notificationMessageDisplayedLength", _notificationMessageDisplayedLength)
      .add("copyAddressIconActivated", _copyAddressIconActivated)
      .add("useExternalSearchProvider", _useExternalSearchProvider)
      .add("searchTextBoxFilters", _searchTextBoxFilters)
      .add("workstreamReadConfig", _workstreamReadConfig)
      .add("tagsForDocumentsEnabled", _tagsForDocumentsEnabled)
      .add("printPdfVisible", _printPdfVisible)
      .add("headerCalendarEntityType", _headerCalendarEntityType)
      .add("headerCalendarIconEnabled", _headerCalendarIconEnabled)
      .add("showIcons", _showIcons)
      .add("productHintsEnabled", _showProductHints)
      .add("profileAttributeFacets", _profileAttributeFacets == null ? null :  _profileAttributeFacets.size())
      .add("profileBadgeFieldTranslation", _profileBadgeFieldTranslation)
      .add("showPinnedWorkstreamOnStartpage", _showPinnedWorkstreamOnStartpage)
      .add("learnToRankEnabled", _learnToRankEnabled)
      .toString();
  }
}
