package com.ellebex.toro.client.helpers;

/**
 * Stylesheet class constants
 */
public final class StylesheetClassConstants {

	/**
	 * The class holds only static members; the private constructor and the final modifier keep it
	 * from being instantiated or subclassed.
	 */
	private StylesheetClassConstants() {
	}

	/**
	 * Each accessor returns a fixed CSS class name, either as a literal or from a constant
	 * declared below. CSS class names are case-sensitive, so a value must match the stylesheet
	 * spelling exactly.
	 */
	public static String inlineError()
	{
		return "inline-error";
	}

	/**
	 * Returns the same string as getInline() and INLINE but is a separate literal, so changing one
	 * of them does not change the others.
	 */
	public static String inline()
	{
		return "inline";
	}

	public static String bold()
	{
		return "bold";
	}

	public static String actions() {
		// ACTIONS is declared further down. It is a compile-time constant, so returning it before
		// its declaration still yields its final value.
		return ACTIONS;
	}

	public static String clickable() {
		return CLICKABLE;

	}

	public static String center() {
		return CENTER;
	}

	public static String fieldDescription() {
		return FIELDDESCRIPTION;
	}

	public static String floatLeft() {
		return FLOAT_LEFT;
	}

	public static String floatRight() {
		return FLOAT_RIGHT;
	}

	public static String width100() {
		return WIDTH100;
	}

	public static String infoContainer() {
		return INFOCONTAINER;
	}

	public static String teaser()
	{
		return "teaser";
	}

	/**
	 * Returns the INLINE constant, which has the same value as the literal in inline(). Elements
	 * styled through either accessor share the class only while both values stay equal.
	 */
	public static String getInline() {
		return INLINE;
	}

	public static String inlinePanel() {
		return INLINE_PANEL;
	}

	public static String headingBoxTextColor() {
		return HEADING_BOX_TEXT_COLOR;
	}

	/**
	 * This deprecated method is the only way to reach HEADING_BOX_BACKGROUND_COLOR, because that
	 * field is private. Despite the method name, it returns the heading box background class.
	 */
	@Deprecated
	public static String innerBackgroundColor() {
		return HEADING_BOX_BACKGROUND_COLOR;
	}

	public static String buttonBackgroundColor() {
		return BUTTON_BACKGROUND_COLOR;
	}

	public static String subheadingBoxTextColor() {
		return SUBHEADING_BOX_TEXT_COLOR;
	}

	public static String buttonTextColor() {
		return BUTTON_TEXT_COLOR;
	}

	public static String textColor() {
		return TEXT_COLOR;
	}

	public static String albumHorizontalElement() {
		return ALBUM_HORIZONTAL_ELEMENT;
	}

	public static String albumVerticalElement() {
		return ALBUM_VERTICAL_ELEMENT;
	}

	public static String entitySettingsSeperator() {

		return ENTITY_SETTINGS_SEPERATOR;
	}

	public static String teaserElement() {

		return TEASER_ELEMENT;
	}

	public static String teaserElementName() {

		return TEASER_ELEMENT_NAME;
	}

	public static String badgeImageNew() {

		return BADGE_IMAGE_NEW;
	}

	public static String invitePopup() {

		return INVITE_POPUP;
	}

	public static String memberTeaser() {

		return MEMBER_TEASER;
	}

	public static String oneMember() {

		return ONE_MEMBER;
	}

	public static String componentDragArea() {

		return COMPONENT_DRAG_AREA;
	}

	public static String pagerContent() {
		return "pagerContent";
	}

	public static String pagerTop() {
		return PAGER_TOP;
	}

	public static String pagerBottom() {
		return PAGER_BOTTOM;
	}

	public static String pagerTopActions() {
		return PAGER_TOP_ACTIONS;
	}

	public static String pagerBottomActions() {
		return PAGER_BOTTOM_ACTIONS;
	}

	public static String largeTextBox() {
		return LARGE_TEXT_BOX;
	}

	public static String subheadingBox() {
		return SUBHEADING_BOX;
	}

	public static String value() {
		return "value";
	}

	public static String badgeContainer()
	{
		return "badgeContainer";
	}

	public static String badgeContainerSmall()
	{
		return "badgeContainerSmall";
	}

	public static String description()
	{
		return "description";
	}

	public static String nowrap()
	{
		return "nowrap";
	}

	public static String gray()
	{
		return "gray";
	}

	public static String infobox()
	{
		return "infobox";
	}

	/**
	 * The infobox header and label classes use the short "ib_" prefix, not the full infobox name.
	 */
	public static String infoboxHeader()
	{
		return "ib_header";
	}

