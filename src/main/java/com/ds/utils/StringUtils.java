/*
 * Stateless static string helpers: emptiness checks, fixed-decimal and percent formatting,
 * thousands separators, regex format checks, substring cutting and removal, conversion between
 * text and backslash-u escapes, keyword coloring and TextView icon placement. addComma is the only
 * method here that calls another, through isEmpty, and many of the rest dereference their
 * arguments without a null check.
 */
package com.ds.utils;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ds.app.App;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private StringUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 判断是否为null或长度为0
     *
     * @param value 需判断的字符串
     * @return 是否为null或长度为0
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * 0.00% 百分比格式化
     */
    public static String doubleToPercentage(double data) {
        // The percent pattern multiplies by 100 and keeps two decimals, e.g. 0.1234 becomes
        // "12.34%".
        DecimalFormat df = new DecimalFormat("0.00%");
        return df.format(data);
    }

    /**
     * 0.00 格式化
     */
    public static String doubleToString(double data) {
        // No grouping separator and always two decimals, e.g. 1234567.891 becomes "1234567.89" and
        // 0.5 becomes "0.50".
        DecimalFormat df = new DecimalFormat("######0.00");
        return df.format(data);
    }

    /**
     * 判断是否不为null或长度不为0
     *
     * @param value 需判断的字符串
     * @return 是否不为null或长度不为0
     */
    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * 自动分割，每3位用“,”分割
     *
     * @param sourceNumbers 传入数字字符串
     * @return 返回有逗号分割的数字字符串
     */
    public static String addComma(String sourceNumbers) {
        // Null or empty input yields "0" rather than an empty string.
        if (isEmpty(sourceNumbers)) return "0";
        String afterProcessNumbers = "";        //处理好的，结果
        String lastPointNumbers = ""; //小数点后数值

        // The fraction, dot included, is set aside and appended unchanged at the end, e.g.
        // "1234567.89" splits into "1234567" and ".89".
        if (sourceNumbers.contains(".")) {
            lastPointNumbers = sourceNumbers.substring(sourceNumbers.indexOf("."), sourceNumbers.length());
            sourceNumbers = sourceNumbers.substring(0, sourceNumbers.indexOf("."));
        }

        String reverseSourceNumbers = new StringBuilder(sourceNumbers).reverse().toString();

        // Walks the reversed digits in groups of three: "7654321" gives "765,", "432,", then the
        // short tail "1", so reversing back yields "1,234,567".
        for (int i = 0; i < reverseSourceNumbers.length(); i++) {
            if ((i * 3 + 3) > reverseSourceNumbers.length()) {
                afterProcessNumbers += reverseSourceNumbers.substring(i * 3, reverseSourceNumbers.length());
                break;
            }
            afterProcessNumbers += reverseSourceNumbers.substring(i * 3, i * 3 + 3) + ",";
        }
        // When the digit count is a multiple of three the loop ends on an empty tail after a
        // comma, e.g. "654321" builds "654,321,", so that comma is dropped.
        if (afterProcessNumbers.endsWith(",")) {
            afterProcessNumbers = afterProcessNumbers.substring(0, afterProcessNumbers.length() - 1);    //如果字符串以“，”结束，去除结尾的“，”
        }

        return new StringBuilder(afterProcessNumbers).reverse().toString() + lastPointNumbers;    //再次倒置，得到最终的结果
    }

    /**
     * 验证手机号码格式是否正确
     *
     * @param mobileNumbers 需验证手机号码
     * @return 手机号码格式是否正确
     */
    public static boolean isMobileNO(String mobileNumbers) {
        // matches() needs the whole string to fit, so exactly 11 digits are required: 13812345678
        // and 15912345678 pass, while 15412345678 and 17012345678 fail.
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        Pattern pattern = Pattern.compile(telRegex);
        Matcher matcher = pattern.matcher(mobileNumbers);
        return matcher.matches();
    }

    /**
     * 验证邮箱格式是否正确
     *
     * @param strEmail 需验证邮箱
     * @return 邮箱格式是否正确
     */
    public static boolean isEmail(String strEmail) {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * 验证是否为数字
     */
    public static boolean isNumeric(String string) {
        // The star allows zero digits, so an empty string counts as numeric, while "-1" or "1.5"
        // do not.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(string);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Tests every start index case-sensitively, so overlapping hits all get a span: "aaa" with key
     * "aa" is colored at 0–2 and 1–3. color is a resource id resolved against the application
     * instance.
     */
    public static SpannableStringBuilder changeText(String content, String key, int color) {
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(key)) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
            for (int start = 0; start < content.length(); start++) {
                if (content.regionMatches(false, start, key, 0, key.length())) {
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(App.Companion.getInstance(), color)), start,
                            start + key.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

            }
            return spannableString;
        }
        return new SpannableStringBuilder(content);
    }


    /**
     * 截取某个字段中间的一部分
     */
    public static String subString(String str, String start, String end) {
        // Uses the first occurrence of each marker, e.g. "a[bc]d" with "[" and "]" returns "bc";
        // either marker missing gives "", and end must first appear after the whole start marker
        // or substring throws.
        int startPos = str.indexOf(start);
        int endPos = str.indexOf(end);
        if (startPos < 0) {
            return "";
        }
        if (endPos < 0) {
            return "";
        }
        str = str.substring(startPos, endPos);
        str = str.substring(start.length());
        return str;
    }


    /**
     * unicode转中文
     */
    public static String unicodeToString(String utfString) {
        StringBuffer sb = new StringBuffer();
        // Splitting on the backslash-u marker leaves the text before the first escape at index 0,
        // which the loop skips; each later piece must be pure hex, e.g. backslash-u 0041 then
        // backslash-u 0042 gives "AB".
        String[] asciis = utfString.split("\\\\u");
        for (int i = 1; i < asciis.length; i++) {
            sb.append((char) Integer.parseInt(asciis[i], 16));
        }
        return sb.toString();
    }

    public static String stringtoUnicode(String in) {
        // Null or empty input returns null, not an empty string. Hex digits are not zero-padded,
        // so 'A' becomes backslash-u 41, which unicodeToString still reads back.
        if (in == null || "".equals(in)) {
            return null;
        }
        char[] chars = in.toCharArray();
        StringBuffer unicode = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            unicode.append("\\u" + Integer.toHexString(chars[i]));
        }
        return unicode.toString();
    }


    /**
     * Repeatedly cuts the first start marker through the next end after it, markers included,
     * until either is missing: "a<x>b<y>c" with "<" and ">" gives "abc".
     */
    public static String subRangeString(String str, String start, String end) {
        String s = str;
        while (true) {
            int sindex = s.indexOf(start);
            if (sindex == -1) {
                break;
            }
            int eindex = s.indexOf(end, sindex);
            if (eindex == -1) {
                break;
            }
            String part1 = s.substring(0, sindex);
            String part2 = s.substring(eindex + end.length(), s.length());
            s = part1 + part2;
        }
        return s;
    }

    /**
     * 设置TextView图标
     *
     * @param tv        需设置的View
     * @param drawable  Drawable图标
     * @param direction 图标方向
     *                  0,left
     *                  1,top
     *                  2,right
     *                  3,bottom
     */
    public static void modifyTextViewDrawable(TextView tv, Drawable drawable, int direction) {
        // 调整图标大小
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // setCompoundDrawables draws with the drawable's own bounds, hence the setBounds call
        // above; 0, 1 and 2 pick left, top and right, and any other value, not only 3, goes to the
        // bottom.
        if (direction == 0) {
            tv.setCompoundDrawables(drawable, null, null, null);
        } else if (direction == 1) {
            tv.setCompoundDrawables(null, drawable, null, null);
        } else if (direction == 2) {
            tv.setCompoundDrawables(null, null, drawable, null);
        } else {
            tv.setCompoundDrawables(null, null, null, drawable);
        }
    }
}
