/*
 * Maps person import field keys such as "person.email" to SetCommand objects that write source
 * values either onto the DBPerson or onto the person import model. The constructor registers the
 * fixed keys. addDynamicAttributeCommands then adds one "person.dynamic.<name>" key per configured
 * profile attribute, and it has to run before getCommand can find those keys. Several commands
 * write only when SetCommands.getSaveValuePredicate accepts the value for the current synchronize
 * flag; email, first name, last name, password and group membership commands skip that check.
 */
package de.braretix.onx.migration.business.mapper;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.migration.business.mapper.commands.ActiveCommand;
import de.braretix.onx.migration.business.mapper.commands.BirthdayVisibilityCommand;
import de.braretix.onx.migration.business.mapper.commands.BlockedCommand;
import de.braretix.onx.migration.business.mapper.commands.DBPersonImportCommand;
import de.braretix.onx.migration.business.mapper.commands.SetCommand;
import de.braretix.onx.migration.business.mapper.commands.SetCommands;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.crypto.password.PasswordEncoder;

@ParametersAreNonnullByDefault
public class PersonFieldsMapper 
{
	private static final Logger LOG = LoggerFactory.getLogger(PersonFieldsMapper.class);
	
	
	/**
	 * Separator used to join the multiple values of a dynamic attribute.
	 */
	private static final String DYNAMIC_FIELD_VALUE_SEPARATOR = ", ";

	/**
	 * delimiter for multiple user group memberships in one field
	 */
	private static final String USER_GROUP_MEMBERSHIPS_DELIMITER = ",";
	
	
	/**
	 * Keys are unique, so put replaces an earlier command. Calling addDynamicAttributeCommands
	 * again swaps out the commands for attribute names already seen.
	 */
	private final Map<String, SetCommand<PersonImportModel<?>>> _commandMap = new HashMap<>();
	