	public static String infoboxLabel()
	{
		return "ib_label";
	}

	public static String block()
	{
		return "block";
	}

	/**
	 * Returns the same value as CLEARFIX; the rule on where that class must be applied holds for
	 * this accessor too.
	 */
	public static String clearfix()
	{
		return "clearfix";
	}

	public static String infoContent() {
		return "infoContent";
	}

	public static String container()
	{
		return "jcContainer";
	}

	public static String personSelectDialog()
	{
		return "personSelectDialog";
	}

	/**
	 * Returns the same value as the BADGE_IMAGE constant, but as a separate literal, so both must
	 * be changed together.
	 */
	public static String badgeImage()
	{
		return "badgeImage";
	}

	public static String calendarViewInfoPopupPanel()
	{
		return "calendarViewInfoPopupPanel";
	}

	public static String collapsed()
	{
		return "collapsed";
	}

	/**
	 * Public constants can be used directly or through their accessors. Where both exist, the
	 * accessor simply returns the field.
	 */
	public static final String POPUP_MODAL = "popupModal";
	public static final String ACTIONS = "actions";

	public static final String ACTION_ITEM = "actionsItem";

	/**
	 * class for clickable elements
	 */
	public static final String CLICKABLE = "clickable";

	public static final String FIRST = "first";

	public static final String ONLY = "only";

	public static final String ITEM_INFO = "itemInfo";

	public static final String LAST = "last";

	public static final String NETWORK = "network";
	public static final String SUPERADMIN_PANEL = "superadmin-panel";

	public static final String TAGS = "tags";

	public static final String USERIMAGE = "userimage";

	public static final String WRAPPER = "wrapper";

	/**
	 * basic class for online label on Person badge
	 */
	public static final String ONLINE_LABEL_IN_PERSON_BADGE = "onlineLabelInPersonBadge";

	public static final String DEFAULT = "default";

	public static final String TIMESTAMP_BOX = "timestampBox";
	public static final String TIMEBOX_TIMELIST = "timeBoxTimeList";
	public static final String TIMEPERIOD_BOX = "timePeriodBox";

	public static final String ADMINISTRATE_MEMBERS = "administrateMembers";
	public static final String MEMBER_ROW = "memberRow";

	/**
	 * Has the same value as the literal in badgeImage().
	 */
	public static final String BADGE_IMAGE = "badgeImage";
	/**
	 * basic class for info Container
	 */
	public static final String INFOCONTAINER = "infoContainer";

	/**
	 * Has the same value as the literal in inline().
	 */
	public static final String INLINE = "inline";

	/**
	 * center content
	 */
	public static final String CENTER = "center";

	public static final String FIELDDESCRIPTION = "fielddescription";

	/**
	 * floating div
	 */
	public static final String FLOAT_LEFT = "float-left";
	public static final String FLOAT_RIGHT = "float-right";
	public static final String FLOAT_CLEAR_RIGHT = "float-clear-right";
	public static final String WIDTH100 = "wIDTH100";

	public static final String BADGE_CALENDAR_SHEET = "badgeCalendarSheet";
	public static final String BADGE_FIELDDESCRIPTION = "badgeFielddescription";
	public static final String BADGE_FIELD = "badgeField";

	/**
	 * cursor to clickable elements
	 */
	public static final String CURSOR_POINTER = "cursorPointer";
	public static final String DISABLED = "disabled";
	public static final String INLINE_PANEL = "inlinePanel";

	public static final String PAGER_BUTTON = "pagerButton";
	public static final String PAGER_BUTTON_DISABLED = "pagerButtonDisabled";
	public static final String PAGER_BUTTON_CURRENT_PAGE = "pagerButtonCurrentPage";
	public static final String PAGER_BUTTON_SPACING = "pagerButtonSpacing";

	/**
	 * textarea
	 */
	public static final String LARGE_TEXT_BOX = "largeTextBox";

	/**
	 * These private constants can be reached only through the accessor methods above.
	 * HEADING_BOX_BACKGROUND_COLOR is reachable only through innerBackgroundColor().
	 */
	private static final String HEADING_BOX_TEXT_COLOR = "headingBoxTextColor";
	private static final String BUTTON_BACKGROUND_COLOR = "buttonBackgroundColor";
	private static final String HEADING_BOX_BACKGROUND_COLOR = "headingBoxBackgroundColor";
	private static final String SUBHEADING_BOX_TEXT_COLOR = "subheadingBoxTextColor";
	private static final String BUTTON_TEXT_COLOR = "buttonTextColor";
	private static final String TEXT_COLOR = "textColor";

