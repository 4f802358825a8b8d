/*
 * Holds a profile's birthday, its visibility setting and its time zone; the constructor accepts
 * null for each of them.
 */
package de.braretix.onx.profile.model;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfilePersonalData
{
	private final Date _birthday;
	private final BirthdayVisibility _birthdayVisibility;
	private final TimeZone _timezone;
	
	public ProfilePersonalData(@Nullable final Date birthday, @Nullable final BirthdayVisibility birthdayVisibility, @Nullable final TimeZone timezone)
	{
		// The birthday passes through Dates.clone both when it is stored and when getBirthday
		// returns it.
		_birthday = Dates.clone(birthday);
		_birthdayVisibility = birthdayVisibility;
		_timezone = timezone;
	}
	
	@CheckForNull
	public Date getBirthday()
	{
		return Dates.clone(_birthday);
	}
	
	@CheckForNull
	public BirthdayVisibility getBirthdayVisibility()
	{
		return _birthdayVisibility;
	}
	
	@CheckForNull
	public TimeZone getTimezone()
	{
		return _timezone;
	}
	
	@Override
	public String toString()
	{
		// Prints the stored birthday field directly instead of going through getBirthday.
		return MoreObjects.toStringHelper(getClass())
			.add("birthday", _birthday)
			.add("birthdayVisibility", _birthdayVisibility)
			.add("timezone", _timezone)
			.toString();
	}
}