	private final PasswordEncoder _passwordEncoder;
	
	
	/**
	 * The encoder is used only by the "person.password" command. initCommands runs here so the
	 * fixed keys can be looked up as soon as the object exists.
	 */
	public PersonFieldsMapper(final PasswordEncoder jucoPasswordEncoder) {
		_passwordEncoder = jucoPasswordEncoder;
		initCommands();
	}
	
	
	private void initCommands() 
	{
		_commandMap.put("person.language", new DBPersonImportCommand()
		{
			@Override
			protected void setValue(final DBPerson object, final List<Object> values, final ParameterAccessor parameterAccess)
			{
				final String value = SetCommands.getSingleString(values);
				// When the predicate rejects the value for this synchronize mode, the language
				// already on the person is left unchanged.
				if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value))
					object.setLanguageId(value);
			}
		});

		_commandMap.put("person.email", new DBPersonImportCommand() {
			@Override
			public void setValue(final DBPerson object, final List<Object> values, final ParameterAccessor parameterAccess)
			{
				// Unlike language and title, this writes with no predicate check, so the existing
				// email is always overwritten with what getSingleString yields.
				object.setEmail(SetCommands.getSingleString(values));
			}
		});

		_commandMap.put("person.firstname", new DBPersonImportCommand() {
			@Override
			public void setValue(final DBPerson object, final List<Object> values, final ParameterAccessor parameterAccess)
			{
				object.setFirstName(SetCommands.getSingleString(values));
			}
		});

		_commandMap.put("person.lastname", new DBPersonImportCommand() {
			@Override
			public void setValue(final DBPerson object, final List<Object> values, final ParameterAccessor parameterAccess)
			{
				object.setLastName(SetCommands.getSingleString(values));
			}
		});

		_commandMap.put("person.title", new DBPersonImportCommand() {
			@Override
			public void setValue(final DBPerson object, final List<Object> values, final ParameterAccessor parameterAccess)
			{
				final String value = SetCommands.getSingleString(values);
				if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value))
					object.setTitle(value);
			}
		});

		_commandMap.put("person.birthday", new DBPersonImportCommand() {
			@Override
			public void setValue(final DBPerson object, final List<Object> values, final ParameterAccessor parameterAccess) 
			{
				// Only the first value counts. Iterables.getFirst returns null for an empty list,
				// and that null is then tested by the predicate.
				Object value = Iterables.getFirst(values, null);
				if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) 
				{
					// A Date is used as is and a String is parsed. Any other type is ignored
					// without logging. A new SimpleDateFormat is made on each call because that
					// class is not thread-safe. parse(String) reads only a leading match, so
					// "1980-04-17" and "1980-04-17x" both give 17 April 1980.
					if (value instanceof Date)
						object.setBirthday(new DateWithoutTimezone((Date) value));
					else if (value instanceof String) {

						// parsing
						final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						try {
							final Date date = df.parse((String) value);
							object.setBirthday(new DateWithoutTimezone(date));
						} catch (final ParseException e) {
							// A failed parse is logged, and the birthday stays as it was.
							LOG.error("Could not parse birthday " + value, e);
						}
					}
				}
			}
		});
		
		_commandMap.put("person.birthdayGerman", new DBPersonImportCommand() {
			@Override
			public void setValue(final DBPerson object, final List<Object> values, final ParameterAccessor parameterAccess) 
			{
				Object value = Iterables.getFirst(values, null);
				if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) 
				{
					if (value instanceof Date)
						object.setBirthday(new DateWithoutTimezone((Date) value));
					else if (value instanceof String) {

						// parsing
						final DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
						try {
							final Date date = df.parse((String) value);
							object.setBirthday(new DateWithoutTimezone(date));
						} catch (final ParseException e) {
							LOG.error("Could not parse birthday " + value, e);
						}
					}
				}
			}
		});		

		_commandMap.put("person.birthdayVisibility", new BirthdayVisibilityCommand());
		_commandMap.put("person.active", new ActiveCommand());
		_commandMap.put("person.blocked", new BlockedCommand());

		_commandMap.put("person.terms", new DBPersonImportCommand() {
			@Override 
			public void setValue(final DBPerson object, final List<Object> values, final ParameterAccessor parameterAccess) 
			{
				Object value = Iterables.getFirst(values, null);
				if(SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value))
				{
					// Strings go through BooleanUtils.toBooleanObject, which maps "true", "yes" or
					// "on" to TRUE and "false", "no" or "off" to FALSE, ignoring case. Any other
					// string gives null, so termsAccepted is set to null.
					if(value instanceof Boolean)
					{
						object.setTermsAccepted((Boolean) value);
					}
					else if(value instanceof String)
					{
						object.setTermsAccepted(BooleanUtils.toBooleanObject((String) value));
					}
				}
			}
		});

		_commandMap.put("person.password", new DBPersonImportCommand() {
			@Override
			public void setValue(final DBPerson object, final List<Object> values, final ParameterAccessor parameterAccess) {

				final Object value = Iterables.getFirst(values, null);
				String password = null;

				// Raw bytes are decoded as UTF-8, and boxed Byte[] values are first unboxed by
				// ArrayUtils.toPrimitive. There is no predicate check: any other type, or an empty
				// list, leaves the stored hash untouched.
				if (value instanceof byte[] || value instanceof Byte[]) {
					final byte[] bytes = value instanceof byte[] ? (byte[]) value : ArrayUtils.toPrimitive((Byte[]) value);
					password = new String(bytes, Charsets.UTF_8);
				} else if (value instanceof String) {
					password = (String) value;
				}

				// Only the encoder's output is stored; the plain password is never set on the
				// person.
				if (password != null) {
					// hash password and set it in person object
					object.setPasswordHash(_passwordEncoder.encode(password));
				}
			}
		});
		
		// This lambda receives the PersonImportModel itself, not its DBPerson. The string is split
		// on "," with no trimming, so "g1,g2" gives two ids, while "g1, g2" passes " g2" to
		// UserGroupId.fromString.
		_commandMap.put("person.userGroupMemberships", (importModel, values, parameterAccess) -> {

			final String value = SetCommands.getSingleString(values);
			// A missing value returns early, which keeps any membership list already on the model.
			if (value == null) return; 

			final List<UserGroupId> userGroupMemberships = Arrays.stream(value.split(USER_GROUP_MEMBERSHIPS_DELIMITER)).map(UserGroupId::fromString).collect(Collectors.toList()); 
			importModel.setAddedUserGroupMemberships(userGroupMemberships);
		});
		
		// Same parsing as for added memberships, but the list is stored as memberships to remove.
		_commandMap.put("person.removedUserGroupMemberships", (importModel, values, parameterAccess) -> {

			final String value = SetCommands.getSingleString(values);
			if (value == null) return; 

			final List<UserGroupId> userGroupMemberships = Arrays.stream(value.split(USER_GROUP_MEMBERSHIPS_DELIMITER)).map(UserGroupId::fromString).collect(Collectors.toList()); 
			importModel.setRemovedUserGroupMemberships(userGroupMemberships);
		}); 
		
		_commandMap.put("person.additionalTitle", new DBPersonImportCommand() {
			@Override
			public void setValue(final DBPerson object, final List<Object> values, final ParameterAccessor parameterAccess) {
				final String value = SetCommands.getSingleString(values);
				if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value))
					object.setAdditionalTitle(value);
			}
		});
		
	}

	
	/**
	 * Each attribute configuration gets its own command, which captures conf, attributeName and
	 * the section map as they are at registration time.
	 */
	public void addDynamicAttributeCommands(final ProfileAttributesConfiguration config)
	{
		// map from attribute names to section names for fast lookups
		final ImmutableMap<String, String> attributesToSectionsMap = config.getAttributesToSectionsConfigMap();

		// Add dynamic attribute setters
		for (final ProfileAttributeConfiguration conf : config.getAllAttributeConfigurations()) {

			final String attributeName = conf.getName();
			_commandMap.put("person.dynamic." + attributeName, (object, values, parameterAccess) -> {

				// All source values are joined with ", " and then trimmed, and a blank result
				// becomes null. For example, ["a", "b"] becomes "a, b".
				final String value = StringUtils.trimToNull(Joiner.on(DYNAMIC_FIELD_VALUE_SEPARATOR).join(SetCommands.getMultipleString(values)));
				if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
					
					// get section name from pre-created sections map.
					final String sectionName = attributesToSectionsMap.get(attributeName);
					
					// get that section from the person
					final ProfileAttributeBlock block = object.getProfileAttributeBlocks().get(sectionName);
					ProfileAttributeBlock updatedBlock;
					// If the "multiValueSeparator" parameter is non-blank, the joined string is
					// split again. With values ["a;b"] and separator ";", the result is ["a",
					// "b"]. With values ["a", "b"] and the same separator, it stays one entry, "a,
					// b".
					final String multiValueSeparator = parameterAccess.getParameter("multiValueSeparator");
					if (!StringUtil.isBlank(multiValueSeparator) && !StringUtil.isBlank(value)) {
						updatedBlock = updateProfileAttributeBlock(conf, getMultiValue(value, multiValueSeparator), block);
					} else {
						updatedBlock = updateProfileAttributeBlock(conf, value, block);
					}
					// The rebuilt block replaces the person's section under the same section name.
					object.addProfileAttributeBlock(sectionName, updatedBlock);
				}
			});
		}
	}
	

	/**
	 * Splits a multi-valued attribute value at the given separator and trims each part.
	 */
	@Nonnull
	private ImmutableList<String> getMultiValue(final String value, final String separator) {

		// String.split reads the separator as a regular expression and drops trailing empty parts.
		// So "x; y;" split on ";" gives "x" and " y", which trim to ["x", "y"].
		return Arrays.stream(value.split(separator))
				.map(String::trim).collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
	}


	@Nonnull
	private ProfileAttributeBlock updateProfileAttributeBlock(final ProfileAttributeConfiguration conf,
			@Nullable
			final String value, @Nullable
            final ProfileAttributeBlock block) {

		// A blank value gives an empty list, so the attribute is written with no values instead of
		// being left out.
		final ImmutableList<String> attributeValues = StringUtil.isBlank(value) ? ImmutableList.of() : ImmutableList.of(value);
		return updateProfileAttributeBlock(conf, attributeValues, block);
	}

	@Nonnull
	private ProfileAttributeBlock updateProfileAttributeBlock(final ProfileAttributeConfiguration conf,
			final ImmutableList<String> attributeValues, @Nullable
			final ProfileAttributeBlock block) {

		final String attributeName = conf.getName();

		// if there is not block yet, create one.
		if (block == null) {
			// A person with no block for this section gets a new block that holds only this
			// attribute.
			return ProfileAttributeBlock.builder(null).addAttributeValues(conf, attributeValues).build();
		}

		// otherwise replace the attribute of the same name in the existing block with the new one
		final ImmutableList<ProfileAttribute> attributes = FluentIterable.from(block.getAttributes())
				.filter(attribute -> attribute != null && !Objects.equals(attribute.getName(), attributeName))
				.append(new ProfileAttribute(attributeName, conf.getType(), attributeValues))
				.toList();

		return new ProfileAttributeBlock(null, attributes);
	}
	
	
	@CheckForNull
	public SetCommand<PersonImportModel<?>> getCommand(final String personField)
	{
		// Returns null for keys that were never registered, including dynamic keys from before
		// addDynamicAttributeCommands ran.
		return _commandMap.get(personField);
	}
	
}