	private static final String SUBHEADING_BOX = "subheadingBox";

	private static final String PAGER_TOP = "pagerTop";
	private static final String PAGER_BOTTOM = "pagerBottom";

	private static final String PAGER_BOTTOM_ACTIONS = "pagerBottomActions";
	private static final String PAGER_TOP_ACTIONS = "pagerTopActions";

	private static final String ALBUM_HORIZONTAL_ELEMENT = "albumHorizontalElement";
	private static final String ALBUM_VERTICAL_ELEMENT = "albumVerticalElement";
	private static final String ENTITY_SETTINGS_SEPERATOR = "entitySettingsSeperator";
	private static final String TEASER_ELEMENT = "teaserElement";
	private static final String TEASER_ELEMENT_NAME = "teaserElementName";
	private static final String BADGE_IMAGE_NEW = "badgeImageNew";

	private static final String INVITE_POPUP = "invitePopup";
	private static final String MEMBER_TEASER = "memberTeaser";
	private static final String ONE_MEMBER = "oneMember";

	private static final String COMPONENT_DRAG_AREA = "componentDragArea";

	/**
	 * The style class to apply to components in the calendar view.
	 */
	public static final String CALENDAR_COMPONENT_STYLE = "calendarComponentStyle";

	/**
	 * The css class that undoes the effect of the css float attribute without
	 * adding additional elements to the DOM tree. This class must be applied to
	 * a DOM element that contains all floated children.
	 */
	public static final String CLEARFIX = "clearfix";

	/**
	 * The css class that clears floats.
	 */
	public static final String OVERFLOW_HIDDEN = "overflowHidden";

	public static final String USER_GENERATED_HTML = "userGeneratedHTML";
	/**
	 * Style class applied to inlines infos, like "no elements existing".
	 */
	public static final String INLINEINFO = "info";

	/**
	 * Style class applied to errors.
	 */
	public static final String ERROR = "error";

	/**
	 * Style class applied to warnings.
	 */
	public static final String WARNING = "warning";

	/**
	 * Style class applied to success messages.
	 */
	public static final String SUCCESS = "success";

	/**
	 * Style class for survey result answers.
	 */
	public static final String SURVEY_RESULT_ANSWER = "surveyResultAnswer";

	/**
	 * A month view in the calendar view.
	 */
	public static final String MONTH_VIEW = "monthView";

	/**
	 * The grid in the {@link #MONTH_VIEW month view} containing the day cells.
	 */
	public static final String MONTH_VIEW_GRID = "monthViewGrid";

	/**
	 * A weekday label in the {@link #MONTH_VIEW month view}.
	 */
	public static final String MONTH_VIEW_WEEKDAY_LABEL = "monthViewWeekdayLabel";

	/**
	 * A cell in the {@link #MONTH_VIEW_GRID month view grid} which contains a
	 * {@link #MONTH_VIEW_DAY day}. This cell can also be the
	 * {@link #MONTH_VIEW_MULTIDAY_APPOINTMENT_LABEL label} of a multiday
	 * appointment.
	 */
	public static final String MONTH_VIEW_CELL = "monthViewCell";

	/**
	 * A full day in the {@link #MONTH_VIEW_GRID month view grid}.
	 */
	public static final String MONTH_VIEW_DAY = "monthViewDay";

	/**
	 * The header of a day cell in the {@link #MONTH_VIEW_GRID month view grid}.
	 */
	public static final String MONTH_VIEW_DAY_HEADER = "monthViewDayHeader";

	/**
	 * A multiday appointment in the {@link #MONTH_VIEW month view}.
	 */
	public static final String MONTH_VIEW_MULTIDAY_APPOINTMENT = "monthViewMultidayAppointment";

	/**
	 * The label of a {@link #MONTH_VIEW_MULTIDAY_APPOINTMENT multiday
	 * appointment} in the month view.
	 */
	public static final String MONTH_VIEW_MULTIDAY_APPOINTMENT_LABEL = "monthViewMultidayAppointmentLabel";

	/**
	 * The link in the {@link #MONTH_VIEW_DAY_HEADER day header} for a day with
	 * more appointments than shown.
	 */
	public static final String MONTH_VIEW_MORE_APPOINTMENTS_LINK = "monthViewMoreAppointmentsLink";

	/**
	 * The style class for popup panels.
	 */
	public static final String JC_POPUP_PANEL = "jcPopupPanel";

	/**
	 * Class to format search browser popup
	 */
	public static final String BROWSER_SEARCH_NAVIGATION_POPUP = "browser-search-navigation-popup";
}
