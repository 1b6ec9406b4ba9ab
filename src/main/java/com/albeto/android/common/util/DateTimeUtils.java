package com.albeto.android.common.util;

import android.content.Context;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.UserConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    // 서버 기준 시간대 KST (UTC+9), 분 단위
    private static final int SERVER_TIMEZONE_OFFSET = 540;

    private static final int MINUTES_OF_DAY = 24 * 60;

    // 이보다 작은 값은 초 단위로 본다 (채팅 msg_ymdt / rcnt_ymdt는 초, 쪽지·공지 시각은 ms)
    private static final long SECONDS_LIMIT = 100000000000L;

    /**
     * 공지 점검 기간 "시작 ~ 종료" (날짜 + 시각). null인 쪽은 빈 문자열
     */
    public static String getTimeStampForAnnouncement(Context context, Long start, Long end) {
        String startText = (start == null) ? "" : getDateAndTimeString(context, start.longValue());
        String endText = (end == null) ? "" : getDateAndTimeString(context, end.longValue());

        return startText + " ~ " + endText;
    }

    /**
     * 오늘이면 시각, 아니면 날짜
     */
    public static String getDateOrTimeString(Context context, long time) {
        Calendar date = getCalendar(time);
        Calendar today = Calendar.getInstance();

        if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return getTimeStringTEMP(context, time);
        }

        return getDateStringTEMP(context, time);
    }

    /**
     * 날짜 예: "2024년 5월 1일"
     */
    public static String getDateStringTEMP(Context context, long time) {
        Calendar date = getCalendar(time);

        return date.get(Calendar.YEAR) + context.getString(R.string.year) + " "
                + (date.get(Calendar.MONTH) + 1) + context.getString(R.string.month) + " "
                + date.get(Calendar.DAY_OF_MONTH) + context.getString(R.string.day);
    }

    /**
     * 시각 예: "오후 3:05" (12시간제, 정오·자정은 12)
     */
    public static String getTimeStringTEMP(Context context, long time) {
        Calendar date = getCalendar(time);
        int hour = date.get(Calendar.HOUR);
        String type = context.getString((date.get(Calendar.AM_PM) == Calendar.AM) ? R.string.time_am : R.string.time_pm);

        return String.format(Locale.US, "%s %d:%02d", type, (hour == 0) ? 12 : hour, date.get(Calendar.MINUTE));
    }

    public static String getDateAndTimeString(Context context, long time) {
        return getDateStringTEMP(context, time) + " " + getTimeStringTEMP(context, time);
    }

    /**
     * 에티켓 시간(HHmm 또는 HHmmss, 시는 0~47)을 단말 시간대와 서버 시간대 사이에서 옮긴다.
     * toLocal이 false면 단말 -> 서버, true면 서버 -> 단말. 결과는 입력과 같은 자릿수이고 시는 0~23.
     * 4자리보다 짧은 값(미설정 "" 또는 null)은 그대로 돌려준다.
     */
    public static String getStringWithTimezone(String time, boolean toLocal) {
        if (time == null || time.length() < 4) {
            return time;
        }

        int minutes = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(2, 4));
        int diff = SERVER_TIMEZONE_OFFSET - UserConstants.getTimezoneOffset();

        minutes += toLocal ? -diff : diff;
        minutes = ((minutes % MINUTES_OF_DAY) + MINUTES_OF_DAY) % MINUTES_OF_DAY;

        return String.format(Locale.US, "%02d%02d", minutes / 60, minutes % 60) + time.substring(4);
    }

    /**
     * 로그 파일용 시각 (필드 구분자 ':'와 겹치지 않게 숫자만)
     */
    public static String getTimeStampForLog(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
    }

    private static Calendar getCalendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((time < SECONDS_LIMIT) ? time * 1000 : time);
        return calendar;
    }
}
