/*
 * Static helpers for an Android app that share no state. They parse query strings and URL
 * fragments into maps, and show date and time pickers that write their result into a caller's
 * array. They read, write and delete files in the app's files directory and shared_prefs folder,
 * and run checks on numbers, dates and blank values. The date checks build on each other:
 * DateCheck uses PositiveIntegerCheck, and FutureDateCheck and PastDateCheck build slash-joined
 * dates for DateFTCheck. PositiveIntegerCheck is true for non-positive numbers and isNull for
 * non-blank values, so each result has to be read in that sense.
 */
package jp.solvolin.blog_lite.framework.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * メイン以外で使えそうなUtilityを記述しています。
 * 直したいと思わない方がいいと思います。
 *
 *
 */
public class U
{
    /**
     * In SimpleDateFormat the non-ASCII characters after yyyy and MM are literal text, and HH is
     * the 0–23 hour.
     */
    public static final String DATE_PATTERN = "yyyy年MM月dd HH:mm:ss";


    /**
     * 初期メソッドの直接呼び出し禁止
     */
    private U()
    {
    }

    /**
     * 空白の文字列
     */
    private static final String  __BLANK_STRING = "";

    /**
     * url is split on derim as a regular expression, so callers pass an escaped delimiter, as the
     * one-argument overload does with "\\?". Only the text between the first and any second
     * delimiter is parsed: "p?a=1&b=2" gives {a=1, b=2}, and a repeated key keeps its last value.
     * A url without the delimiter, or a pair without '=', has no [1] element and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static HashMap<String, String> parseQuery(final String url, final String derim)
    {
        HashMap<String, String> map = null;
        final String [] params;
        try {
            params = url.split(derim)[1].split("&");
        } catch(final NullPointerException e){
            // map is still null here, so a null url gives null rather than an empty map.
            return map;
        }
        map = new HashMap<String, String>();
        for (final String s: params)
        {
            // -1 keeps an empty value, as in "x=".
            final String [] splitted = s.split("=", -1);
            map.put(splitted[0],splitted[1]);
        }
        return map;
    }

    /**
     * Only the first key of the fragment is kept, and its value stops at the first '&'. For
     * "u#k=abc&e=3" the result is {k=abc}. A null url yields null, and a url without '#' an empty
     * map.
     */
    public static HashMap<String, String> parseHashFragMent(final String url) {
        HashMap<String, String> map = null;
        final String [] hashFrags;
        try {
            hashFrags = url.split("#");
        } catch (final NullPointerException e){
            return map;
        }
        if (hashFrags.length < 2) {
            return new HashMap<String, String>();
        }
        map = new HashMap<String, String>();
        // The value is the text between the first and second '=', so "k=a=b" stores "a". A
        // fragment with no '=' has no splitted[1] and throws.
        final String [] splitted = hashFrags[1].split("=");
        // Only the key is logged, because the value can be an access token.
        Dumper.d("---------#---------"+splitted[0]);
        final String[] params = splitted[1].split("&");
        map.put(splitted[0],params[0]);
        return map;
    }

    public static HashMap<String, String> parseQuery(final String url)
    {
        return parseQuery(url,"\\?");
    }

