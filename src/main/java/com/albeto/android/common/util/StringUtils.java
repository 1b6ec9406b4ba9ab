/*
 * Provides null-tolerant string checks and rewrites, shortens file names, and turns product or
 * reservation hash codes in chat text into tappable links. makeHashCodeToUrl runs the combined
 * hash pattern over an uppercased copy of the text and passes the matcher to
 * matcherFind_repalceSpan. That method builds a span string, looks up a URL template for each
 * match in the settings preferences, and sets the result on the TextView. The template family
 * depends on the configured connection page. Each template must contain hntprcd, which is replaced
 * by the code without its leading '#'.
 */
package com.albeto.android.common.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.preference.PreferencesHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return (str == null || str.length() == 0) ? true : false;
    }

    public static boolean isDigitsOnly(String value) {
        // Empty input is rejected here because TextUtils.isDigitsOnly treats an empty string as
        // all digits.
        if (value == null || value.length() == 0) return false;

        // One leading minus is dropped, so "-12" is checked as "12" and passes, while a lone "-"
        // is kept and fails.
        if (value.startsWith("-") && value.length() > 1) {
            value = value.substring(1);
        }

        return TextUtils.isDigitsOnly(value);
    }

    public static String replaceBracket(String str) {
        return str.replaceAll("&lt;", "<")    // &lt;    =   <
                .replaceAll("&#60;", "<")   // &#60;   =   <
                .replaceAll("&gt;", ">") // &gt;    =   >
                .replaceAll("&#62;", ">"); // &#62;   =   >
    }

    public static String replaceAllPathToUnderLine(String str) {
        // The class [/] matches each slash, so "a/b/c" becomes "a_b_c".
        return StringUtils.replaceAll(str, "[/]", "_");
    }

    public static String replaceAll(String sourceStr, String pattern, String replacementString) {
        // Null and empty sources both yield "" rather than null.
        if (StringUtils.isEmpty(sourceStr)) {
            return "";
        }

        return sourceStr.replaceAll(pattern, replacementString);
    }

    public static String getEllipsizeFileText(String fileName, int length) {
        if (StringUtils.isEmpty(fileName))
            return "";

        String result = fileName;

        // Callers need a length of at least 4, since substring(0, length - 4) throws for smaller
        // values. For example, length 10 on an 18-character name keeps the first 6 characters,
        // then adds "..." and, when an extension is found, "." plus that extension.
        if (result.length() > length && result.length() - 4 > 0) {
            String ext = FileUtils.getExtension(result);
            result = result.substring(0, length - 4) + "..." + ((!StringUtils.isEmpty(ext)) ? "." + ext : "");
        }

        return result;
    }

    /**
     * A reservation code is '#', a two-character supplier code and ten digits, 13 characters in
     * all.
     */
    private final static String HASH_RESERVATION_GOODS_PATTERN = "#" +
            "((R[A-Z])|LG|DY|(H[0-9])|([A-Z]{2}))" +//Supplier_Code //2자리
            "([0-9]){10}";

    /**
     * A product code is '#' plus twelve fixed characters ending in a month 00–12 and a day 00–31,
     * then up to three sequence characters, 13 to 16 characters in all.
     */
    private final static String HASH_GOODS_PATTERN =
            "#" +
                    "([A-Z]{2})" +//Country_Code //2자리
                    "([A-Z])" +//Dept_Code //1자리
                    "([0-9A-Z])" +//Time_Code //1자리
                    "([0-9A-Z]{2})" +//Report_Code //2자리
                    "([0-9]{2})" +//Year
                    "(0[0-9]|10|11|12)" +//Month
                    "([0-2][0-9]|30|31)" +//Day
                    "[A-Z0-9]{0,3}";//Sequence

    /**
     * The alternation tries the product form first, and finds are unanchored, so a code can sit
     * inside longer text.
     */
    private static Pattern hash_goods_pattern = Pattern.compile(HASH_GOODS_PATTERN + "|" + HASH_RESERVATION_GOODS_PATTERN);

    /**
     * 주어진 문자열 안에 #코드가 입력되면 해당 영역에 밑줄 + 색변경 + 해당 링크 적용
     */
    public static final boolean makeHashCodeToUrl(TextView txtMsg, String text) {
        if (text == null)
            return false;

        // Matching runs on an uppercased copy so lowercase codes are found too; null text returns
        // false without touching the view.
        return matcherFind_repalceSpan(txtMsg, text, hash_goods_pattern.matcher(text.toUpperCase()));
    }

    // 찾은 #코드를 대문자로 바꾸고 설정된 연결 페이지의 URL 링크를 적용
    private
    static boolean matcherFind_repalceSpan(TextView txtMsg, String text, Matcher m) {
        if (!m.find()) {
            return false;
        }

        // Autolinking is switched off so it does not replace the URL spans set below.
        txtMsg.setAutoLinkMask(0);
        SpannableStringBuilder spanText = new SpannableStringBuilder(text);

        do {
            int startpos = m.start();
            int endpos = m.end();

            String parseText = text.substring(startpos, endpos);
            parseText = parseText.toUpperCase();
            // The working text is rebuilt with the uppercased code so later slices see it.
            text = text.substring(0, startpos) + parseText + text.substring(endpos, text.length());

            Context context = txtMsg.getContext();
            String pageName = PreferencesHelper.getInstance(context).getSettingsPreference().getHashCodeConnectionPage(txtMsg.getContext());
            String key;
            // The connection page name picks the key family, and any other name falls back to the
            // dotcom keys.
            if (pageName.equalsIgnoreCase(context.getString(R.string.hana_sam))) {
                key = (parseText.length() > 12) ? "sam_pkg_code" : "sam_res_code";
            } else if (pageName.equalsIgnoreCase(context.getString(R.string.hanatour_manager))) {
                key = (parseText.length() > 12) ? "manager_pkg_code" : "manager_res_code";
            } else {
                key = (parseText.length() > 12) ? "dotcom_pkg_code" : "dotcom_res_code";
            }

            String hashCodeList = PreferencesHelper.getInstance(txtMsg.getContext()).getSettingsPreference().getDefaultFunc(key);

            if (hashCodeList != null && !hashCodeList.isEmpty()) {
                // A template without the placeholder ends processing with false; spans set for
                // earlier matches stay on the view.
                if (hashCodeList.indexOf("hntprcd") == -1) {
                    return false;
                }

                // The replacement is as long as the match, so later match offsets still line up.
                spanText.replace(startpos, endpos, parseText);
                spanText.setSpan(new URLSpan(hashCodeList.replace("hntprcd", parseText.replace("#", ""))), startpos, endpos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                txtMsg.setText(spanText);

                // LinkMovementMethod makes the URL spans respond to taps.
                txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                return false;
            }

        } while (m.find());

        return true;
    }
}
