/*
 * Converts between server date text, Date objects and display strings, and renders how long ago a
 * moment was using localized Android string resources. Static helpers share five SimpleDateFormat
 * instances: two read the "yyyy-MM-dd'T'HH:mm:ss" input pattern, one in the device zone and one
 * forced to UTC, and three write date-time, time-only and date-only text. The static
 * getFormatedTime(Context, Date, boolean) and the instance getFormatedTime(boolean) sort elapsed
 * time into the same buckets, and the instance form works on the date captured by a constructor.
 * The string constructor parses the same text in both zones and keeps the millisecond difference;
 * if the device-zone parse fails, both dates stay null and getFormatedTime(boolean) returns an
 * empty string.
 */
package tv.fuso.fuso.util;

import android.content.Context;
import android.util.Log;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import tv.fuso.fuso.R;

/**
 * Combines stateless static helpers with per-instance state for one moment; the instance methods
 * read the date and pUTCDate set by whichever constructor was used.
 */
public class FSTime
{
    // ================================================= Format =====================================================
    private static SimpleDateFormat inFormat        = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");        // Bejövő dátum formátuma -> 2014-11-16T15:52:53
    /**
     * Uses the same pattern as inFormat and differs only in being switched to UTC by getUTCFormat,
     * so the two read the same text into instants that differ by the device's zone offset.
     */
    private static SimpleDateFormat inUTCFormat     = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");        // Bejövő dátum formátuma -> 2014-11-16T15:52:53
    /**
     * The output formats keep the default zone, so a parsed instant is shown in device local time.
     */
    private static SimpleDateFormat outFormat       = new SimpleDateFormat("yyyy. MM. dd. HH:mm");          // Kimenő dátum formátuma -> 2014. 11. 16. 16:01
    private static SimpleDateFormat outTime         = new SimpleDateFormat("HH:mm");                        // Kimenő idő formátuma -> 16:01
    private static SimpleDateFormat outDate         = new SimpleDateFormat("yyyy. MM. dd.");                // Kimenő dátum formátuma -> 2014. 11. 16.

    /**
     * Returns the shared field itself, so a caller that changes its zone or pattern also changes
     * parsing in createDateWithFormat and in the string constructor.
     */
    public static SimpleDateFormat getInFormat()
    {
        return inFormat;
    }

    public static SimpleDateFormat getUTCFormat()
    {
        // The zone is set on each call rather than at field creation; the field is private and
        // read only here, so every UTC parse passes through this line.
        inUTCFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return inUTCFormat;
    }
    public static SimpleDateFormat getOutFormat()
    {
        return outFormat;
    }
    public static SimpleDateFormat getOutTime()
    {
        return outTime;
    }
    public static SimpleDateFormat getOutDate()
    {
        return outDate;
    }

    // ============================================= Segedfeladatok ===================================================
    // ---------------------------------------------------------------------------------------------------------------
    // Megvizsgálja, hogy pCompare dátum a pStart és pStop közötti idõintervallumban érvényes-e
    // kimenet:  1  - ha pCompare a két bemenet közötti idõintervallumon kívül van nagyobb értékkel
    //           0  - ha pCompare a két bemenet közötti idõintervallumon belül van
    //          -1  - ha pCompare a két bemenet közötti idõintervallumon kívül van kisebb értékkel
    // ---------------------------------------------------------------------------------------------------------------
    public static int checkDateIsInInterval(Date pStart, Date pStop, Date pCompare) {
        // Default result; it stays -1 when pCompare is earlier than the earlier bound.
        int     tReturn   = -1;

        //  Milisecundum alakra konvertálás
        long tCompare = pCompare.getTime(),
             tStart, tStop;

        // Swaps the bounds when they arrive in reverse, so argument order does not matter. When
        // the bounds are equal, the else branch runs and the interval is empty: with both at 100
        // ms, a compare value of 100 gives 1 and 99 gives -1, never 0.
        if (pStart.getTime() < pStop.getTime()) {
            tStart = pStart.getTime();
            tStop  = pStop.getTime();
        }
        else {
            tStart = pStop.getTime();
            tStop  = pStart.getTime();
        }

        // Csekkolás, vizsgálat
        if (tCompare >= tStart) {   // különben -1 marad

            // The interval is half-open [start, stop): with start 100 and stop 200, a compare
            // value of 150 gives 0, 200 gives 1 and 99 gives -1. The following else-if always
            // holds when reached, because tCompare >= tStart was already checked.
            if (tStop <= tCompare) tReturn = 1;
            else if ((tStart <= tCompare) && (tCompare < tStop)) tReturn = 0;
        }

        return tReturn;

    }

