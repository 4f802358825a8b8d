/*
 * Turns export data for platform members, tenant members, entity members and entities into a
 * semicolon-separated CSV string. The public methods check authorization where they do so, then
 * fetch rows as maps keyed by column name. getCSV translates the column keys into header labels,
 * turns each map into an array in column order, and renders every cell through the type-keyed
 * converters registered in the constructor. The member exports take their columns from the
 * settings and their header labels from i18n translations. The entity export finds its columns by
 * reflecting over annotated getters of EntityExportData and keys them by their order number.
 */
package de.braretix.onx.export.csv.server.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Ordering;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.export.shared.annotation.CSVExportField;
import de.braretix.onx.common.export.shared.annotation.CSVExportId;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.business.csvexport.EntityDataExportService;
import de.braretix.onx.container.business.csvexport.ProfileDataExportService;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.server.model.export.EntityExportData;
import de.braretix.onx.export.csv.server.CSVExportService;
import de.braretix.onx.export.csv.server.i18n.CsvExportConstants;
import de.braretix.onx.person.business.attributes.errors.ConfigErrorException;
import de.braretix.onx.person.business.attributes.i18n.Language;
import de.braretix.onx.person.business.attributes.i18n.Translation;
import de.braretix.onx.person.business.attributes.i18n.Translations;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * implementation of {@link CSVExportService} which allows creating
 * CSV exports.
 */