    /**
     * The result goes to datePonter[1] as yyyy-MM-dd, so the caller passes an array of length two
     * or more.
     * show() returns at once and the slot is filled only when the user confirms, so it must be
     * read after that.
     */
    public static void showDatePickerDialog(final Activity activity, final String[] datePonter) {
        // The dialog opens on the current date of the default time zone.
        final Calendar cl = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth)
            {
                // The picker's month is zero-based.
                assert DateCheck(year, monthOfYear + 1, dayOfMonth):"date error";
                // Year is padded to four digits and month and day to two, so monthOfYear 2 and day
                // 5 end in "-03-05".
                datePonter[1] = String.format("%04d-%02d-%02d",year,monthOfYear + 1,dayOfMonth);
            }
        };
        final DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                                                                       callBack,
                                                                       cl.get(Calendar.YEAR),
                                                                       cl.get(Calendar.MONTH),
                                                                       cl.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Works like showDatePickerDialog: timePonter needs length two or more, and slot 1 is set only
     * after the user confirms, so it must be read later.
     */
    public static void showTimePickerDialog(final Activity activity,final String[] timePonter)
    {
        final Calendar cl = Calendar.getInstance();
        final TimePickerDialog.OnTimeSetListener callBack = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute)
            {
                assert TimeCheck(hourOfDay, minute):"time error";
                // Seconds are always written as 00, so hour 9 and minute 5 give "09:05:00".
                timePonter[1] = String.format("%02d:%02d:00",hourOfDay,minute);
            }
        };
        final TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
                                                                   callBack,
                                                                   cl.get(Calendar.HOUR_OF_DAY),
                                                                   cl.get(Calendar.MINUTE),
                                                                   true);
        timePickerDialog.show();
    }

    /**
     * getFilesPath Contextを受け取り、そのアプリケーションのfilesPathのpath文字列を返却します。
     * @param context
     * @return filesPathのpath文字列
     */
    public static String getFilesPath(final Context context)
    {
        // saveText, loadText and deleteAllLocalFile all build their paths from this, so they work
        // in one directory.
        return context.getFilesDir().getAbsolutePath();
    }

    public static Map<String, ?> pojo2Map(final Object obj)
    {
        // getFields returns only public fields, inherited ones included, so private fields are
        // left out; Field.get boxes primitive values.
        final Field [] fields = obj.getClass().getFields();
        final Map<String,Object> map = new HashMap<String, Object>();
        for (final Field f : fields) {
            try {
                map.put(f.getName(), f.get(obj));
            } catch (final IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (final IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return map;
    }

    /**
     * Dateをyyyy年MM月dd HH:mm:ss表記の文字列に変換して返却します。
     * @param date
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String date2String(final Date date)
    {
        // A new formatter is made on each call, because SimpleDateFormat is not thread-safe; it
        // uses the default locale and time zone.
        final SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        return sdf.format(date);
    }

    public static String file2Base64(final File file)
    {
        // The buffer is sized from file.length(). For an empty file it has length zero, the loop
        // reads nothing, and the result is an empty string.
        final byte [] bytesArray = new byte[(int) file.length()];
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            final ByteArrayOutputStream byteArrayOs = new ByteArrayOutputStream();
            while (fileInputStream.read(bytesArray) > 0) { byteArrayOs.write(bytesArray); }
            // The text is encoded from bytesArray itself; Base64.DEFAULT inserts line breaks into
            // long output.
            return Base64.encodeToString(bytesArray,Base64.DEFAULT);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * saveText Androidの内部ストレージにテキストを保存するためのメソッド
     * filename ファイル名
     * data     テキストはこのString
     * @return 成功したかどうかを返す
     */
    public static boolean saveText(final Context context, final String filename, final String data)
    {
        // filename is appended as given, and FileWriter replaces any file of that name using the
        // platform default charset. A name pointing into a missing subdirectory fails to open and
        // returns false.
        final String path = U.getFilesPath(context) + File.separator + filename;
        FileWriter writer = null;
        try {
            writer = new FileWriter(path);
            writer.write(data);
        } catch (final IOException e) {
            e.printStackTrace();
            // Only open or write failures return false; a failure in close is printed, and the
            // method still returns true.
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * deleteAllLocalFile
     *
     * @param context context
     * @return boolean 常にtrue
     */
    public static boolean deleteAllLocalFile(final Context context)
    {
        // Only direct entries are deleted. File.delete fails on a non-empty subdirectory and its
        // result is ignored, so the returned true does not mean every entry is gone.
        final File targetDir = new File(U.getFilesPath(context));
        if ((targetDir.exists() && targetDir.isDirectory()))
        {
            final File[] fileList = targetDir.listFiles();
            for (final File file : fileList)
            {
                file.delete();
            }
        }
        return true;
    }

    /**
     * loadText 内部ストレージのテキストファイルを読み込むためのメソッド
     *
     * filename ファイル名
     * @return String テキストファイルに書き込まれた文字列
     */
    public static String loadText(final Context context, final String filename) throws IOException
    {
        final String path = U.getFilesPath(context) + File.separator + filename;
        // The reader is opened before the try, so a missing file throws FileNotFoundException to
        // the caller and there is nothing to close.
        final FileReader reader = new FileReader(path);
        final StringBuilder sb = new StringBuilder();
        final char [] buffer = new char[4096];
        int count;
        try {
            while ((count = reader.read(buffer)) > 0) { sb.append(buffer, 0, count); }
        } finally {
            reader.close();
        }
        // trim drops leading and trailing whitespace, so text saved with surrounding spaces or
        // newlines comes back shorter than saveText wrote it.
        return sb.toString().trim();
    }

    /**
     * 時刻の範囲チェック
     *
     * @param hourOfDay
     * @param minute
     * @return
     */
    public static boolean TimeCheck(final int hourOfDay, final int minute) {
        // Accepts hours 0–23 and minutes 0–59, the ranges the time picker produces, so 24:00 is
        // rejected.
        return hourOfDay >= 0 && hourOfDay < 24 && minute >= 0 && minute < 60;
    }

    /**
     * 日付の範囲チェック
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static boolean DateCheck(final String year, final String month, final String day) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, so this
        // overload throws instead of returning false.
        return DateCheck(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
    }

    /**
     * 日付の範囲チェック
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static boolean DateCheck(final int year, final int month, final int day) {
        boolean flag = false;
        // PositiveIntegerCheck is true for numbers that are not positive.
        if (!PositiveIntegerCheck(year) && !PositiveIntegerCheck(month) && !PositiveIntegerCheck(day))
        {
            if (1 <= month && month <= 12)
            {
                // 月によって31日以降存在しない場合をチェック
                int dayEnd;
                if (month == 4 || month == 6 || month == 9 || month == 11)
                {
                    dayEnd = 30;
                }
                else if (month == 2)
                {
                    // Gregorian rule: a year divisible by 4 is a leap year unless it is divisible
                    // by 100, but one divisible by 400 is a leap year again. A year divisible by
                    // 100 but not 400 therefore gets 28.
                    if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
                    {
                        dayEnd = 29;
                    }
                    else
                    {
                        dayEnd = 28;
                    }
                }
                else
                {
                    dayEnd = 31;
                }
                // Example: month 4 with day 31 fails, because dayEnd is 30.
                if (1 <= day && day <= dayEnd) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * 指定した日付が未来か現在かをチェック
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static boolean FutureDateCheck(final int year, final int month, final int day) {
        final Calendar cl = Calendar.getInstance();
        // Today is built as year/month/day without zero padding, with Calendar's zero-based month
        // moved up by one. The target is passed as from and today as to, so the result is true
        // when the target is today or earlier and false when it is later.
        final String nowDate = cl.get(Calendar.YEAR) + "/"
                             + String.valueOf(cl.get(Calendar.MONTH) + 1) + "/"
                             + cl.get(Calendar.DATE);
        final String targetDate = year + "/" + month + "/" + day;
        return DateFTCheck(targetDate, nowDate);
    }

    /**
     * 日付の範囲チェック
     *
     * @param from
     * @param to
     * @return
     */
    public static boolean DateFTCheck(final String from, final String to) {
        // Compares year, then month, then day as numbers and returns false only when from is later
        // than to; equal dates give true. A part that is not a number gives false, but text with
        // fewer than three parts throws ArrayIndexOutOfBoundsException, which is not caught here.
        boolean result = true;
        try {
            final String[] ff = from.split("/");
            final String[] tt = to.split("/");

            // The three clauses together mean: the year is greater, or the year is the same and
            // the month greater, or year and month are the same and the day greater. Same year and
            // month with from day 5 and to day 4 gives false.
            if (Integer.parseInt(ff[0]) >= Integer.parseInt(tt[0])
                && (Integer.parseInt(ff[0]) > Integer.parseInt(tt[0])
                    || Integer.parseInt(ff[1]) >= Integer.parseInt(tt[1]))
                && (Integer.parseInt(ff[0]) > Integer.parseInt(tt[0])
                    || Integer.parseInt(ff[1]) > Integer.parseInt(tt[1])
                    || Integer.parseInt(ff[2]) > Integer.parseInt(tt[2]))) {
                result = false;
            }
        } catch (final NumberFormatException e) {
            result = false;
        }
        return result;
    }

    @SuppressLint("DefaultLocale")
    public static String getNowDateParameter() {
        // Writes the same zero-padded yyyy-MM-dd form as showDatePickerDialog, so a picked date
        // and today's date compare correctly as strings.
        final Calendar cl = Calendar.getInstance();
        final int year = cl.get(Calendar.YEAR);
        final int month = cl.get(Calendar.MONTH) + 1;
        final int day = cl.get(Calendar.DATE);
        return String.format("%04d-%02d-%02d",year,month,day);
    }

    /**
     * 整数じゃないかチェック
     *
     * @param param
     * @return
     */
    public static boolean IntegerCheck(final String param) {
        boolean flag = true;
        try {
            // Only the outcome matters: null, blank text, "1.5" and values beyond int range such
            // as "3000000000" all give false.
            Integer.parseInt(param);

        } catch (final NumberFormatException e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 自然数じゃないかチェック
     *
     * @param param
     * @return
     */
    public static boolean NuturalNumberCheck(final String param) {
        boolean flag = true;
        // Non-integer text gives false; integer text gets the int overload's result, which is true
        // only below zero, so "-1" is true and "0" and "7" are false.
        if (IntegerCheck(param))
        {
            final int i = Integer.parseInt(param);
            flag = NuturalNumberCheck(i);
        }
        else
        {
            flag = false;
        }
        return flag;
    }

    /**
     * 自然数じゃないかチェック
     *
     * @param param
     * @return
     */
    public static boolean NuturalNumberCheck(final int param) {
        return param < 0;
    }

    /**
     * 正の数じゃなければtrue
     *
     * @param param
     * @return
     */
    public static boolean PositiveIntegerCheck(final String param) {
        boolean result = true;
        // Non-integer text gives false, the same answer as a positive number such as "5", while
        // "0" and "-3" give true.
        if (IntegerCheck(param))
        {
            final int i = Integer.parseInt(param);
            result = PositiveIntegerCheck(i);
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * 正の数じゃなければtrue
     *
     * @param param
     * @return
     */
    public static boolean PositiveIntegerCheck(final int param) {
        return param <= 0;
    }


    /**
     * Nullかチェック
     *
     * @param obj null 空文字 空白ならfalse それ以外true
     * @return Boolean
     */
    public static boolean isNull(final Object obj)
    {
        // String.valueOf turns any object into text, so Integer 0 gives "0" and true, while "  "
        // gives false.
        if ((null != obj) && chkNullString(String.valueOf(obj)))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * チェック対象の値がどれか1つでも空ならtrueを返す
     *
     * @param objs
     * @return
     */
    public static boolean isValueExist(final Object... objs)
    {
        boolean result = false;
        // Returns true at the first argument that is null or blank; with no arguments, or when all
        // are filled, it returns false.
        for (final Object obj : objs)
        {
            if (!U.isNull(obj))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * String版のNullチェック
     *
     * @param chk_string
     * @return Boolean
     */
    public static Boolean chkNullString(final String chk_string) {
        // all_trim runs before each test, so text made only of spaces, full-width spaces, tabs or
        // carriage returns counts as blank. The result is true exactly when the trimmed text still
        // has at least one character.
        if ((null != chk_string)
              && (U.all_trim(chk_string) != __BLANK_STRING)
              && (U.all_trim(chk_string).length() != 0)
              && (!TextUtils.isEmpty(U.all_trim(chk_string)) == true)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 文字列からtrimをかけて,スペースものこりものこらせずに切り揃え
     *
     * @param str
     * @return String
     */
    public static String all_trim(final String str) {
        // 前後のスペースをとる
        String new_string = str.trim();
        // 前方の空白文字をとる
        new_string = new_string.replaceAll("^[\\s　]*", "");
        // 後方の空白文字をとる
        new_string = new_string.replaceAll("[\\s　]*$", "");
        // \rを取る
        new_string = new_string.replaceAll("\\r", "");
        // Besides the edges, every \r inside the text is removed, so " a\rb " becomes "ab"; a null
        // str throws NullPointerException from trim.
        return new_string;
    }

    /**
     * nullチェックメソッド
     *
     * @param objs 可変長引数のオブジェクトを引数にとる 評価
     * @return boolean 評価したすべてが空ならtrue 1つでも値があればfalse
     */
    public static boolean NullCheckMulti(final Object... objs)
    {
        boolean result = true;
        for (final Object obj : objs)
        {
            // isNull is true for a non-blank value, so the first filled argument ends the loop
            // with false; with no arguments the result stays true.
            if (U.isNull(obj))
            {
                // チェックに引っ掛かった時点でループを抜ける
                result = false;
                break;
            }
            else
            {
                // ここはループが正常に回りきった時のみ有効
                result = true;
            }
        }
        return result;
    }


    /**
     * ユーザ毎にハッシュ化
     *
     * @param obj string化
     * @return String ハッシュ化された文字列
     */
    public static String toMD5String(final Object obj)
    {
        String result = null;
        // isNull is true for a value that is not blank.
        if (U.isNull(obj))
        {
            try
            {
                final MessageDigest md = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so non-ASCII text gives the same
                // hash only where that charset is the same.
                md.update((String.valueOf(obj)).getBytes()); // 文字列化してハッシュ化
                final byte[] hash = md.digest();
                // MD5 yields 16 bytes, so the string is always 32 lowercase hex characters.
                result = hashByteToString(hash);
            }
            catch (final Exception e)
            {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    /**
     * ハッシュに変換
     *
     * @param hash
     * @return
     */
    private static String hashByteToString(final byte[] hash)
    {
        final StringBuilder hexSb = new StringBuilder();
        for (final byte hashbyte : hash)
        {
            // & 0xff maps a negative byte into 0–255: byte -1 becomes 255 and prints "ff", and
            // byte 10 prints "a", which is padded to "0a".
            final String hexString = Integer.toHexString(hashbyte & 0xff); // 16進文字列化
            if ((hashbyte & 0xff) < 0x10)
            {
                // 1文字の場合は0を加える
                hexSb.append("0");
            }
            // 16進文字列を追加
            hexSb.append(hexString);
        }
        return hexSb.toString();
    }

    /**
     * 改行コード<br />→\nに変換
     *
     * @param str
     * @return String 1つでも<br />があれば\nに変換
     */
    public static String conversionChangingLine(final String str)
    {
        String result = null;
        // Only the exact text "<br />" is replaced, so "<br>" and "<br/>" stay. A null str throws
        // NullPointerException.
        result = str.replaceAll("<br />", "\n");
        // Each \r becomes \n, so a "\r\n" pair turns into two newlines.
        result = result.replaceAll("\r", "\n");
        return result;
    }

    /**
     * 80才を超えたら生存不可能<br />だったら弾く
     *
     * @param year
     * @param month
     * @param day
     * @return boolean 80年前以降の日付ならtrue それより前ならfalse
     */
    public static boolean PastDateCheck(final int year, final int month, final int day) {
        final Calendar cl = Calendar.getInstance();
        final String targetDate = year + "/" + month + "/" + day;
        final String pastDate = String.valueOf((cl.get(Calendar.YEAR) - 80)) + "/"
                                + (cl.get(Calendar.MONTH) + 1) + "/"
                                + cl.get(Calendar.DATE);
        // The day 80 years before today is passed as from and the target as to, so the result is
        // true when the target is on or after that day.
        return DateFTCheck(pastDate, targetDate);
    }


    /**
     * Contextを引数にとりdata dir内のshared_prefsディレクトリの内部データを削除するメソッド
     * 全てのshared_prefsが初期データに戻ります
     *
     * @param appContext
     */
    public static void deleteSharedPreferences(final Context appContext) {
        try {
            // dataDir内のshared_prefsディレクトリの中身を削除する
            final ApplicationInfo applicationInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), 0);
            final String dirPath = applicationInfo.dataDir + File.separator + "shared_prefs" + File.separator;
            final File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()) {
                final String[] list = dir.list();
                for (final String child : list) {
                    // Preference files on disk are deleted without checking the results, and only
                    // direct entries of the folder are removed.
                    new File(dirPath + child).delete();
                }
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