    // ---------------------------------------------------------------------------------------------------------------
    // Megvizsgálja, hogy a @pDate mai napra esik-e
    // ---------------------------------------------------------------------------------------------------------------
    public static boolean isTodayTime(Date pDate) {
        boolean tReturn = false;

        long tDateTime = pDate.getTime();
        // Both day bounds come from the current time in the default zone, so "today" means the
        // device's local calendar day.
        Date  tNowDate = new Date();

        // Maiat nap 00-24 alakra konvertálás
        Calendar tStart = Calendar.getInstance();
            tStart.setTime(tNowDate);
            tStart.set(Calendar.HOUR_OF_DAY, 0);
            tStart.set(Calendar.MINUTE, 0);
            tStart.set(Calendar.SECOND, 0);
            tStart.set(Calendar.MILLISECOND, 0);

        Calendar tStop = Calendar.getInstance();
            tStop.setTime(tNowDate);
            // Stop is the last millisecond of the day and the check below is inclusive at both
            // ends, so it covers 00:00:00.000 through 23:59:59.999.
            tStop.set(Calendar.HOUR_OF_DAY, 23);
            tStop.set(Calendar.MINUTE, 59);
            tStop.set(Calendar.SECOND, 59);
            tStop.set(Calendar.MILLISECOND, 999);

        // Ellenörzés
        if (tStart.getTimeInMillis() <= tDateTime && tDateTime <= tStop.getTimeInMillis()) tReturn = true;

        return tReturn;
    }

    // Date setter segedfüggvény
    public static Date createDateWithFormat(String pDateString, SimpleDateFormat pFormat) {
        SimpleDateFormat tFormat = pFormat;
        Date tReturn             = null;

        // A null format falls back to inFormat, the device-zone input pattern.
        if (pFormat == null) tFormat = FSTime.getInFormat();

        try {
            tReturn = tFormat.parse(pDateString);
        } catch (ParseException e) {
            Log.e("fuso", "FSTime.createDateWithFormat( "+pDateString+" )");
            // A parse failure yields the current time instead of null, so callers always get a
            // Date but can tell bad text from "now" only through the log line.
            tReturn = new Date();
        }
        return tReturn;
    }

    // Idõ utolsó fele:  16:35
    public static String getFormatedTimeOnly(Date pDate) { return FSTime.getOutTime().format(pDate); }

    // Dátum kilist.  -  2015. 04. 05.
    public static String getFormatedDateOnly(Date pDate) { return FSTime.getOutDate().format(pDate); }


    // Kiolvassa a hét napjának nevét
    public static String gatDayString(Context pContext, Date pDate) {
        String  tReturn     = "";

        // Adott nap kiolvasása
        Calendar tCalendar = Calendar.getInstance();
            tCalendar.setTime(pDate);

        // Adott naphoz tartozó szöveg kiolvasása
        int tDay = tCalendar.get(Calendar.DAY_OF_WEEK);

        // Maps Calendar's DAY_OF_WEEK values, SUNDAY=1 through SATURDAY=7, to localized resources;
        // the empty default would leave "".
        switch (tDay) {
            case Calendar.SUNDAY:
                tReturn = pContext.getString(R.string.fstime_sunday);
                break;

            case Calendar.MONDAY:
                tReturn = pContext.getString(R.string.fstime_monday);
                break;

            case Calendar.TUESDAY:
                tReturn = pContext.getString(R.string.fstime_tuesday);
                break;

            case Calendar.WEDNESDAY:
                tReturn = pContext.getString(R.string.fstime_wednesday);
                break;

            case Calendar.THURSDAY:
                tReturn = pContext.getString(R.string.fstime_thursday);
                break;

            case Calendar.FRIDAY:
                tReturn = pContext.getString(R.string.fstime_friday);
                break;

            case Calendar.SATURDAY:
                tReturn = pContext.getString(R.string.fstime_saturday);
                break;

            default:
        }

        return tReturn;
    }