@Service
@ParametersAreNonnullByDefault
public class CSVExportServiceImpl
		implements
			CSVExportService
{
	private static final Logger LOGGER = LoggerFactory.getLogger( CSVExportServiceImpl.class );

	/**
	 * Joins the header line and the data rows with newlines. Null parts are dropped rather than
	 * printed.
	 */
	private static final Joiner ROW_JOINER = Joiner.on("\n").skipNulls();
	/**
	 * Joins cells with semicolons and writes a null cell as an empty field, so the column count
	 * stays fixed.
	 */
	private static final Joiner COLUMN_JOINER = Joiner.on(";").useForNull( "" );

	/**
	 * Base for the per-type cell renderers. The handled class is the key under which the converter
	 * is stored in _converters.
	 */
	private static abstract class ValueConverter<T> {

		private final Class<? extends T> _handleClass;

		public ValueConverter( @Nonnull Class<? extends T> handleClass ) {
			_handleClass = handleClass;
		}

		@Nonnull
		public Class<? extends T> getHandleClass() {
			return _handleClass;
		}

		/**
		 * The cast is unchecked. It is sound only because ExportColumnHandler picks a converter by
		 * the value's exact runtime class, which matches the handled class.
		 */
		@Nonnull
		public String convert( @Nullable Object value ) {

			@SuppressWarnings( "unchecked" )
			T tValue = (T) value;

			return convertValue( tValue );

		}

		@Nonnull
		protected abstract String convertValue( @Nullable T value );

	}

	/**
	 * Renders text cells. Each non-empty value is escaped and wrapped in the configured start and
	 * end characters. In this service both are a double quote.
	 */
	private static final class StringConverter
			extends
				ValueConverter<String>
	{

		private final String _stringStartCharacter;
		private final String _stringEndCharacter;

		@ParametersAreNonnullByDefault
		public StringConverter( String startChar, String endChar ) {
			super( String.class );
			_stringStartCharacter = startChar;
			_stringEndCharacter = endChar;
		}

		@Override
		protected String convertValue( String value ) {

			// Null and empty strings become an empty field without quotes. Missing cells are
			// filled with "" by ExportDataColumnMapper, so they end up here too.
			if ( Strings.isNullOrEmpty( value ) ) {
				return "";
			}

			// Embedded quotes are doubled, newlines become spaces and carriage returns are
			// removed, which keeps each record on one line. For example, say "hi" becomes say
			// ""hi"" before wrapping.
			String escaped = value.replaceAll( "\"", "\"\"" ).replaceAll( "\n", " " ).replaceAll( "\r", "" );

			// Runs after escaping, so the check sees the final first character. For example,
			// "\r=1" loses its carriage return and becomes "=1", which then gets the apostrophe
			// prefix and is written as "'=1".
			if ( startsWithFormulaCharacter( escaped ) ) {
				escaped = "'" + escaped;
			}

			return _stringStartCharacter
					+ escaped
					+ _stringEndCharacter;

		}

		private static boolean startsWithFormulaCharacter( String value ) {
			return !value.isEmpty() && "=+-@\t".indexOf( value.charAt( 0 ) ) >= 0;
		}

	}

	/**
	 * Formats dates as "yyyy-MM-dd HH:mm" using the JVM's default time zone and locale, because
	 * the SimpleDateFormat is built without explicit ones.
	 */
	public static final class DateConverter
			extends
				ValueConverter<Date>
	{

		private final SimpleDateFormat _formatter;

		@ParametersAreNonnullByDefault
		public DateConverter( String format ) {
			super( Date.class );
			_formatter = new SimpleDateFormat( format );
		}

		/**
		 * The method is synchronized because SimpleDateFormat keeps mutable state and one
		 * converter instance is shared by every export this singleton service runs.
		 */
		@Override
		protected synchronized String convertValue( Date value ) {

			if ( value == null ) {
				return "";
			}

			return _formatter.format( value );

		}

	}

	/**
	 * Writes an id cell as its numeric long value. The converter is registered under the exact id
	 * class given, here EntityId.
	 */
	private static final class IdConverter
			extends
				ValueConverter<LongId>
	{

		@ParametersAreNonnullByDefault
		public IdConverter( Class<? extends LongId> cls ) {
			super( cls );
		}

		@Override
		protected String convertValue( LongId value ) {

			if ( value == null ) {
				return "";
			}

			return Long.toString( value.getId() );

		}

	}

	/**
	 * Describes one column of the entity export: its order number, the property name, the optional
	 * header id from the annotation, and the getter that reads the value.
	 */
	private static final class FieldInfo {

		public static final Function<FieldInfo, String> TO_ORDER_STRING = new NullPermeableFunction<FieldInfo, String>()
		{

			@Override
			protected String applySafe( FieldInfo input ) {
				return "" + input.getOrder();
			}

		};

		/**
		 * Builds a FieldInfo only for getters whose CSVExportField annotation holds an entry for
		 * NEW_ENTITY_EXPORT. Any other property yields null, and getNewEntityAsCSV filters those
		 * out.
		 */
		public static final Function<PropertyDescriptor, FieldInfo> FROM_PROPERTY_DESCRIPTOR =
				new NullPermeableFunction<PropertyDescriptor, FieldInfo>()
				{

					@Override
					protected FieldInfo applySafe(
							final PropertyDescriptor input
					) {

						final Method readMethod = input.getReadMethod();

						final CSVExportField csvExportField =
								readMethod.getAnnotation( CSVExportField.class );

						if ( csvExportField != null ) {

							final CSVExportField.CSVExportInfo[] exportFieldInfos =
									csvExportField.value();

							// The first matching entry wins, so a getter with several
							// NEW_ENTITY_EXPORT entries uses only the first one.
							for ( final CSVExportField.CSVExportInfo info: exportFieldInfos ) {

								if ( CSVExportId.NEW_ENTITY_EXPORT.equals( info.csvExportId() ) ) {
									return new FieldInfo(
											input.getName(),
											info.fieldId(),
											info.order(),
											readMethod
									);
								}

							}

						}

						return null;
					}

				};

		private final int _order;
		private final String _fieldname;
		private final String _fieldId;
		private final Method _readMethod;

		@ParametersAreNonnullByDefault
		private FieldInfo( String fieldname, String fieldId, int order, Method readMethod ) {
			_order = order;
			_fieldname = fieldname;
			_fieldId = fieldId;
			_readMethod = readMethod;
		}

		public int getOrder() {
			return _order;
		}

		@Nonnull
		public String getFieldname() {
			return _fieldname;
		}

		@Nonnull
		public String getFieldId() {
			return _fieldId;
		}

		/**
		 * Calls the getter with no arguments. Reflection and access failures, as well as
		 * exceptions thrown by the getter itself, are rethrown as ServiceException.
		 */
		@CheckForNull
		public Object getValueOn(
				@Nonnull final EntityExportData bean
		) {

			try {
				return _readMethod.invoke( bean, (Object[]) null );
			}
			catch ( IllegalAccessException | IllegalArgumentException | InvocationTargetException e ) {
				throw new ServiceException( e );
			}

		}

	}

	/**
	 * Maps an exact value class to its renderer. It is filled only in the constructor and then
	 * passed by reference to each ExportColumnHandler. Values of any unregistered class, including
	 * subclasses of a registered one, fall back to toString().
	 */
	private final Map<Class<?>, ValueConverter<?>> _converters = new HashMap<>();

	private final Settings _settings;

	private final I18nService _i18nService;

	@Autowired
	private ProfileAttributeTranslationService _profileAttributeTranslationService;

	private final EntityDataExportService _entityDataExportService;

	@Autowired
	private ProfileDataExportService _profileDataExportService;

	@Autowired
	public CSVExportServiceImpl(
			Settings settings,
			I18nService i18nService,
			EntityDataExportService entityDataExportService
	) {

		_settings = settings;
		_i18nService = i18nService;
		_entityDataExportService = entityDataExportService;

		// These three registrations define how String, Date and EntityId cells are rendered. All
		// other cell types are written with toString().
		registerValueConverter( new StringConverter( "\"", "\"" ) );
		registerValueConverter( new DateConverter( "yyyy-MM-dd HH:mm" ) );
		registerValueConverter( new IdConverter( EntityId.class ) );

	}

	private void registerValueConverter( ValueConverter<?> converter ) {
		_converters.put( converter.getHandleClass(), converter );
	}

	/**
	 * Builds a Translations set from the overriddenMemberExportHeader constant of the CSV export
	 * constants for the given language.
	 */
	@Nonnull
	private Translations getCustomMemberHeaderTranslations(
			Language language
	) throws ConfigErrorException {
		return new Translations(
				language,
				_i18nService.createProxy( CsvExportConstants.class, language.toString() )
						.overriddenMemberExportHeader()
		);
	}

	/**
	 * Collects every label a member export header can need into one Translations set for the
	 * language.
	 */
	@Nonnull
	private Translations getMemberHeaderTranslations( Language language )
			throws ConfigErrorException {

		final ServerLocalizedMessages messages = _i18nService.getLocalizedMessages( language.toString() );
		final ProfileConstants profileConstants = messages.profileConstants();
		final BasicConstants basicConstants = messages.basicConstants();

		final EntityConstants networkConstants =
				messages.entityConstants( EntityType.NETWORK );
		final CsvExportConstants exportConstants = messages.csvExportConstants();

		// The labels come, in this order, from the fixed person fields, from the export column
		// keys translated by EntityDataExportService, and from the profile attribute translations.
		return new Translations(
				language,
				FluentIterable.from( getStaticPersonFieldTranslations(
						language, profileConstants, basicConstants
				) ).append( EntityDataExportService.ExportColmnKeysTranslator
						.translateAll( language, exportConstants,
								profileConstants, networkConstants
						) ).append( getProfileAttributeTranslations( language ) )
						.toList()
		);
	}

	/**
	 * Turns each key/value pair returned by the profile attribute service into a Translation for
	 * the language. The list is built lazily and nulls are filtered out.
	 */
	@Nonnull
	private Iterable<Translation> getProfileAttributeTranslations( final Language language ) {
		return FluentIterable
				.from( _profileAttributeTranslationService.getProfileAttributeTranslations(
						language.toString()
				).entrySet() )
				.transform( new NullPermeableFunction<Map.Entry<String, String>, Translation>() {
					@Override
					protected Translation applySafe(
							Map.Entry<String, String> input
					) {
						return new Translation( language, input.getKey(), input.getValue() );
					}
				} ).filter( Predicates.notNull() );
	}

	@Nonnull
	private Iterable<Translation> getStaticPersonFieldTranslations(
			final Language language, final ProfileConstants profileConstants,
			final BasicConstants basicConstants
	) {

		final Joiner keys = Joiner.on( "." );

		return ImmutableList.of(
				createTranslation( language, "birthday", profileConstants.birthday(), keys ),
				createTranslation( language, "localeTime", profileConstants.localeTime(), keys ),
				createTranslation( language, "roleTitlePlural", basicConstants.roleTitlePlural(),
						keys
				),
				createTranslation( language, "roleTitleSingular", basicConstants.roleTitleSingular(),
						keys
				)
		);
	}

	/**
	 * Keys are prefixed with "BASIC" and joined with a dot. For example, "birthday" becomes
	 * "BASIC.birthday".
	 */
	@Nonnull
	private Translation createTranslation( final Language language, final String key,
			final String value, final Joiner keys ) {
		return new Translation( language, keys.join( "BASIC", key ), value );
	}

	@Nonnull
	private List<Object[]> getExportData( final Iterable<ImmutableMap<String, Object>> entityMemberExportData ) {
		try {
			return FluentIterable.from( entityMemberExportData ).transform(
					new ExportDataRowMapper( _settings.getCSVExportColumns() )
			).toList();
		}
		catch ( NotLoggedInException e ) {
			throw new PermissionDeniedException();
		}
	}

	@Override
	public String getPlatformMembersAsCSV( AuthorizationCheckContextWithUserId authCtx ) {

		// Authorization is checked before any member data is fetched.
		authCtx.check( StaticAction.ADMIN_CSV_EXPORT );

		return getMemberAsCSV(
				_entityDataExportService.getPlatformMembersExportData( authCtx ),
				authCtx
		);
	}

	@Override
	public String getTenantMembersAsCSV( final AuthorizationContext authCtx ) {

		// The data service checks MANAGE on the caller's tenant before any member data is read.
		return getMemberAsCSV(
				_profileDataExportService.getTenantMembersExportData( authCtx ),
				authCtx
		);
	}

	@Override
	public String getEntityMembersAsCSV(
			final EntityId entityId,
			final AuthorizationContext authCtx
	) {
		// The permission is checked against the specific entity, so rights on one entity do not
		// allow exporting another.
		authCtx.check( entityId, StaticEntityAction.ENTITY_EXPORT_MEMBERS );

		return getMemberAsCSV(
				_entityDataExportService.getEntityMemberExportData( entityId, authCtx ),
				authCtx
		);
	}

	/**
	 * Uses the columns configured in the settings and translates header labels into the caller's
	 * locale.
	 */
	@Nonnull
	private String getMemberAsCSV(
			final Iterable<ImmutableMap<String, String>> csvData,
			final AuthorizationCheckContextWithUserId authCtx
	) {
		final Language lang = Language.of( authCtx.getLocale() );

		// If building the translations fails, the error is logged and the identity function stays
		// in place. The export then still succeeds, with the raw column keys as headers.
		Function<String, String> headerTranslator = Functions.identity();

		try {

			headerTranslator = new EntityDataExportService.CSVHeaderTranslator(
					getCustomMemberHeaderTranslations( lang ),
					getMemberHeaderTranslations( lang )
			);

		}
		catch ( ConfigErrorException e ) {
			LOGGER.error(
					"error mapping column header to translations:",
					e
			);
		}

		// Mapping through identity only widens the element type from String-valued maps to the
		// wildcard map type getCSV accepts. The rows themselves are unchanged and the view is
		// lazy.
		final Function<ImmutableMap<String, ? extends Object>, ImmutableMap<String, ? extends Object>> identity =
				Functions.identity();

		final Iterable<ImmutableMap<String, ? extends Object>> copyCast = FluentIterable.from(
				csvData
		).transform( identity );

		return getCSV( _settings.getCSVExportColumns(), headerTranslator, copyCast );
	}

	/**
	 * Needs the ADMIN_CSV_EXPORT permission. Its columns come from reflection on EntityExportData
	 * rather than from the settings.
	 */
	@Override
	public String getNewEntityAsCSV( final AuthorizationContext authCtx ) {

		authCtx.check( StaticAction.ADMIN_CSV_EXPORT );

		// Keeps only the getters annotated for NEW_ENTITY_EXPORT and sorts them ascending by
		// order, which fixes the left-to-right column order.
		final List<FieldInfo> allExportFieldInfos =
				FluentIterable.from( BeanUtils.getPropertyDescriptors(
						EntityExportData.class
				) ).transform( FieldInfo.FROM_PROPERTY_DESCRIPTOR )
						.filter( Predicates.notNull() )
						.toSortedList( new Ordering<FieldInfo>() {
							@Override
							public int compare( FieldInfo left, FieldInfo right ) {
								return Integer.compare( left.getOrder(), right.getOrder() );
							}
						} );

		final ImmutableList.Builder<String> orderRef = ImmutableList.builder();
		final ImmutableMap.Builder<String, String> headerMap = ImmutableMap.builder();

		for ( final FieldInfo fi: allExportFieldInfos ) {

			// Each column key is its order number as a string, for example order 3 gives key "3".
			// The order numbers must be unique, because a duplicate key makes the ImmutableMap
			// builders fail when they are built.
			orderRef.add( "" + fi.getOrder() );

			// The annotation's field id is the header label. If it is empty, the property name is
			// used instead.
			if ( StringUtils.isEmpty( fi.getFieldId() ) ) {
				headerMap.put( "" + fi.getOrder(), fi.getFieldname() );
			}
			else {
				headerMap.put( "" + fi.getOrder(), fi.getFieldId() );
			}

		}

		// Each bean becomes a map from order key to getter value. That matches the orderRef keys,
		// so ExportDataRowMapper can line the values up with the headers.
		final Iterable<ImmutableMap<String, ? extends Object>> csvData =
				FluentIterable.from( _entityDataExportService.getEntityExportData( null, null ) )
						.transform( new EntityExportDataFieldInfoMapper( allExportFieldInfos ) );

		return getCSV( orderRef.build(), Functions.forMap( headerMap.build() ), csvData );
	}

	/**
	 * Builds the final text in two parts: a header line of translated column keys, then one line
	 * per row whose cells follow the same column order.
	 */
	@Nonnull
	private String getCSV(
			Iterable<String> orderedHeaderColumns,
			Function<String, String> headerTranslator,
			final Iterable<ImmutableMap<String, ? extends Object>> csvData
	) {

		final String csvHeader = FluentIterable.from( orderedHeaderColumns )
				.transform( headerTranslator )
				.join( COLUMN_JOINER );

		// Each row map is turned into an array ordered like the header columns. Each cell is then
		// rendered by its type's converter and the cells are joined with semicolons.
		final String csvValues = FluentIterable.from( csvData ).transform(
				new ExportDataRowMapper( orderedHeaderColumns )
		).transform(
				new ExportRowHandler(
						new ExportColumnHandler( _converters )
				)
		).join( ROW_JOINER );

		// The trailing "" adds a final newline. For example, header "a;b" and one row "1;2" give
		// "a;b\n1;2\n". With no rows the values part is empty, so the result is the header
		// followed by two newlines.
		return ROW_JOINER.join( csvHeader, csvValues, "" );
	}

	/**
	 * Renders one row array as a single semicolon-joined line. Each cell goes through the shared
	 * column handler.
	 */
	@ParametersAreNonnullByDefault
	private static final class ExportRowHandler
			extends
				NullPermeableFunction<Object[], String>
	{

		private final ExportColumnHandler _exportColumnHandler;

		public ExportRowHandler(
				final ExportColumnHandler exportColumnHandler
		) {
			_exportColumnHandler = exportColumnHandler;
		}

		@Override
		public String applySafe(
				final Object[] dataRow
		) {
			return FluentIterable.from( dataRow ).transform( _exportColumnHandler )
					.join( COLUMN_JOINER );
		}

	}

	/**
	 * Chooses a renderer by the value's exact class. It is handed the service's live converter map
	 * rather than a copy.
	 */
	@ParametersAreNonnullByDefault
	private static final class ExportColumnHandler
			extends
				NullPermeableFunction<Object, String>
	{

		private final Map<Class<?>, ValueConverter<?>> _converters;

		public ExportColumnHandler(
				final Map<Class<?>, ValueConverter<?>> converters
		) {
			_converters = converters;
		}

		@Override
		protected String applySafe(
				final Object value
		) {
			// Cells arriving here are never null, because ExportDataColumnMapper fills absent
			// values with "". That "" is a String and therefore renders as an empty, unquoted
			// field.
			final ValueConverter<?> valueConverter = _converters.get( value.getClass() );

			return valueConverter != null ? valueConverter.convert( value ) : value.toString();

		}

	}

	/**
	 * Reads every annotated getter of one bean into a map keyed by the column's order string.
	 */
	private static final class EntityExportDataFieldInfoMapper
			extends
				NullPermeableFunction<EntityExportData, ImmutableMap<String, ? extends Object>>
	{

		private final Iterable<FieldInfo> _allExportFieldInfos;

		@ParametersAreNonnullByDefault
		public EntityExportDataFieldInfoMapper(
				final Iterable<FieldInfo> allExportFieldInfos
		) {
			_allExportFieldInfos = allExportFieldInfos;
		}

		@Override
		protected ImmutableMap<String, ? extends Object> applySafe(
				final EntityExportData bean
		) {

			final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();

			for ( final FieldInfo fieldInfo: _allExportFieldInfos ) {

				final Object value = fieldInfo.getValueOn( bean );

				// Null getter results are left out of the map, since ImmutableMap does not accept
				// null values. ExportDataColumnMapper later fills those columns with "".
				if ( value != null ) {
					builder.put( "" + fieldInfo.getOrder(), value );
				}

			}

			return builder.build();
		}

	}

	/**
	 * Projects one row map onto the given column keys, so the array positions match the header
	 * columns one to one.
	 */
	@ParametersAreNonnullByDefault
	private static final class ExportDataRowMapper
			extends
				NullPermeableFunction<ImmutableMap<String, ? extends Object>, Object[]>
	{

		private final Iterable<String> _columnNames;

		public ExportDataRowMapper( Iterable<String> exportColumnNames ) {
			_columnNames = exportColumnNames;
		}

		@Override
		protected Object[] applySafe( ImmutableMap<String, ? extends Object> memberData ) {
			return FluentIterable.from( _columnNames ).transform(
					new ExportDataColumnMapper( memberData )
			).toArray( Object.class );
		}

	}

	/**
	 * Looks up a single column in a row map.
	 */
	@ParametersAreNonnullByDefault
	private static final class ExportDataColumnMapper
			implements
				Function<String, Object>
	{

		private final ImmutableMap<String, ? extends Object> _memberData;

		public ExportDataColumnMapper( ImmutableMap<String, ? extends Object> memberData ) {
			_memberData = memberData;
		}

		@Override
		public Object apply( String key ) {
			// A null key and a key that is absent from the map both yield "". Returned cells are
			// therefore never null.
			return key != null
					? MoreObjects.firstNonNull( _memberData.get( key ), "" )
					: "";
		}

	}

}
