package com.albeto.android.common.util;

import java.util.regex.Pattern;

/**
 * 한글 음절(U+AC00~U+D7A3)을 초성/중성/종성으로 나누고, 초성이 섞인 검색어의 정규식을 만든다.
 * 음절 = 0xAC00 + (초성 * 21 + 중성) * 28 + 종성
 */
public class KoreanUtils {

    private static final char HANGUL_BEGIN = 0xAC00;
    private static final char HANGUL_END = 0xD7A3;
    private static final int JUNG_COUNT = 21;
    private static final int JONG_COUNT = 28;
    private static final int CHO_UNIT = JUNG_COUNT * JONG_COUNT;

    private static final String CHOSUNG = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

    // 겹모음·겹받침은 입력 중인 글자와 맞도록 두 자모로 나눈다 (ㅘ -> ㅗㅏ, ㄺ -> ㄹㄱ)
    private static final String[] JUNGSUNG = {
            "ㅏ", "ㅐ", "ㅑ", "ㅒ", "ㅓ", "ㅔ", "ㅕ", "ㅖ", "ㅗ", "ㅗㅏ", "ㅗㅐ", "ㅗㅣ", "ㅛ", "ㅜ",
            "ㅜㅓ", "ㅜㅔ", "ㅜㅣ", "ㅠ", "ㅡ", "ㅡㅣ", "ㅣ"
    };

    private static final String[] JONGSUNG = {
            "", "ㄱ", "ㄲ", "ㄱㅅ", "ㄴ", "ㄴㅈ", "ㄴㅎ", "ㄷ", "ㄹ", "ㄹㄱ", "ㄹㅁ", "ㄹㅂ", "ㄹㅅ", "ㄹㅌ",
            "ㄹㅍ", "ㄹㅎ", "ㅁ", "ㅂ", "ㅂㅅ", "ㅅ", "ㅆ", "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ"
    };

    private static boolean isHangul(char c) {
        return c >= HANGUL_BEGIN && c <= HANGUL_END;
    }

    private static boolean isChosung(char c) {
        return CHOSUNG.indexOf(c) >= 0;
    }

    /**
     * 모든 글자가 초성(자음)이면 true
     */
    public static boolean isAllChosung(String str) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }

        for (int i = 0; i < str.length(); i++) {
            if (!isChosung(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 초성(자음)이 하나라도 있으면 true
     */
    public static boolean hasChosung(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (isChosung(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 음절은 초성으로, 나머지 글자는 그대로 ("김a철" -> "ㄱaㅊ")
     */
    public static String getSplittedChosung(String str) {
        if (str == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (isHangul(c)) {
                sb.append(CHOSUNG.charAt((c - HANGUL_BEGIN) / CHO_UNIT));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 음절은 자모로 풀고, 나머지 글자는 그대로 ("김철" -> "ㄱㅣㅁㅊㅓㄹ")
     */
    public static String getSplittedKorean(String str) {
        if (str == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (isHangul(c)) {
                int index = c - HANGUL_BEGIN;
                sb.append(CHOSUNG.charAt(index / CHO_UNIT));
                sb.append(JUNGSUNG[(index % CHO_UNIT) / JONG_COUNT]);
                sb.append(JONGSUNG[index % JONG_COUNT]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 이름 전체에 대한 정규식 (String.matches). 초성 하나는 그 초성으로 시작하는 모든 음절에 맞고,
     * 나머지 글자는 그대로 맞춘다 ("김ㅊ" -> 김 다음에 ㅊ으로 시작하는 음절).
     */
    public static String getSearchRegex(String str) {
        StringBuilder sb = new StringBuilder(".*");
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            int cho = CHOSUNG.indexOf(c);
            if (cho >= 0) {
                char first = (char) (HANGUL_BEGIN + cho * CHO_UNIT);
                char last = (char) (first + CHO_UNIT - 1);
                sb.append('[').append(c).append(first).append('-').append(last).append(']');
            } else {
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return sb.append(".*").toString();
    }

    /**
     * search_kr_splitted(getSplittedKorean 값) 전체에 대한 정규식: 검색어를 자모로 푼 문자열을 포함하면 맞는다
     */
    public static String getSearchSplittedRegex(String str) {
        return ".*" + Pattern.quote(getSplittedKorean(str)) + ".*";
    }
}