    // Formázott idõ  - idõpont, vagy pár napja mikor volt (önállóan)
    public static String getFormatedTime(Context pContext, Date pDate, boolean pPostFix)
    {
        // A null date gives an empty string; with pPostFix false or a null context, only the plain
        // outFormat text is returned, with no relative part.
        String  tReturn     = "",
                tString     = "";

        if (pDate == null) {
            return tReturn;
        }

        // Napkülönbség számolása
        Date tCurrDate = new Date();

        if ( pPostFix && pContext!=null ) { // idö-függvényes megjelenítés
            // A positive value means pDate lies in the past; a future date makes it negative and
            // falls to the plain-format branch.
            long elapsedTime = tCurrDate.getTime() - pDate.getTime();

            // Only an exact 0 ms difference gets the fixed " (friss)" suffix.
            if ( elapsedTime==0 ) {
                tReturn = getOutFormat().format(pDate) + " (friss)";
                return tReturn;

            } else if ( elapsedTime>0 ) { // elmúlt idö
                tString =  "";

                // The buckets are tested from shortest to longest, each upper bound exclusive.
                // Long division already truncates, so Math.floor changes nothing: 90 s gives 1
                // minute and 59 s gives 0.
                if ( elapsedTime<(60*60*1000) ) {  // elmult idö 1 óránál kisebb
                    int tmpMin = (int)Math.floor( elapsedTime/(60*1000) );
                    // Below one minute tmpMin is 0, tString stays empty, and the check further
                    // down returns the plain formatted date.
                    if ( tmpMin>0 ) {
                        tString = pContext.getString(R.string.text_Time_BeforeMin) + tmpMin + " " + pContext.getString(R.string.text_Time_AfterMin);
                    } // if (másodpercnél nem törõdünk)

                } else if ( elapsedTime<(24*60*60*1000) ) {    // mai nap
                    // Covers 1 h to under 24 h; for example 5,400,000 ms (90 minutes) gives 1
                    // hour.
                    tString = pContext.getString(R.string.text_Time_BeforeHour) + " " + (int)Math.floor(elapsedTime/(60*60*1000)) + " " + pContext.getString(R.string.text_Time_AfterHour);

                } else if ( elapsedTime<(2*24*60*60*1000) ) {  // tegnap
                    // Covers 24 h to under 48 h by elapsed milliseconds, not by calendar day
                    // boundaries.
                    tString = pContext.getString(R.string.text_Time_Yesterday);

                } else if ( elapsedTime<(7*24*60*60*1000) ) {    // most hete
                    // Covers 2 to under 7 days; 3.5 days truncates to 3.
                    tString = pContext.getString(R.string.text_Time_BeforeDay) + " " + (int)Math.floor(elapsedTime/(24*60*60*1000)) + " " + pContext.getString(R.string.text_Time_AfterDay);

                } else if ( elapsedTime<(2*7*24*60*60*1000) ) {  // vagy egy hete
                    // Covers 7 to under 14 days. The bounds up to here fit in int
                    // (2*7*24*60*60*1000 = 1,209,600,000), but 4*7*24*60*60*1000 is 2,419,200,000
                    // and exceeds int range, which is why the later constants are long.
                    tString = pContext.getString(R.string.text_Time_OneWeek);

                } else if ( elapsedTime<(4*7*24*60*60*1000L) ) {  // pár hete
                    // Covers 14 to under 28 days; whole weeks are counted, so 20 days gives 2.
                    tString = pContext.getString(R.string.text_Time_BeforeWeek) + " " + (int)Math.floor(elapsedTime/(7*24*60*60*1000)) + " " + pContext.getString(R.string.text_Time_AfterWeek);

                } else if ( elapsedTime<(2*30*24*60*60*1000L) ) { // kb. egy hónapja
                    // Covers 28 to under 60 days.
                    tString = pContext.getString(R.string.text_Time_OneMonth);

                } else if ( elapsedTime<(365*24*60*60*1000L) ) {   // pár hónapja
                    // Covers 60 to under 365 days, counting a month as 30 days, so 100 days gives
                    // 3.
                    tString = pContext.getString(R.string.text_Time_BeforeMonth) + " " + (int)Math.floor(elapsedTime/(30*24*60*60*1000L)) + " " + pContext.getString(R.string.text_Time_AfterMonth);

                } else { // egy évnél régebben
                    tString = pContext.getString(R.string.text_Time_MoreOneYear);
                }

                // tString is empty only in the under-one-minute case.
                if ( tString.isEmpty() ) {
                    // kihagyjuk
                    tReturn = getOutFormat().format(pDate);
                    return tReturn;

                } else {
                    // Removes one leading and one trailing space, which appear when a prefix or
                    // suffix resource is empty; for example, an empty AfterHour text leaves "... 3
                    // ", which becomes "... 3".
                    if ( tString.indexOf(" ")==0 ) tString = tString.substring(1); // 1 karakterrel, igy szóköz levag
                    if ( tString.lastIndexOf(" ")==tString.length()-1 ) tString = tString.substring(0, tString.length()-1); // záró szóköz levágása
                    tReturn = getOutFormat().format(pDate) + " (" + tString + ")";
                }

            } else {
                // A future date gets only the plain formatted text.
                tReturn = getOutFormat().format(pDate);
            }

        } else {    // Csak idõpont
            tReturn = getOutFormat().format(pDate);
        }

        return tReturn;
    }

