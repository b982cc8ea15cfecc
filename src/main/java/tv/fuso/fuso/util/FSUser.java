/*
 * Holds the signed-in user's profile, save preferences and licenses, and validates form input and
 * guest accounts. SetFromJSON fills the profile fields from a JSON object. Update reads the save
 * flags through FSSettings, and Save writes them back along with the credentials. A license check
 * stores the item and two callbacks in fields and asks the server, through the scene, for the
 * license list. The answer is parsed by setLicenses into the shared licenses vector, and
 * CheckActiveLicenseWithItem then picks a callback on the UI thread. The four boolean check
 * methods show a toast and return true when input is rejected, or false when it passes, while
 * checkGuest reuses or creates stored guest credentials before logging in or registering.
 */
package tv.fuso.fuso.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.type.FSLicense;

public class FSUser {

    /**
     * Set by CheckLicenseWithItem and read later when the server answers; a second check started
     * before the first answer arrives replaces all three.
     */
    private FSItem checkLicenseItem;
    private Runnable checkLicenseOk;
    private Runnable checkLicenseWrong;

	/**
	 * 0 until SetFromJSON sees a Gender value, then 1 for "M" and 2 for anything else.
	 */
	byte gender = 0; 
	byte checkedCount = 0;
    byte parentalAge = 0;
	/**
	 * Replaced with an empty vector by Update, cleared and refilled by setLicenses, and scanned by
	 * the Check methods.
	 */
	private Vector<FSLicense> licenses;
	boolean loggedIn = false;
	public boolean beSave = false;
	public boolean autoLogin = false;
	private int itemPerPage = 100;
    private String sessionId = "";
    private String name = "";

	String email = "";
	String firstName = "";
	String lastName = "";
	String country = "";
	String address = "";
	String postalCode = "";
	String phoneNumber = "";
	String credit = "";

    private String lang = "hun";
    private String region = "hun";

    Context context = null;

    public boolean guest = false;

	private FSBaseScene currentActivity = null;
    /**
     * Last object parsed by SetFromJSON, kept whole so getJsonUserDataString can return every key,
     * not only the fields copied out.
     */
    private JSONObject jsonUserData = null;

    /**
     * Update runs here so the save flags are loaded and licenses is non-null before any license
     * method is used.
     */
    public FSUser(FSBaseScene FSBaseScene)
	{
		currentActivity = FSBaseScene;
		Update();
	}

    public boolean isGuest()
    {
        return guest;
    }

    public void setGuest(boolean guest)
    {
        this.guest = guest;
    }

    public String getJsonUserDataString()
    {
        // With no profile loaded yet, the caller gets an empty object, "{}", rather than null.
        if(jsonUserData != null)
        {
            return jsonUserData.toString();
        }
        else
        {
            return new JSONObject().toString();
        }
    }

	public void Update()
	{
		// Both flags default to false when nothing was stored.
		autoLogin = FSSettings.GetBoolean(currentActivity,"Global", "AutoLogin", false);
		beSave = FSSettings.GetBoolean(currentActivity,"Global", "SaveData", false);
        // Calling Update again drops any licenses already loaded.
        licenses = new Vector<>();
	}
	
	public void Save(String psN, String psP, boolean pReset)
	{
        Log.i("FSUser", "Save - beSave == " + beSave + " - autoLogin == " + autoLogin);
		// Guest sessions persist nothing, not even the flags.
		if (!guest) {
			// Credentials are kept only when the user opted in (beSave) or the caller forces it
			// with pReset, and only when both values are present; the flags below are written
			// either way.
			if ((pReset || beSave) && psN != null && psP != null) {
				Log.i("FSUser", "Save - Name and Pwd");
				FSSettings.SetEncryptedString(currentActivity, "Global", "n", psN);
				FSSettings.SetEncryptedString(currentActivity, "Global", "p", psP);
			}

			FSSettings.SetBoolean(currentActivity, "Global", "AutoLogin", autoLogin);
			FSSettings.SetBoolean(currentActivity, "Global", "SaveData", beSave);
		}
    }
	
