package com.albeto.android.hanatalk.constants;

import java.net.URLDecoder;

/**
 * Every field is static, so one user's session state exists per process. clear() resets all of it
 * at once.
 */
public class UserConstants {
    /**
     * Public, so it is written directly rather than through a setter. clear() still resets it to
     * 0.
     */
    public static int mUserLevel;
    private static String mThreadId;
    private static String mInputId; // ID input by user
    private static String mId;
    private static String mPassword;
    private static String mTicket;
    private static String mName;
    private static String mNickName;
    private static String mPosition;
    private static String mDepartment;
    private static boolean mPushable;
    private static boolean mChatPushable;
    private static boolean mNotePushable;
    private static boolean mEtiquetteEnable;
    private static String mEtiquetteStartTime;
    private static String mEtiquetteEndTime;
    private static String mAuthorityList;
    private static boolean mProfileAuth;
    private static boolean mOrganizationAuth;
    private static boolean mWorkStatusAuth;
    /**
     * hasCapacity() divides the difference by 1024*1024 to get MB, so both this and the used value
     * hold byte counts.
     */
    private static float mLimitedCapa;
    private static float mTotalUsedCapa;
    private static int mChatMessageSize;
    private static String mLocale;
    private static int mTimezoneOffset;
    /**
     * This is true after clear(). False marks that a crash happened.
     */
    private static boolean mNotCrashed;

    public static final int HAS_CAPA = 0;
    public static final int NO_CAPA = 1;
    public static final int ALMOST_USED_CAPA = 2;

    /**
     * Clear all user information
     */
    public static void clear() {
        // Not every default is false or null. Chat and note push return to true, and the crash
        // flag returns to true. Code that expects a fresh state must allow for this.
        mUserLevel = 0;
        mThreadId = null;
        mInputId = null;
        mId = null;
        mPassword = null;
        mTicket = null;
        mName = null;
        mNickName = null;
        mPosition = null;
        mDepartment = null;
        mPushable = false;
        mChatPushable = true;
        mNotePushable = true;
        mEtiquetteEnable = false;
        mEtiquetteStartTime = null;
        mEtiquetteEndTime = null;
        mAuthorityList = null;
        mProfileAuth = false;
        mOrganizationAuth = false;
        mWorkStatusAuth = false;
        mLimitedCapa = 0.0f;
        mTotalUsedCapa = 0.0f;
        mLocale = null;
        mNotCrashed = true;
        mTimezoneOffset = 0;
        mChatMessageSize = 0;
    }

    /**
     * Get Thread ID
     *
     * @return Thread ID
     */
    public static String getThreadId() {
        return mThreadId;
    }

    /**
     * Set Thread ID
     *
     * @param threadId Thread ID
     */
    public static void setThreadId(final String threadId) {
        mThreadId = threadId;
    }

    /**
     * Get user id for login
     *
     * @return user id for login
     */
    public static String getInputId() {
        return mInputId;
    }

    /**
     * Set user id for login
     *
     * @param id user id for login
     */
    public static void setInputId(final String id) {
        mInputId = id;
    }

    /**
     * Get id
     *
     * @return id
     */
    public static String getId() {
        return mId;
    }

    /**
     * Set id
     *
     * @param id id
     */
    public static void setId(final String id) {
        mId = id;
    }

    /**
     * Get password
     *
     * @return password
     */
    public static String getPassword() {
        return mPassword;
    }

    /**
     * Set password
     *
     * @param password password
     */
    public static void setPassword(final String password) {
        mPassword = password;
    }

    /**
     * Get ticket
     *
     * @return ticket
     */
    public static String getTicket() {
        return mTicket;
    }

    /**
     * Set ticket
     *
     * @param ticket ticket
     */
    public static void setTicket(final String ticket) {
        // A null ticket stays null instead of being passed to the decoder.
        if (ticket != null) {
            // The ticket is stored decoded, so getTicket() returns the decoded form and callers
            // must not decode it again. "%2B" becomes "+", while a raw "+" becomes a space.
            mTicket = URLDecoder.decode(ticket);
        } else {
            mTicket = null;
        }
    }

    /**
     * Get name
     *
     * @return name
     */
    public static String getName() {
        return mName;
    }

    /**
     * Set name
     *
     * @param name name
     */
    public static void setName(final String name) {
        mName = name;
    }