    // Hónap és nap kiírása
    public static String getFormatedMonthAndDay(Context pContext, Date pDate) {
        // Aktuális hónap kikérése, magyarosan
        Calendar tCalendar = Calendar.getInstance();
            tCalendar.setTime(pDate);

        // MONTH is zero-based (JANUARY=0) and is matched against the Calendar constants. The
        // result is the weekday name followed by the month name and day number in parentheses,
        // e.g. for Sunday 5 April: "<Sunday text> (<April text> 5.)".
        int     tMonth      = tCalendar.get(Calendar.MONTH),
                tDay        = tCalendar.get(Calendar.DAY_OF_WEEK),
                tDate       = tCalendar.get(Calendar.DAY_OF_MONTH);

        // Nap szöveges reprezentációja
        String      tReturn = "";


        switch (tDay) {
            case Calendar.SUNDAY:
                tReturn += pContext.getString(R.string.fstime_sunday);
                break;

            case Calendar.MONDAY:
                tReturn += pContext.getString(R.string.fstime_monday);
                break;

            case Calendar.TUESDAY:
                tReturn += pContext.getString(R.string.fstime_tuesday);
                break;

            case Calendar.WEDNESDAY:
                tReturn += pContext.getString(R.string.fstime_wednesday);
                break;

            case Calendar.THURSDAY:
                tReturn += pContext.getString(R.string.fstime_thursday);
                break;

            case Calendar.FRIDAY:
                tReturn += pContext.getString(R.string.fstime_friday);
                break;

            case Calendar.SATURDAY:
                tReturn += pContext.getString(R.string.fstime_saturday);
                break;

            default:
        }

        // Hónap szöveges reprezentációja
        tReturn += " (";

        switch (tMonth) {
            case Calendar.JANUARY:
                tReturn += pContext.getString(R.string.fstime_jan);
                break;

            case Calendar.FEBRUARY:
                tReturn += pContext.getString(R.string.fstime_febr);
                break;

            case Calendar.MARCH:
                tReturn += pContext.getString(R.string.fstime_marc);
                break;

            case Calendar.APRIL:
                tReturn += pContext.getString(R.string.fstime_apr);
                break;

            case Calendar.MAY:
                tReturn += pContext.getString(R.string.fstime_may);
                break;

            case Calendar.JUNE:
                tReturn += pContext.getString(R.string.fstime_jun);
                break;

            case Calendar.JULY:
                tReturn += pContext.getString(R.string.fstime_jul);
                break;

            case Calendar.AUGUST:
                tReturn += pContext.getString(R.string.fstime_aug);
                break;

            case Calendar.SEPTEMBER:
                tReturn += pContext.getString(R.string.fstime_sep);
                break;

            case Calendar.OCTOBER:
                tReturn += pContext.getString(R.string.fstime_oct);
                break;

            case Calendar.NOVEMBER:
                tReturn += pContext.getString(R.string.fstime_nov);
                break;

            case Calendar.DECEMBER:
                tReturn += pContext.getString(R.string.fstime_dec);
            default:
        }

        tReturn += " " + tDate + ".)";

        return tReturn;
    }

