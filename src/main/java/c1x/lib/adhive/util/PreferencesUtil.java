package c1x.lib.adhive.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Wrapper over the private "AdHivePreferences" file. Every setter commits synchronously on the
 * calling thread, and all the keys share one namespace with custom attributes.
 */
public class PreferencesUtil
{

	/**
	 * A shared preferences chache
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * Constructor that uses the context which is required to retrieve the preferences
	 * 
	 * @param context
	 */
	public PreferencesUtil(Context context)
	{
		sharedPreferences = context.getSharedPreferences("AdHivePreferences", Context.MODE_PRIVATE);
	}

	/**
	 * Returns true if its the first launch of the application, i.e. until setFirstLaunchComplete has been called
	 * 
	 * @return
	 */
	public boolean isFirstLaunch()
	{
		// The default of true makes any install where setFirstLaunchComplete has never been called
		// count as a first launch.
		return sharedPreferences.getBoolean("sdkFirstLaunch", true);
	}

	/**
	 * Once it has been launched for the first time we call this funtion so that later launches are not treated as the first one
	 */
	public void setFirstLaunchComplete()
	{
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean("sdkFirstLaunch", false);
		edit.commit();
	}

	/**
	 * Set a key value pair that can be used for custom events
	 *
	 */
	public void setCustomAttribute(String key, Object value)
	{
		SharedPreferences.Editor edit = sharedPreferences.edit();
		// Only Integer, String, Long, Boolean and Float are stored. Any other type, or null, is
		// silently skipped, yet the empty edit is still committed. A custom key such as "email" or
		// "age" overwrites the built-in attribute of the same name.
		if (value instanceof Integer)
		{
			edit.putInt(key, (Integer) value);
		}
		if (value instanceof String)
		{
			edit.putString(key, (String) value);
		}
		if (value instanceof Long)
		{
			edit.putLong(key, (Long) value);
		}
		if (value instanceof Boolean)
		{
			edit.putBoolean(key, (Boolean) value);
		}
		if (value instanceof Float)
		{
			edit.putFloat(key, (Float) value);
		}
		edit.commit();
	}

	/**
	 * Sets the age of the individual who is using the application in the form of a Date object
	 * 
	 * @param age
	 */
	public void setAge(Date age)
	{
		// The date is stored as text in the MM/dd/yyyy form that getAge and getDOB read back. For
		// example, March 5 1990 is stored as "03/05/1990".
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("age", sdf.format(age));
		edit.commit();
	}

	/**
	 * Is a boolean that when set to true represents a male and when false represents a female
	 * 
	 * @param gender
	 */
	public void setGender(boolean gender)
	{
		SharedPreferences.Editor edit = sharedPreferences.edit();
		if (gender)
		{
			edit.putString("gender", "MALE");
		}
		else
		{
			edit.putString("gender", "FEMALE");
		}
		edit.commit();
	}

	/**
	 * The income option tells us the income bracket of the user and this can be any number > 0
	 * 
	 * @param level
	 */
	public void setIncome(int level)
	{
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt("income", level);
		edit.commit();
	}

	/**
	 * This method is used to set the phone number for a particular user
	 * 
	 * @param number
	 */
	public void setPhoneNumber(String number)
	{
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("phoneNumber", number);
		edit.commit();
	}

	/**
	 * The email of the user to be set
	 * 
	 * @param email
	 */
	public void setEmail(String email)
	{
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("email", email);
		edit.commit();
	}

	/**
	 * A user is defined by his first name and last name hence when setting the name fore a particular user we need the first and last name
	 * 
	 * @param firstName
	 * @param lastName
	 */
	public void setName(String firstName, String lastName)
	{
		SharedPreferences.Editor edit = sharedPreferences.edit();
		// The key is spelled "fistName", and getFirstName reads the same spelling, so the two must
		// be changed together.
		edit.putString("fistName", firstName);
		edit.putString("lastName", lastName);
		edit.commit();
	}

	/**
	 * Returns the email stored in the preferences
	 * 
	 * @return
	 */
	public String getEmail()
	{
		return sharedPreferences.getString("email", null);
	}

	/**
	 * Returns the first name from the preferences
	 * 
	 * @return
	 */
	public String getFirstName()
	{
		return sharedPreferences.getString("fistName", null);
	}

	/**
	 * Returns the last name from the preferences
	 * 
	 * @return
	 */
	public String getLastName()
	{
		return sharedPreferences.getString("lastName", null);
	}

	/**
	 * Returns the phone number stored in preferenes
	 * 
	 * @return
	 */
	public String getPhoneNumber()
	{
		return sharedPreferences.getString("phoneNumber", null);
	}

	/**
	 * Returns the date of birth of the user stored in the preferences in the form of MM/dd/yyyy
	 * 
	 * @return
	 */
	public String getDOB()
	{
		return sharedPreferences.getString("age", null);
	}

	/**
	 * Returns the age of the user stored in the preferences
	 * 
	 * @return
	 */
	public int getAge()
	{
		String dob = sharedPreferences.getString("age", null);
		if (dob != null)
		{
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				Date dateDob = sdf.parse(dob);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(dateDob.getTime());
				Calendar cal2 = Calendar.getInstance();
				cal2.setTimeInMillis(System.currentTimeMillis());

				// The difference of calendar years, less one while this year's birthday is still to
				// come. A birth date of 12/31/1990 read on 01/01/2020 gives 29.
				int age = cal2.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
				cal.add(Calendar.YEAR, age);
				return cal.after(cal2) ? age - 1 : age;

			}
			catch (Exception e)
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Returns if the person being tracked is male or female or None if specified
	 * 
	 * @return
	 */
	public String getGender()
	{
		return sharedPreferences.getString("gender", "NONE");
	}

	/**
	 * Returns the income bracket of the individual stored in the preferences. 0 is returned if not set
	 * 
	 * @return
	 */
	public int getIncome()
	{
		return sharedPreferences.getInt("income", 0);
	}

	/**
	 * Gets all the attributes that are being tracked like email, phone numbers, etc and are stored in the SharedPreferences. If the the preferences are empty then null will be returned
	 * 
	 * @return
	 */
	public Map<String, ?> getAllAttributes()
	{
		// An empty map is turned into null, so callers must check for null instead of iterating.
		if (sharedPreferences.getAll().size() > 0)
		{
			return sharedPreferences.getAll();
		}
		return null;
	}
}