    /**
     * Get nick name
     *
     * @return nick name
     */
    public static String getNickname() {
        return mNickName;
    }

    /**
     * Set nick name
     *
     * @param nickName nick name
     */
    public static void setNickname(final String nickName) {
        mNickName = nickName;
    }

    /**
     * Get position
     *
     * @return position
     */
    public static String getPosition() {
        return mPosition;
    }

    /**
     * Set position
     *
     * @param position position
     */
    public static void setPosition(final String position) {
        mPosition = position;
    }

    /**
     * Get department
     *
     * @return department
     */
    public static String getDepartment() {
        return mDepartment;
    }

    /**
     * Set department
     *
     * @param department department
     */
    public static void setDepartment(final String department) {
        mDepartment = department;
    }

    /**
     * Get user's push state
     *
     * @return true if user allows to receive push, false otherwise
     */
    public static boolean getPushState() {
        return mPushable;
    }

    /**
     * Set user's push state
     *
     * @param state true if it allows to receive push, false otherwise
     */
    public static void setPushState(final boolean state) {
        mPushable = state;
    }

    /**
     * Get chat push state
     *
     * @return true if chat push is enabled, false otherwise
     */
    public static boolean getChatPushState() {
        return mChatPushable;
    }

    /**
     * Set chat push state
     *
     * @param state true if chat push is enabled, false otherwise
     */
    public static void setChatPushState(final boolean state) {
        mChatPushable = state;
    }

    /**
     * Get note push state
     *
     * @return true if note push is enabled, false otherwise
     */
    public static boolean getNotePushState() {
        return mNotePushable;
    }

    /**
     * Set note push state
     *
     * @param state true if note push is enabled, false otherwise
     */
    public static void setNotePushState(final boolean state) {
        mNotePushable = state;
    }

    /**
     * Get manner mode is enabled or disabled
     *
     * @return true if manner mode is enabled, false otherwise
     */
    public static boolean getEtiquetteEnable() {
        return mEtiquetteEnable;
    }

    /**
     * Set manner mode
     *
     * @param enable true if manner mode is enabled, false otherwise
     */
    public static void setEtiquetteEnable(final boolean enable) {
        mEtiquetteEnable = enable;
    }

    /**
     * Get start time of etiquette
     *
     * @return start time of etiquette
     */
    public static String getEtiquetteStartTime() {
        return mEtiquetteStartTime;
    }

    /**
     * Set etiquette start time
     *
     * @param time etiquette start time
     */
    public static void setEtiquetteStartTime(final String time) {
        mEtiquetteStartTime = time;
    }

    /**
     * Get end time of etiquette
     *
     * @return end time of etiquette
     */
    public static String getEtiquetteEndTime() {
        return mEtiquetteEndTime;
    }

    /**
     * Set etiquette end time
     *
     * @param time etiquette end time
     */
    public static void setEtiquetteEndTime(final String time) {
        mEtiquetteEndTime = time;
    }

    /**
     * Get list of authorities
     *
     * @return list of authorities
     */
    public static String getAuthorityList() {
        return mAuthorityList;
    }

    /**
     * Set list of authorities
     *
     * @param authorityList list of authorities
     */
    public static void setAuthorityList(final String authorityList) {
        mAuthorityList = authorityList;
    }

    /**
     * Whether a user can see employee's profile or not
     *
     * @return true if a user can see employee's profile, false otherwise
     */
    public static boolean hasProfileAuth() {
        return mProfileAuth;
    }

    /**
     * Set profile authority
     *
     * @param state true if you want to give a user profile authority, false otherwise
     */
    public static void setProfileAuth(final boolean state) {
        mProfileAuth = state;
    }

    /**
     * Whether a user can access organization page or not
     *
     * @return true if a user can access organization page, false otherwise
     */
    public static boolean hasOrganizationAuth() {
        return mOrganizationAuth;
    }

    /**
     * Set organization authority
     *
     * @param state true if you want to give a user organization authority, false otherwise
     */
    public static void setOrganizationAuth(final boolean state) {
        mOrganizationAuth = state;
    }

    /**
     * Set work status authority
     *
     * @param state true if you want to give a user work status authority, false otherwise
     */
    public static void setWorkStatusAuth(final boolean  state) {
        mWorkStatusAuth = state;
    }