    // =========================================== Feladat valtozok ===================================================
    private Date    date 	        = null;                 // Feldolgozott dátum
    /**
     * pUTCDate holds the same wall-clock text read as UTC; curretnDate is replaced on each
     * getFormatedTime(boolean) call.
     */
    Date            pUTCDate        = null,
                    curretnDate 	= null;
    Calendar        calendar        = null;
    Context         currentContext  = null;
    String          UTCString;
    /**
     * pUTCDate minus date in milliseconds; it stays 0 when a parse fails and is set to 0 by the
     * Date constructor.
     */
    long            timeZoneDiff;

    //--------In PubDate--------
    public Date getpDate() {
        return date;
    }

    public Date getpDateSqlTimeStamp() {
        // Throws NullPointerException when date is null, which is the state after a failed parse
        // in the string constructor.
        return new Timestamp(date.getTime());
    }

    public FSTime(Context tActivity, String tUTCString) {
        currentContext  = tActivity;
        UTCString       = tUTCString;

        calendar = Calendar.getInstance();
        curretnDate = new Date();

        // The UTC parse is nested, so it runs only after the device-zone parse succeeds; if the
        // first parse fails, date and pUTCDate both stay null.
        try {
            date = FSTime.getInFormat().parse(tUTCString);
            try {
                pUTCDate = FSTime.getUTCFormat().parse(tUTCString);
                // In a UTC+1 zone, "2014-11-16T15:52:53" read locally is 14:52:53 UTC and read as
                // UTC is 15:52:53 UTC, giving +3,600,000.
                timeZoneDiff = pUTCDate.getTime()-getpDate().getTime();
                Log.i("PubDate 2 New", "1. timeZoneDiff == "+timeZoneDiff);
            } catch (ParseException e) {
                Log.e("fuso", "FSTime - pDate = inUTCFormat.parse( "+tUTCString+" )");
                e.printStackTrace();
            }
        } catch (ParseException e) {
            Log.e("fuso", "FSTime - pDate = inFormat.parse( "+tUTCString+" )");
            e.printStackTrace();
        }
    }

    public FSTime(Context tActivity, Date pDate) {
        currentContext  = tActivity;
        // Copies pDate into two new Date objects, so later changes to the caller's Date do not
        // reach this instance; a null pDate throws NullPointerException here.
        date = new Date(pDate.getTime());
        pUTCDate = new Date(pDate.getTime());

        curretnDate = new Date();
        calendar = Calendar.getInstance();

        // A Date argument gets no zone conversion, so date and pUTCDate are the same instant and
        // the difference is zero.
        timeZoneDiff = 0;
    }

    public String getFormatedTimeOnly() { return FSTime.getOutTime().format(getpDate()); }