	public int getItemPerPage()
	{
		return itemPerPage;
	}
	public void setItemPerPage(int piItemPerPage)
	{
		itemPerPage = piItemPerPage;
	}

	public String getLang()
    {
        return lang;
    }
	
	public void setLang(String lang)
    {
        this.lang = lang;
    }
	
	public String getRegion()
    {
        return region;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }
	
	public String getFirstName()
    {
        return firstName;
    }
	
	public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }
	
	public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

	public String getEmail()
	{
		return email;
	}
	public void setEmail(String email)
	{
		this.email = email;
	}

    public byte getParentalAge()
    {
        return parentalAge;
    }

    public void setParentalAge(byte parentalAge)
    {
        this.parentalAge = parentalAge;
    }

	public String getCredit()
    {
        return credit;
    }

    public void setCredit(String credit)
    {
        this.credit = credit;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String tSessionId)
    {
        sessionId = tSessionId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String psName)
    {
        name = psName;
    }

    /**
     * Invalid JSON text throws from the constructor before jsonUserData is touched. Each key is
     * read in its own try, so one bad value does not stop the rest, and missing or null keys keep
     * their previous values.
     */
    public void SetFromJSON(String tJSONString) throws JSONException {
        JSONObject tJSON = new JSONObject(tJSONString);

        jsonUserData = tJSON;

        try {
            if (!tJSON.isNull("Email"))
                email = tJSON.getString("Email");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!tJSON.isNull("FirstName"))
                firstName = tJSON.getString("FirstName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!tJSON.isNull("LastName"))
                lastName = tJSON.getString("LastName");
        } catch (JSONException e) {
            e.printStackTrace();
        }try {
            if (!tJSON.isNull("Country"))
                country = tJSON.getString("Country");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!tJSON.isNull("Address"))
                address = tJSON.getString("Address");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!tJSON.isNull("PostalCode"))
                postalCode = tJSON.getString("PostalCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!tJSON.isNull("PhoneNumber"))
                phoneNumber = tJSON.getString("PhoneNumber");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Any non-null value other than exactly "M", including "m" or "F", gives 2.
            if (!tJSON.isNull("Gender"))
                if(tJSON.getString("Gender").equals("M"))
                    gender = 1;
                else
                    gender = 2;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The int is narrowed to a byte, so values above 127 wrap: 200 becomes -56. A
            // non-numeric string throws JSONException, which is caught and leaves parentalAge
            // unchanged.
            if (!tJSON.isNull("ParentalAge"))
                parentalAge = (byte)tJSON.getInt("ParentalAge");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Starts an asynchronous license check for pItem. The answer arrives in tDone, which parses it
	 * and runs pOk or pWrong on the UI thread; if the request fails, tFail only shows a toast and
	 * runs neither. pActivity must be an FSBaseScene because it is cast to reach the server and
	 * the toast.
	 */
	public void CheckLicenseWithItem(FSItem pItem, Activity pActivity, Runnable pOk, Runnable pWrong)
	{
        checkLicenseItem = pItem;
        checkLicenseOk = pOk;
        checkLicenseWrong = pWrong;

        FSInfoPopup.FSParamTask tDone = new FSInfoPopup.FSParamTask(){
            // Keeps a reference to the task itself so the inner Runnable can read its string
            // parameter.
            final FSInfoPopup.FSParamTask tThis = this;
            @Override
            public void run() {
                if (pActivity == null) {
                    Log.d("fuso", "currentActivity == null --> return");
                } else {
                    Log.d("fuso", "currentActivity != null --> continue");

                    ((FSBaseScene) pActivity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // setLicenses parses the parameter as a JSON array and returns false
                            // for an empty or unparsable answer, which is treated the same as
                            // having no license.
                            boolean tReturn = setLicenses(tThis.getParamString(), ((FSBaseScene) pActivity));

                            if(tReturn) {
                                // 2 (SVOD) and 3 (TVOD) both lead to pOk.
                                if (CheckActiveLicenseWithItem() == 1) // nincs érvényes licensz
                                {
                                    if (checkLicenseWrong != null) {
                                        Log.e("fuso", "FSUser.CheckActiveLicense() - checkLicenseWrong != null");
                                        checkLicenseWrong.run();
                                    }
                                } else // SVOD vagy TVOD
                                {
                                    if (checkLicenseOk != null) {
                                        Log.i("fuso", "FSUser.CheckActiveLicense() - SVOD OR TVOD OK");
                                        checkLicenseOk.run();
                                    }
                                }
                            }
                            else
                            {
                                if (checkLicenseWrong != null)
                                {
                                    Log.e("fuso", "FSUser.setLicenses() - !tReturn && checkLicenseWrong != null");
                                    checkLicenseWrong.run();
                                }
                            }
                        }
                    });
                }
            }
        };
        Runnable tFail = new Runnable() {
            @Override
            public void run() {
                if (pActivity == null) {
                    Log.d("fuso", "currentActivity == null --> return");
                } else {
                    Log.d("fuso", "currentActivity != null --> continue");

                    ((FSBaseScene) pActivity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((FSBaseScene) pActivity).getSafeToast().show(R.string.def_service_fail);
                        }
                    });
                }
            }
        };

        ((FSBaseScene) pActivity).getFsServer().AddGetPodcastLicenses(tDone, tFail);
	}
	
	/**
	 * Ignores any item: returns 2 as soon as one subscription license ("s") passes Check,
	 * otherwise 1.
	 */
	public byte CheckActiveLicense()
	{
		for(FSLicense tLicense : licenses)
		{
			if(tLicense.getVodType().equals("s"))
			{
				if(tLicense.Check())
				{
					return 2;
				}
			}
		}
		
		return 1;
	}
	
	/**
	 * Returns 3 when pItem is a rental ("t") and a rental license for the same numeric id passes
	 * Check, otherwise 0; the no-match value here is 0, while the other two checks use 1.
	 */
	public byte CheckActiveRent(FSItem pItem)
	{
		if(pItem.getVodType().equals("t"))	// TVOD
		{
			for(FSLicense tLicense : licenses)
			{
				if(tLicense.getVodType().equals("t"))
				{
					// License item ids are strings, so they are parsed to compare with the item's
					// int id; a non-numeric id throws NumberFormatException.
					if(pItem.getFusoId() == Integer.parseInt(tLicense.getItemId())) { 
						if(tLicense.Check())
						{
							return 3;
						}
					}
				}
			}
		}
		return 0;
	}

    // return 1 = nem OK || 2 == SVOD || 3 == TVOD
    public byte CheckActiveLicenseWithItem()
    {
        // Needs checkLicenseItem already set by CheckLicenseWithItem. An "s" item needs any valid
        // subscription license, a "t" item needs a valid rental license for its own id, and any
        // other type falls through to 1.
        if(checkLicenseItem.getVodType().equals("s"))	// SVOD
        {
            for(FSLicense tLicense : licenses)
            {
                if(tLicense.getVodType().equals("s"))
                {
                    if(tLicense.Check())
                    {
                        return 2;
                    }
                }
            }
        }
        else if(checkLicenseItem.getVodType().equals("t"))	// TVOD
        {
            for(FSLicense tLicense : licenses)
            {
                if(tLicense.getVodType().equals("t"))
                {
                    if(checkLicenseItem.getFusoId() == Integer.parseInt(tLicense.getItemId())) {
                        if(tLicense.Check())
                        {
                            return 3;
                        }
                    }
                }
            }
        }

        return 1;
    }

    /**
     * Clears the list first, so a null, empty or unparsable string leaves no licenses. Returns
     * true once the array has at least one element; a JSONException part way through the loop is
     * caught, keeping the licenses added so far and still returning true.
     */
    public boolean setLicenses(String pLicenses, Activity pActivity)
    {
        Log.v("fuso","pLicenses == "+pLicenses);
        licenses.clear();
        boolean tReturn = false;
        if(pLicenses != null && !pLicenses.isEmpty()) {
            try {
                JSONArray tJSON = new JSONArray(pLicenses);
                if(tJSON.length() > 0)
                {
                    Log.i("fuso","FSUser.setLicenses() - tJSON.length() == "+tJSON.length());

                    tReturn = true;
                    for(int lIndex = 0; lIndex < tJSON.length(); lIndex++)
                    {
                        FSLicense tLicense = new FSLicense(pActivity);
                        tLicense.SetFromJSON(tJSON.getJSONObject(lIndex), pActivity);
                        licenses.add(tLicense);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tReturn;
    }

	/**
	 * Validates a password, showing a toast and returning true on the first rule broken. With
	 * pSecond set and a non-null second value, the inputs swap, so the second field is the one
	 * validated and the first is only compared for equality.
	 */
	public boolean checkPassword(FSBaseScene pActivity, String pPwd_1, String pPwd_2, boolean pSecond)
	{
        String tFirstInput = pPwd_1;
        String tSecondInput = pPwd_2;
        if(tSecondInput != null && pSecond) {
            tFirstInput = pPwd_2;
            tSecondInput = pPwd_1;
        }
		if(tFirstInput.length() == 0)
		{
            pActivity.getSafeToast().show(R.string.pwd_empty);
			return true;
		}
		// At least six characters are required; "Ab1_c", with five, is rejected as too short.
		if(tFirstInput.length() > 5)
		{
			int tAt = tFirstInput.indexOf('?');
			int tDot = tFirstInput.lastIndexOf('.');
			// Any '?' or '.' anywhere rejects the password.
			if(tAt == -1 && tDot == -1)
			{
				String tCompareString_1 = "abcdefghijklmnopqrstuvwxyz";
				String tCompareString_2 = "0123456789";
				String tCompareString_3 = "_";
				boolean tWrong_1;
				boolean tWrong_2;
				boolean tWrong_3; 
				boolean tWrong_4;
				boolean bPwdHasLowerChar = false;
				boolean bPwdHasUpperChar = false;
				boolean bPwdHasNumber = false;
				// Each character must be a lowercase or uppercase ASCII letter, a digit or '_';
				// the three flags record which classes appeared.
				for(int i = 0; i < tFirstInput.length(); i++)
				{
					tWrong_1 = true;
					tWrong_2 = true;
					tWrong_3 = true;
					tWrong_4 = true;
					int j = 0;
					while(j < tCompareString_1.length())
					{
						if(tFirstInput.charAt(i) == tCompareString_1.charAt(j))
						{
							if(!bPwdHasLowerChar)
								bPwdHasLowerChar = true;	// Ha legalább egy kisbetű volt
							tWrong_1 = false;
							break;
						}
						j++;
					}
					j = 0;
					while(j < tCompareString_1.length())
					{
						if(tFirstInput.charAt(i) == Character.toUpperCase(tCompareString_1.charAt(j)))
						{
							if(!bPwdHasUpperChar)
								bPwdHasUpperChar = true;	// Ha legalább egy nagybetű volt
							tWrong_2 = false;
							break;
						}
						j++;
					}
					j = 0;
					while(j < tCompareString_2.length())
					{
						if(tFirstInput.charAt(i) == tCompareString_2.charAt(j))
						{
							if(!bPwdHasNumber)
								bPwdHasNumber = true;	// Ha legalább egy szám volt
							tWrong_3 = false;
							break;
						}
						j++;
					}
					j = 0;
					while(j < tCompareString_3.length())
					{
						if(tFirstInput.charAt(i) == tCompareString_3.charAt(j))
						{
							tWrong_4 = false;
							break;
						}
						j++;
					}
					
					if(tWrong_1 && tWrong_2 && tWrong_3 && tWrong_4)
					{// ez se nem kisbetű, se nem nagybetű, se nem szám, se nem _
                        pActivity.getSafeToast().show(R.string.pwd_wrong);
						return true;
					}
				}
				
				// Mindenből kellett, hogy legyen
				if(!(bPwdHasLowerChar && bPwdHasUpperChar && bPwdHasNumber))
				{
                    // Reached for "abc_12", which lacks an uppercase letter, whereas "Abc_12"
                    // passes.
                    pActivity.getSafeToast().show(R.string.pwd_required);
					return true;
				}
                // Equality is checked only after the validated value passes every rule.
                if(tSecondInput != null && !tFirstInput.equals(tSecondInput)) {
                    pActivity.getSafeToast().show(R.string.pwd_mismatch);
                    return true;
                }
                return false;
			}
			else
			{// Volt benne ? vagy .
                pActivity.getSafeToast().show(R.string.pwd_wrong);
				return true;
			}
		}
		else
		{
            pActivity.getSafeToast().show(R.string.pwd_short);
			return true;
		}
	}	
	
	/**
	 * Follows the same pattern as checkPassword, including the pSecond swap, for an email address.
	 */
	public boolean checkEmail(FSBaseScene pActivity, String pEmail_1, String pEmail_2, boolean pSecond)
	{
        String tFirstInput = pEmail_1;
        String tSecondInput = pEmail_2;
        if(tSecondInput != null && pSecond) {
            tFirstInput = pEmail_2;
            tSecondInput = pEmail_1;
        }
		if(tFirstInput.length() == 0)
		{
            pActivity.getSafeToast().show(R.string.email_empty);
			return true;
		}

		if(tFirstInput.length() >= 5)
		{
			int tAt = tFirstInput.indexOf('@');
			int tDot = tFirstInput.lastIndexOf('.');
			if(tAt != -1 && tDot != -1 && tAt <= tDot)
			{
				String tCompareString = "abcdefghijklmnopqrstuvwxyz0123456789_.@!#$%&'*+-/=?^`{|}~";
				boolean tWrong;
				for(int i = 0; i < tFirstInput.length(); i++)
				{
					tWrong = true;
					for(int j = 0; j < tCompareString.length(); j++)
					{
						if(Character.toLowerCase(tFirstInput.charAt(i)) == tCompareString.charAt(j))
						{
							tWrong = false;
							break;
						}
					}
					if(tWrong)
					{
                        pActivity.getSafeToast().show(R.string.email_wrong);
						return true;
					}
				}
                // The comparison is case-sensitive, so addresses that differ only in letter case
                // count as a mismatch.
                if(tSecondInput != null && !tFirstInput.equals(tSecondInput)) {
                    pActivity.getSafeToast().show(R.string.email_mismatch);
                    return true;
                }
                return false;
			}
			else
			{
                pActivity.getSafeToast().show(R.string.email_wrong);
				return true;
			}
		}
		else
		{
            pActivity.getSafeToast().show(R.string.email_wrong);
			return true;
		}
	}
	
	/**
	 * Rejects pName if any lowercased character is missing from the user_name_comparestring
	 * resource, showing pWrong; an empty name passes.
	 */
	public boolean checkName(FSBaseScene pActivity, String pName, String pWrong)
	{
		String tCompareString = pActivity.getString(R.string.user_name_comparestring);
		boolean tWrong;
		for(int i = 0; i < pName.length(); i++)
		{
			tWrong = true;
			for(int j = 0; j < tCompareString.length(); j++)
			{
				if(Character.toLowerCase(pName.charAt(i)) == tCompareString.charAt(j))
				{
					tWrong = false;
					break;
				}
			}
			if(tWrong)
			{
                pActivity.getSafeToast().show(pWrong);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Accepts only a string of ASCII digits whose value lies between 0 and 18 inclusive, returning
	 * false; anything else shows age_wrong and returns true.
	 */
	public boolean checkAge(FSBaseScene pActivity, String pAge)
	{
		String tCompareString = "0123456789";
		boolean tWrong;
		for(int i = 0; i < pAge.length(); i++)
		{
			tWrong = true;
			for(int j = 0; j < tCompareString.length(); j++)
			{
				if(Character.toLowerCase(pAge.charAt(i)) == tCompareString.charAt(j))
				{
					tWrong = false;
					break;
				}
			}
			if(tWrong)
			{
                pActivity.getSafeToast().show(R.string.age_wrong);
				return true;
			}
		}
		// An empty string passes the loop but makes parseInt throw, as does a digit string too
		// long for an int, and both fall through to the error toast; "19" parses but is out of
		// range.
		try {
			int tAge = Integer.parseInt(pAge);
			if(tAge >= 0 && tAge <= 18)
				return false;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
        pActivity.getSafeToast().show(R.string.age_wrong);
		return true;
	}

	/**
	 * Reuses the guest credentials stored under "gn" and "gp", creating and storing new ones when
	 * either is missing or empty. It then asks the server whether that user exists, with pDone as
	 * the success path; otherwise tDontExists starts a session and registers the guest, passing
	 * pDone and pFail on.
	 */
	public void checkGuest(final Runnable pDone, final Runnable pFail)
	{
        String tUserName = FSSettings.GetEncryptedString(currentActivity, "Global", "gn");
        String tPassword = FSSettings.GetEncryptedString(currentActivity, "Global", "gp");

        // Ha még nincs vendég fiók, generálunk egyet és elmentjük
        if (tUserName == null || tUserName.isEmpty() || tPassword == null || tPassword.isEmpty())
        {
            SecureRandom tRandom = new SecureRandom();
            // nextInt(1000000) gives 0 to 999999, so the suffix runs from 1 to 1000000.
            tUserName = "androidguest" + Integer.toString(tRandom.nextInt(1000000) + 1);
            tPassword = generateGuestPassword(tRandom);

            Log.i("FSUser guest == true", "Save - Name and Pwd");
            FSSettings.SetEncryptedString(currentActivity, "Global", "gn", tUserName);
            FSSettings.SetEncryptedString(currentActivity, "Global", "gp", tPassword);
        }

        Runnable tDontExists = new Runnable() {
            @Override
            public void run() {
                Log.d("tOk", "tOk Run");

                if (currentActivity == null) {
                Log.d("fuso", "currentActivity == null --> return");
                } else {
                    Log.d("fuso", "currentActivity != null --> continue");

                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("tOk", "tOk runOnUiThread Run");

                            Runnable tDoneInitiate = new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("fsUser", "tDoneInitiate Run");
                                    if (currentActivity == null) {
                                        Log.d("fuso", "currentActivity == null --> return");
                                    } else {
                                        Log.d("fuso", "currentActivity != null --> continue");

                                        currentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.d("fsUser", "tDoneInitiate runOnUiThread Run");
                                                // The credentials are read back from settings rather
                                                // than captured, which yields the values stored
                                                // above.
                                                currentActivity.getFsServer().AddRegister(
                                                        FSSettings.GetEncryptedString(currentActivity, "Global", "gn"),
                                                        FSSettings.GetEncryptedString(currentActivity, "Global", "gp"),
                                                        true, pDone, pFail);
                                            }
                                        });
                                    }
                                }
                            };

                            // Registration runs only after this call invokes tDoneInitiate; pFail
                            // is handed to both the session step and the registration step.
                            currentActivity.getFsServer().AddInitiateSession(false, "YOUR_REG_CLIENT_ID", "YOUR_REG_SECRET", tDoneInitiate, pFail);
                        }
                    });
                }
            }
        };

    	currentActivity.getFsServer().AddUserExists(tUserName, pDone, tDontExists);
	}

    /**
     * Builds a 16-character password from 62 letters and digits that meets checkPassword's rules:
     * it has more than five characters, uses only letters and digits, and contains at least one
     * lowercase letter, one uppercase letter and one digit, guaranteed by the first three slots.
     */
    private static String generateGuestPassword(SecureRandom pRandom)
    {
        String tLower = "abcdefghijklmnopqrstuvwxyz";
        String tUpper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String tDigits = "0123456789";
        String tAll = tLower + tUpper + tDigits;
        char[] tChars = new char[16];
        tChars[0] = tLower.charAt(pRandom.nextInt(tLower.length()));
        tChars[1] = tUpper.charAt(pRandom.nextInt(tUpper.length()));
        tChars[2] = tDigits.charAt(pRandom.nextInt(tDigits.length()));
        for (int i = 3; i < tChars.length; i++)
            tChars[i] = tAll.charAt(pRandom.nextInt(tAll.length()));
        // A Fisher–Yates shuffle moves the three guaranteed characters to random positions, so the
        // password does not always start with lower, upper and digit.
        for (int i = tChars.length - 1; i > 0; i--)
        {
            int j = pRandom.nextInt(i + 1);
            char tTmp = tChars[i];
            tChars[i] = tChars[j];
            tChars[j] = tTmp;
        }
        return new String(tChars);
    }
}
