/*
 * Represents a stored person account: names and titles, email addresses, birthday and its
 * visibility, locale settings, login state flags, audit dates and the owning tenant. Static Guava
 * functions, predicates and an ordering expose single fields or states, so callers can transform,
 * filter and sort collections of persons. The birthday, modify and create dates pass through
 * Dates.clone in their getters and setters, and the copy constructor carries every field across.
 * Login eligibility combines three independent flags, and toString prints every field but hides
 * the password hash value.
 */
package de.braretix.onx.person.model;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.Ordering;

import de.braretix.onx.auditing.shared.AuditSensitive;
import de.braretix.onx.common.shared.model.Field;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBPerson implements Identifiable<PersonId>, Serializable
{
	/**
	 * Produces the titled display name through getFullName; that method defines the format.
	 */
	public static final Function<DBPerson, String> TO_FULL_NAME = new NullPermeableFunction<DBPerson, String>()
	{
		@Override
		public String applySafe(@Nonnull DBPerson input)
		{
			return input.getFullName();
		}
	};
	public static final Function<DBPerson, String> TO_LAST_NAME = new NullPermeableFunction<DBPerson, String>()
	{
		@Override
		public String applySafe(final DBPerson person)
		{
			return person.getLastName();
		}
	};
	public static final Function<DBPerson, String> TO_EMAIL = new NullPermeableFunction<DBPerson, String>()
	{
		@Override
		public String applySafe(final DBPerson person)
		{
			return person.getEmail();
		}
	};
	/**
	 * Unlike TO_FULL_NAME, yields only first and last name, without either title.
	 */
	public static final Function<DBPerson, String> TO_SHORTNAME = new NullPermeableFunction<DBPerson, String>()
	{
		@Override
		public String applySafe(final DBPerson person)
		{
			return person.getShortName();
		}
	};
	/**
	 * Delegates to canLogin, so a person passes only when active, not blocked and not deleted.
	 */
	public static final Predicate<DBPerson> CAN_LOGIN = new NullIsFalsePredicate<DBPerson>()
	{
		@Override
		protected boolean applySafe(final DBPerson input)
		{
			return input.canLogin();
		}
	};

	/**
	 * Keeps persons whose deleted flag is false; unlike CAN_LOGIN it ignores the active and
	 * blocked flags.
	 */
	public static final Predicate<? super DBPerson> NOT_DELETED = new NullIsFalsePredicate<DBPerson>()
	{
		@Override
		protected boolean applySafe(@Nonnull final DBPerson input)
		{
			return !input.isDeleted();
		}
	};
	public static final Predicate<? super DBPerson> IS_ACTIVE = new NullIsFalsePredicate<DBPerson>()
	{
		@Override
		protected boolean applySafe(@Nonnull final DBPerson input)
		{
			return input.isActive();
		}
	};
	public static final Function<DBPerson, String> GET_LANGUAGE = new NullPermeableFunction<DBPerson, String>()
	{

		@Override
		protected String applySafe(final DBPerson input)
		{
			return input.getLanguageId();
		}
	};
	/**
	 * Compares last names in natural String order, which is case-sensitive: "Zeta" sorts before
	 * "alpha" because uppercase letters have lower char values. Guava's natural ordering throws
	 * NullPointerException when either last name is null.
	 */
	public static final Ordering<DBPerson> BY_LASTNAME_ASC = new Ordering<DBPerson>()
	{
		@Override
		public int compare(final DBPerson left, final DBPerson right)
		{
			return Ordering.natural().compare(left.getLastName(), right.getLastName());
		}
	};
	/**
	 * Fixed at 1, so serialized forms stay readable only while field changes remain compatible
	 * under Java serialization rules.
	 */
	private static final long serialVersionUID = 1L;
	private PersonId _id;
	@Field(id = "person.title")
	private String _title;
	@Field(id = "person.firstname", required = true)
	private String _firstName;
	@Field(id = "person.lastname", required = true)
	private String _lastName;
	@Field(id = "person.email", required = true)
	private String _email;
	private String _newmail;
	@Field(id = "person.birthday", required = false)
	private DateWithoutTimezone _birthday;
	private BirthdayVisibility _birthdayVisibility;
	private String _image;
	private String _languageId;
	private TimeZone _timeZone;
	private boolean _active;
	@Field(id = "person.terms")
	private Boolean _termsAccepted;
	private String _tags;
	/**
	 * Marked as audit-sensitive; toString also masks its value.
	 */
	@AuditSensitive
	private String _passwordHash;
	private boolean _blocked;
	private String _hashedId;
	private DateWithoutTimezone _lastLoginDate;
	@Field(id = "person.additionalTitle")
	private String _additionalTitle;
	private Date _modifyDate;
	private Date _createDate;
	private boolean _deleted = false;
	private TenantId _tenantId;
	private PersonUid _uid;

	public DBPerson()
	{
	}

	/**
	 * Carries over every field of the source. Modify and create dates pass through Dates.clone, as
	 * in their accessors. All other references, including the birthday, are assigned directly, so
	 * both persons share those objects.
	 */
	public DBPerson(@Nonnull DBPerson from)
	{
		this._modifyDate = Dates.clone(from._modifyDate);
		this._createDate = Dates.clone(from._createDate);
		this._id = from._id;
		this._timeZone = from._timeZone;
		this._firstName = from._firstName;
		this._lastName = from._lastName;
		this._email = from._email;
		this._newmail = from._newmail;
		this._birthday = from._birthday;
		this._birthdayVisibility = from._birthdayVisibility;
		this._image = from._image;
		this._languageId = from._languageId;
		this._active = from._active;
		this._termsAccepted = from._termsAccepted;
		this._tags = from._tags;
		this._passwordHash = from._passwordHash;
		this._blocked = from._blocked;
		this._hashedId = from._hashedId;
		this._lastLoginDate = from._lastLoginDate;
		this._additionalTitle = from._additionalTitle;
		this._deleted = from._deleted;
		this._title = from._title;
		this._tenantId = from._tenantId;
		this._uid = from._uid;
	}

	@Override
	public final PersonId getId()
	{
		return _id;
	}

	public final void setId(final PersonId id)
	{
		_id = id;
	}

	public final String getTitle()
	{
		return _title;
	}

	public final void setTitle(final String title)
	{
		_title = title;
	}

	public final String getFirstName()
	{
		return _firstName;
	}

	public final void setFirstName(final String firstName)
	{
		_firstName = firstName;
	}

	public final String getLastName()
	{
		return _lastName;
	}

	public final void setLastName(final String lastName)
	{
		_lastName = lastName;
	}

	/**
	 * Not final, unlike the other accessors, so a subclass may override it, and TO_EMAIL then uses
	 * the override.
	 */
	public String getEmail()
	{
		return _email;
	}

	public final void setEmail(final String email)
	{
		_email = email;
	}

	/**
	 * Goes through Dates.clone on both read and write, as the modify and create dates do; the last
	 * login date is stored and returned directly.
	 */
	@CheckForNull
	public final DateWithoutTimezone getBirthday()
	{
		return Dates.clone(_birthday);
	}

	public final void setBirthday(@Nullable final DateWithoutTimezone birthday)
	{
		_birthday = Dates.clone(birthday);
	}

	@CheckForNull
	public final String getImage()
	{
		return _image;
	}

	public final void setImage(final String image)
	{
		_image = image;
	}

	@CheckForNull
	public final String getLanguageId()
	{
		return _languageId;
	}

	public final void setLanguageId(final String languageId)
	{
		_languageId = languageId;
	}

	@CheckForNull
	public final TimeZone getTimeZone()
	{
		return _timeZone;
	}

	public final void setTimeZone(final TimeZone timeZone)
	{
		_timeZone = timeZone;
	}

	public final String getTags()
	{
		return _tags;
	}

	public final void setTags(final String tags)
	{
		_tags = tags;
	}

	public final boolean isActive()
	{
		return _active;
	}

	public final void setActive(final boolean active)
	{
		_active = active;
	}

	public final Boolean getTermsAccepted()
	{
		return _termsAccepted;
	}

	public final void setTermsAccepted(final Boolean termsAccepted)
	{
		_termsAccepted = termsAccepted;
	}

	/**
	 * Adds the title and a space only when the title has text after trimming. It then adds first
	 * and last name joined by a space, then ", " and the additional title when that is non-blank.
	 * Example: title "Dr.", Jane, Doe and additional "MBA" give "Dr. Jane Doe, MBA"; a title of "
	 * " gives "Jane Doe". A null first or last name is appended as the text "null".
	 */
	@Nonnull
	public final String getFullName()
	{
		final StringBuilder result = new StringBuilder();
		if (this._title != null && this._title.trim().length() > 0) {
			result.append(this._title);
			result.append(" ");
		}
		result.append(this._firstName).append(" ").append(this._lastName);
		if (this._additionalTitle != null && this._additionalTitle.trim().length() > 0) {
			result.append(", ").append(this._additionalTitle);
		}
		return result.toString();
	}

	/**
	 * Skips both titles; a null name concatenates as "null", for example "null Doe".
	 */
	public final String getShortName()
	{
		return _firstName + " " + _lastName;
	}

	public final BirthdayVisibility getBirthdayVisibility()
	{
		return _birthdayVisibility;
	}

	public final void setBirthdayVisibility(BirthdayVisibility birthdayVisibility)
	{
		_birthdayVisibility = birthdayVisibility;
	}

	public final String getPasswordHash()
	{
		return _passwordHash;
	}

	public final void setPasswordHash(final String passwordHash)
	{
		_passwordHash = passwordHash;
	}

	public final String getNewmail()
	{
		return _newmail;
	}

	public final void setNewmail(String newmail)
	{
		_newmail = newmail;
	}

	public final boolean isBlocked()
	{
		return _blocked;
	}

	public final void setBlocked(boolean blocked)
	{
		_blocked = blocked;
	}

	public final String getHashedId()
	{
		return _hashedId;
	}

	public final void setHashedId(String hashedId)
	{
		_hashedId = hashedId;
	}

	public final DateWithoutTimezone getLastLoginDate()
	{
		return _lastLoginDate;
	}

	public final void setLastLoginDate(DateWithoutTimezone lastLoginDate)
	{
		_lastLoginDate = lastLoginDate;
	}

	public final String getAdditionalTitle()
	{
		return _additionalTitle;
	}

	public final void setAdditionalTitle(String additionalTitle)
	{
		_additionalTitle = additionalTitle;
	}

	public final Date getModifyDate()
	{
		return Dates.clone(_modifyDate);
	}

	public final void setModifyDate(Date modifyDate)
	{
		_modifyDate = Dates.clone(modifyDate);
	}

	public final Date getCreateDate()
	{
		return Dates.clone(_createDate);
	}

	public final void setCreateDate(Date createDate)
	{
		_createDate = Dates.clone(createDate);
	}

	public final boolean isDeleted()
	{
		return _deleted;
	}

	public final void setDeleted(boolean deleted)
	{
		_deleted = deleted;
	}

	@CheckForNull
	public final TenantId getTenantId()
	{
		return _tenantId;
	}

	public final void setTenantId(@Nullable TenantId tenantId)
	{
		_tenantId = tenantId;
	}

	@CheckForNull
	public final PersonUid getUid()
	{
		return _uid;
	}

	/**
	 * Overloaded with the UUID form, so a literal null argument needs a cast to pick one overload.
	 */
	public final void setUid(@Nullable PersonUid uid)
	{
		_uid = uid;
	}

	/**
	 * Wraps a raw UUID in a PersonUid; a null UUID clears the uid instead of being wrapped.
	 */
	public final void setUid(@Nullable UUID uid)
	{
		_uid = uid == null ? null : new PersonUid(uid);
	}

	/**
	 * All three flags must agree: an active, unblocked person flagged deleted gets false, and so
	 * does an inactive person whatever the other flags are.
	 */
	public boolean canLogin()
	{
		return this._active && !this._blocked && !this._deleted;
	}

	/**
	 * Prints the password hash as "***" when one is set and as null otherwise, so the output shows
	 * only whether a hash exists. The deleted flag is read through the final isDeleted, which
	 * returns the field unchanged.
	 */
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
				.add("id", _id)
				.add("title", _title)
				.add("firstName", _firstName)
				.add("lastName", _lastName)
				.add("email", _email)
				.add("newmail", _newmail)
				.add("birthday", _birthday)
				.add("birthdayVisibility", _birthdayVisibility)
				.add("image", _image)
				.add("languageId", _languageId)
				.add("timeZone", _timeZone)
				.add("active", _active)
				.add("termsAccepted", _termsAccepted)
				.add("tags", _tags)
				.add("passwordHash", _passwordHash == null ? null : "***")
				.add("blocked", _blocked)
				.add("hashedId", _hashedId)
				.add("lastLoginDate", _lastLoginDate)
				.add("tenantId", _tenantId)
				.add("uid", _uid)
				.add("additionalTitle", _additionalTitle)
				.add("modifyDate", _modifyDate)
				.add("createDate", _createDate)
				.add("deleted", isDeleted())
				.toString();
	}
}
