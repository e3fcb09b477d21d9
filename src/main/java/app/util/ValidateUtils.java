/*
 * Tests strings against fixed regular expressions through matches, which rejects null and empty
 * input before requiring the whole string to match. It also strips spaces, splits a phone number
 * into groups of 3, 4 and 4, and flags PINs whose digits all ascend, all descend or are all the
 * same.
 */
package app.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 校验工具类
 * <br/>
 */
public class ValidateUtils {

    public static boolean matches(String regex, CharSequence str) {
        // Pattern.matches must match the entire input, so partial matches never count, with or
        // without anchors in the pattern.
        if (str != null && str.length() > 0) {
            return Pattern.matches(regex, str);
        }
        return false;
    }


    public static boolean isPhoneNumber(CharSequence str) {
        // Spaces are removed first, so "138 1234 5678" is tested as 13812345678: eleven digits
        // whose first three must be one of the listed prefixes.
        return matches("^((13[0-9])|(14[57])|(15[0-35-9])|(16[6])|(17[0135-8])|(18[0-9])|(19[189]))\\d{8}$", removeSpaces(str));
    }

    public static boolean isDigitsOnly(CharSequence str) {
        // Empty input is already rejected in matches, so the star never lets an empty string pass.
        return matches("^[0-9]*$", str);
    }


    public static boolean isValidPassword(CharSequence str) {
        // Needs 6 to 20 characters from digits, letters and the listed punctuation, and the
        // lookaheads reject strings made only of digits, only lowercase, only uppercase or only
        // punctuation: "abc123" passes, "abcdef" fails.
        return matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?![,\\.#%'\\+\\*\\-:;^_`]+$)[,\\.#%'\\+\\*\\-:;^_`0-9A-Za-z]{6,20}$", str);
    }


    public static boolean isUrl(CharSequence str) {
        return matches("[a-zA-Z]+://[^\\s]*", str);
    }


    public static boolean isValidUsername(CharSequence str) {
        // Word characters and the CJK range, 6 to 20 long; the lookbehind before the end rejects a
        // trailing underscore, so "user_1" passes and "user1_" fails.
        return matches("^[\\w\\u4e00-\\u9fa5]{6,20}(?<!_)$", str);
    }


    public static String removeSpaces(CharSequence str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        final StringBuilder buf = new StringBuilder();

        for (int i = 0; i < str.length(); i++) {
            // Only the ASCII space is dropped; tabs and other whitespace stay.
            if (str.charAt(i) != ' ') {
                buf.append(str.charAt(i));
            }
        }
        return buf.toString();
    }

    /**
     * 格式化 手机号
     */

    public static String formatPhone(String phone) {
        StringBuilder stringBuilder = new StringBuilder(phone);
        // The second offset counts the space already inserted, so "13812345678" becomes "138 1234
        // 5678"; input shorter than 7 characters throws StringIndexOutOfBoundsException.
        stringBuilder.insert(3, " ");
        stringBuilder.insert(8, " ");
        return stringBuilder.toString();
    }

    /**
     * 验证是不是弱pin
     */
    public static Boolean isWeakPin(String mPin) {
        if (!isDigitsOnly(mPin))
            return false;

        // Null or empty input has already returned false through isDigitsOnly, so this treats PINs
        // of one or two digits as weak.
        if (mPin.length() <= 2) {
            return true;
        }
        int count = 0;
        boolean isAscending = false;
        //递增
        for (int i = 0; i < mPin.length(); i++) {
            if (i > 0 && Integer.parseInt(String.valueOf(mPin.charAt(i)))
                    == Integer.parseInt(String.valueOf(mPin.charAt(i - 1))) + 1) {
                count++;
            }
        }

        // For "1234" three steps of +1 give count 3, equal to length minus 1, so it is ascending;
        // "1235" gives 2 and is not; a wrap such as "8901" does not count.
        if (count == mPin.length() - 1) {
            isAscending = true;
        }
        //递减
        count = 0;
        boolean isDescending = false;
        for (int i = 0; i < mPin.length(); i++) {
            if (i > 0 && Integer.parseInt(String.valueOf(mPin.charAt(i)))
                    == Integer.parseInt(String.valueOf(mPin.charAt(i - 1))) - 1) {
                count++;
            }
        }
        if (count == mPin.length() - 1) {
            isDescending = true;
        }
        //重复数字
        boolean hasRepeated = mPin.matches(mPin.substring(0, 1) + "{" + mPin.length() + "}");
        return isAscending || isDescending || hasRepeated;
    }

}
