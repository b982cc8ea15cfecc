package tv.fuso.fuso.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Set of methods for managing settings
 */
public class FSSettings {
    /**
     * Set string parameter in the given file
     * @param pContext acivity
     * @param pFile file where to set string parameter
     * @param pName name of the parameter
     * @param pValue new value of the parameter
     * @return true if success
     */
    public static boolean SetString(Context pContext, String pFile, String pName, String pValue) {
        // commit() writes synchronously and returns whether the values reached storage.
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(pName, pValue);
        return editor.commit();
    }

    /**
     * Set string parameter in the given file (encrypted before setting)
     * @param pContext acivity
     * @param pFile file where to set string parameter
     * @param pName name of the parameter
     * @param pValue new value of the parameter
     * @return true if success
     */
    public static boolean SetEncryptedString(Context pContext, String pFile, String pName, String pValue) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        try {
            // If encryption throws, nothing is put, the earlier stored value stays, and the
            // method returns false.
            editor.putString(pName, FSEncryption.encrypt(pValue));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return editor.commit();
    }

    /**
     * Get encrypted string parameter in the given file
     * @param pContext acivity
     * @param pFile file where to set string parameter
     * @param pName name of the parameter
     * @return decrypted value of the parameter
     */
    public static String GetEncryptedString(Context pContext, String pFile, String pName) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        String ret = null;
        try {
            // A missing key sends "" to decrypt. The stored text is trimmed before decryption, so
            // surrounding whitespace never reaches it.
            ret = FSEncryption.decrypt(settings.getString(pName, "").trim());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // A null result or any caught exception becomes "", so callers never receive null.
        if( ret == null ) {
            Log.i("FUSO GetEncryptedString()", "NULL !!!!!!!!!!!!!!");
            ret = "";
        }
        return ret;
    }