    /**
     * Whether a user can have his work status or not
     *
     * @return true if a user can have his work status, false otherwise
     */
    public static boolean hasWorkStatusAuth() {
        return mWorkStatusAuth;
    }

    /**
     * Get limited capacity
     *
     * @return limited capacity
     */
    public static float getLimitedCapacity() {
        return mLimitedCapa;
    }

    /**
     * Set limited capacity
     *
     * @param capa limited capacity
     */
    public static void setLimitedCapa(final float capa) {
        mLimitedCapa = capa;
    }

    /**
     * Get total used capacity
     *
     * @return total used capacity
     */
    public static float getTotalUsedCapacity() {
        return mTotalUsedCapa;
    }

    /**
     * Set total used capacity
     *
     * @param capa total used capacity
     */
    public static void setTotalUsedCapa(final float capa) {
        mTotalUsedCapa = capa;
    }

    /**
     * Get total message saved in database
     *
     * @return total message
     */
    public static int getChatMessageSize() {
        return mChatMessageSize;
    }

    /**
     * Set total message saved in database
     *
     * @param size total message
     */
    public static void setChatMessageSize(final int size) {
        mChatMessageSize = size;
    }

    /**
     * Whether there is capacity or not
     *
     * @return HAS_CAPA, NO_CAPA or ALMOST_USED_CAPA
     */
    public static int hasCapacity() {
        // Unlimited
        if (getLimitedCapacity() <= 0) {
            // A limit of 0 or below means unlimited, whatever the usage.
            return HAS_CAPA;
        }

        // Remaining capacity in MB
        float capa = (getLimitedCapacity() - getTotalUsedCapacity()) / 1024 / 1024;

        // This check must come before the MB threshold. Usage at or over the limit gives capa <=
        // 0, which is also < 1, so it has to return NO_CAPA before ALMOST_USED_CAPA can match.
        if (getTotalUsedCapacity() >= getLimitedCapacity()) {
            return NO_CAPA;
        } else if (capa < 1) {
            // Less than 1 MB is left. Example: limit 10485760, used 10000000 gives 485760 /
            // 1048576 ≈ 0.46, so the result is ALMOST_USED_CAPA.
            return ALMOST_USED_CAPA;
        }

        return HAS_CAPA;
    }

    /**
     * Return the locale of user
     *
     * @return locale of user
     */
    public static String getLocale() {
        return mLocale;
    }

    /**
     * Set the locale of user
     *
     * @param locale locale of user
     */
    public static void setLocale(String locale) {
        mLocale = locale;
    }

    /**
     * Return the language code of user
     *
     * @return language code, en_US by default
     */
    public static String getLanguageCode() {
        // Return English as default
        String language = "en_US";
        // A null locale keeps en_US.
        if (mLocale != null) {
            // Prefix matching is case-insensitive. Any language not listed, e.g. "fr_FR", stays
            // en_US.
            if (!mLocale.toLowerCase().startsWith("en")) {
                if (mLocale.toLowerCase().startsWith("ko")) {
                    language = "ko_KR";
                } else if (mLocale.toLowerCase().startsWith("ja")) {
                    language = "ja_JP";
                } else if (mLocale.toLowerCase().startsWith("zh")) {
                    // For Chinese, the region substring picks the variant: "zh_CN" gives zh_CN and
                    // "zh_TW" gives zh_TW. "zh" alone or "zh_HK" stays en_US.
                    if (mLocale.toLowerCase().contains("cn")) {
                        language = "zh_CN"; // For Simplified chinese
                    } else if (mLocale.toLowerCase().contains("tw")) {
                        language = "zh_TW"; // For Traditional chinese
                    }
                }
            }
        }
        return language;
    }

    /**
     * Get timezone
     *
     * @return timezone
     */
    public static int getTimezoneOffset() {
        return mTimezoneOffset;
    }

    /**
     * Set original timezone
     *
     * @param timezone original local timezone
     */
    public static void setTimezoneOffset(final int timezone) {
        mTimezoneOffset = timezone;
    }

    /**
     * Whether app is crashed or not
     *
     * @return true if app is not crashed, false if it is crashed
     */
    public static boolean isNotCrashed() {
        return mNotCrashed;
    }

    /**
     * Set crash state
     *
     * @param state true if app is not crashed, false if it is crashed
     */
    public static void setNotCrashed(final boolean state) {
        mNotCrashed = state;
    }
}