    // Formázott idõ
    public String getFormatedTime(boolean pPostFix)
    {
        String tReturn = "";

        // Needs both dates, so an instance left by a failed string parse returns "".
        if ((getpDate()==null) || (pUTCDate==null)) return tReturn;

        // Napkülönbség számolása
        curretnDate = new Date();

        if ( pPostFix ) { // idö-függvényes megjelenítés
            // Applies the same buckets as the static overload, but currentContext is used without
            // a null check, so an instance built with a null context throws on the resource
            // lookups below.
            long elapsedTime = curretnDate.getTime() - getpDate().getTime();

            if ( elapsedTime==0 ) {
                tReturn = getOutFormat().format(getpDate()) + " (friss)";
                return tReturn;

            } else if ( elapsedTime>0 ) { // elmúlt idö
                String tString =  "";

                // Under one minute tmpMin is 0 and tString stays empty, as in the static version.
                if ( elapsedTime<(60*60*1000) ) {  // elmult idö 1 óránál kisebb
                    int tmpMin = (int)Math.floor( elapsedTime/(60*1000) );
                    if ( tmpMin>0 ) {
                        tString = currentContext.getString(R.string.text_Time_BeforeMin) + tmpMin + " " + currentContext.getString(R.string.text_Time_AfterMin);
                    } // if (másodpercnél nem törõdünk)

                } else if ( elapsedTime<(24*60*60*1000) ) {    // mai nap
                    tString = currentContext.getString(R.string.text_Time_BeforeHour) + " " + (int)Math.floor(elapsedTime/(60*60*1000)) + " " + currentContext.getString(R.string.text_Time_AfterHour);

                } else if ( elapsedTime<(2*24*60*60*1000) ) {  // tegnap
                    tString = currentContext.getString(R.string.text_Time_Yesterday);

                } else if ( elapsedTime<(7*24*60*60*1000) ) {    // most hete
                    tString = currentContext.getString(R.string.text_Time_BeforeDay) + " " + (int)Math.floor(elapsedTime/(24*60*60*1000)) + " " + currentContext.getString(R.string.text_Time_AfterDay);

                } else if ( elapsedTime<(2*7*24*60*60*1000) ) {  // vagy egy hete
                    tString = currentContext.getString(R.string.text_Time_OneWeek);

                } else if ( elapsedTime<(4*7*24*60*60*1000L) ) {  // pár hete
                    tString = currentContext.getString(R.string.text_Time_BeforeWeek) + " " + (int)Math.floor(elapsedTime/(7*24*60*60*1000)) + " " + currentContext.getString(R.string.text_Time_AfterWeek);

                } else if ( elapsedTime<(2*30*24*60*60*1000L) ) { // kb. egy hónapja
                    tString = currentContext.getString(R.string.text_Time_OneMonth);

                } else if ( elapsedTime<(365*24*60*60*1000L) ) {   // pár hónapja
                    tString = currentContext.getString(R.string.text_Time_BeforeMonth) + " " + (int)Math.floor(elapsedTime/(30*24*60*60*1000L)) + " " + currentContext.getString(R.string.text_Time_AfterMonth);

                } else { // egy évnél régebben
                    tString = currentContext.getString(R.string.text_Time_MoreOneYear);
                }

                // As in the static version, tString is empty only below one minute, and the plain
                // date is returned.
                if ( tString.isEmpty() ) {
                    // kihagyjuk
                    tReturn = getOutFormat().format(getpDate());
                    return tReturn;

                } else {
                    // Removes one leading and one trailing space left by an empty prefix or suffix
                    // resource.
                    if ( tString.indexOf(" ")==0 ) tString = tString.substring(1); // 1 karakterrel, igy szóköz levag
                    if ( tString.lastIndexOf(" ")==tString.length()-1 ) tString = tString.substring(0, tString.length()-1); // záró szóköz levágása
                    tReturn = getOutFormat().format(getpDate()) + " (" + tString + ")";

                }

            } else {
                // A future date gets only the plain formatted text.
                tReturn = getOutFormat().format(getpDate());
            }

        } else {    // Csak idõpont
            tReturn = getOutFormat().format(getpDate());
        }

        return tReturn;
    }
}