    /**
     * Get string not encrypted parameter from the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     * @return value of the parameter
     */
    public static String GetString(Context pContext, String pFile, String pName) {
        // A missing key gives "". The stored value comes back trimmed, so leading or trailing
        // spaces are never preserved.
        return pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE).getString(pName, "").trim();
    }

    /**
     * Get string not encrypted parameter from the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName  name of the parameter
     * @param pDefault default value
     * @return value of the parameter
     */
    public static String GetString(Context pContext, String pFile, String pName, String pDefault) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        // pDefault is trimmed too when the key is missing, so it must not be null.
        return settings.getString(pName, pDefault).trim();
    }

    /**
     * Set boolean parameter in the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     * @param tValue new value of the parameter
     * @return true if success
     */
    public static boolean SetBoolean(Context pContext, String pFile, String pName, boolean tValue) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(pName, tValue);
        return editor.commit();
    }

    /**
     * Get boolean parameter in the given file
     * @param pContext acivity
     * @param tFile file to be processed
     * @param pName name of the parameter
     * @return value of the parameter
     */
    public static boolean GetBoolean(Context pContext, String tFile, String pName) {
        SharedPreferences settings = pContext.getSharedPreferences(tFile, Context.MODE_PRIVATE);
        // A missing key reads as false, which cannot be told apart from a stored false. Use the
        // overload with a default if that matters.
        return settings.getBoolean(pName, false);
    }

    /**
     * Get boolean parameter in the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     * @param pDefault default value
     * @return value of the parameter
     */
    public static boolean GetBoolean(Context pContext, String pFile, String pName, boolean pDefault) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        return settings.getBoolean(pName, pDefault);
    }

    /**
     * Remove boolean parameter in the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     */
    public static void RemoveBoolean(Context pContext, String pFile, String pName) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        // Removes the key whatever type it holds. The commit result is discarded.
        settings.edit().remove(pName).commit();
    }

    /**
     * Set float parameter in the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     * @param tValue new value of the parameter
     * @return true if success
     */
    public static boolean SetFloat(Context pContext, String pFile, String pName, float tValue) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(pName, tValue);
        return editor.commit();
    }

    /**
     * Get float parameter from the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     * @return value of the parameter
     */
    public static float GetFloat(Context pContext, String pFile, String pName) {
        // A missing key reads as 0f.
        return pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE).getFloat(pName, 0f);
    }

    /**
     * Get float parameter from the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     * @param pDefault default value
     * @return value of the parameter
     */
    public static float GetFloat(Context pContext, String pFile, String pName, float pDefault) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        return settings.getFloat(pName, pDefault) ;
    }

    /**
     * Set integer parameter to the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     * @param tValue new value of the parameter
     * @return true if success
     */
    public static boolean SetInt(Context pContext, String pFile, String pName, int tValue) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(pName, tValue);
        return editor.commit();
    }

    /**
     * Get integer parameter from the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     * @return value of the parameter
     */
    public static int GetInt(Context pContext, String pFile, String pName) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        // A missing key reads as 0. A key stored under another type makes SharedPreferences throw
        // ClassCastException.
        return settings.getInt(pName, 0);
    }

    /**
     * Get integer parameter from the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     * @param pDefault default value
     * @return value of the parameter
     */
    public static int GetInt(Context pContext, String pFile, String pName, int pDefault) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        return settings.getInt(pName, pDefault);
    }

    /**
     * Remove integer parameter from the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     */
    public static void RemoveInt(Context pContext, String pFile, String pName) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        settings.edit().remove(pName).commit();
    }

    /**
     * Set long integer parameter in the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     * @param tValue new value of the paramter
     * @return true if success
     */
    public static boolean SetLong(Context pContext, String pFile, String pName, long tValue) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(pName, tValue);
        return editor.commit() ;
    }

    /**
     * Get long integer parameter from the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     * @return value of the parameter
     */
    public static long GetLong(Context pContext, String pFile, String pName) {
        return pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE).getLong(pName, 0);
    }

    /**
     * Get long integer parameter from the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     * @param pDefault default value
     * @return value of the parameter
     */
    public static long GetLong(Context pContext, String pFile, String pName, long pDefault) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        return settings.getLong(pName, pDefault);
    }

    /**
     * Remove long integer parameter from the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     */
    public static void RemoveLong(Context pContext, String pFile, String pName) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        settings.edit().remove(pName).commit();
    }

    /**
     * Set list of integers in the given file (use java.util.Set inside)
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     * @param pList list of integers
     * @return true if success
     */
    public static boolean SetIntList(Context pContext, String pFile, String pName, List<Integer> pList) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Storage is a set of decimal strings, so duplicates and order are lost. For example, [3,
        // 1, 3] is stored as {"1", "3"}.
        Set<String> tSet = new HashSet<>();
        for(int i = 0; i < pList.size(); i++) {
            tSet.add(String.valueOf(pList.get(i)));
        }
        editor.putStringSet(pName, tSet);
        return editor.commit();
    }

    /**
     * Get list of integers from the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     * @return value of the parameter
     */
    public static List<Integer> GetIntList(Context pContext, String pFile, String pName) {
        List<Integer> tList = new ArrayList<Integer>();
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        // The returned order follows set iteration, not the order given to SetIntList. A
        // non-numeric entry makes Integer.valueOf throw NumberFormatException.
        Set<String> tSet = settings.getStringSet(pName, new HashSet<String>());
        for( String tStr : tSet ) {
            tList.add(Integer.valueOf(tStr));
        }
        return tList;
    }

    /**
     * Get list of integers from the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     * @param pDefault default value
     * @return value of the parameter
     */
    public static List<Integer> GetIntList(Context pContext, String pFile, String pName, List<Integer> pDefault) {
        List<Integer> tList = new ArrayList<Integer>();
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        Set<String> tSet = settings.getStringSet(pName, new HashSet<String>());
        // An empty stored set is treated like a missing key. pDefault itself is returned, not a
        // copy.
        if( tSet.size() != 0 ) {
            for( String tStr : tSet ) {
                tList.add(Integer.valueOf(tStr));
            }
            return tList;
        } else
            return pDefault;
    }

    /**
     * Remove parameter from the given file
     * @param pContext acivity
     * @param pFile file to be processed
     * @param pName name of the parameter
     */
    public static void RemoveIntList(Context pContext, String pFile, String pName) {
        SharedPreferences settings = pContext.getSharedPreferences(pFile, Context.MODE_PRIVATE);
        // Removes the key whatever type it holds, so the same name used for an int or boolean is
        // removed too.
        settings.edit().remove(pName).commit();
    }
}
