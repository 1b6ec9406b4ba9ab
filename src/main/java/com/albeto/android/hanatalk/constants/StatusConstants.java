package com.albeto.android.hanatalk.constants;

import com.albeto.android.hanatalk.R;

/**
 * A status value packs the PC state into the low four bits (0-15) and the mobile-online flag into
 * bit 0x10. The helpers below split the two apart.
 */
public class StatusConstants {
    // User status
    public static final int STATE_OFFLINE = 0;
    public static final int STATE_ONLINE = 1;
    public static final int STATE_AWAY = 2;
    public static final int STATE_BUSY = 3;
    public static final int STATE_OUT = 4;
    public static final int STATE_EAT = 5;
    public static final int STATE_MEETING = 6;
    public static final int STATE_AUTO_AWAY = 7;
    /**
     * This is a bit flag, not a state. It is ORed onto a PC state, so 0x11 means PC online plus
     * mobile online.
     */
    public static final int STATE_MOBILE = 0x0010;

    // Icons for user status (The indexes should be corresponded to user status)
    public static final int[] STATE_IMAGE_LIST = {R.drawable.ic_state7,
            R.drawable.ic_state1,
            R.drawable.ic_state2,
            R.drawable.ic_state3,
            R.drawable.ic_state4,
            R.drawable.ic_state5,
            R.drawable.ic_state6,
            R.drawable.ic_state2};

    // Special group numbers
    public static final int GROUP_SEARCH = -1;
    public static final int GROUP_CHAT_ROOM_LIST = -2;
    public static final int GROUP_ORGANIZATION = -3;
    public static final int GROUP_PROFILE = -4;
    public static final int GROUP_RECENT = -5;

    public static final byte FLAG_STATE = 1;
    public static final byte FLAG_NICKNAME = 2;

    /**
     * Get appropriate icon
     *
     * @param pcState mobile or pc state
     * @return a corresponded icon
     */
    public static int getIcon(final int pcState) {
        // Only the low four bits index the list. Values 8-15 fall back to ic_state7, the same icon
        // as offline (index 0).
        final int index = getPcState(pcState);
        return index >= StatusConstants.STATE_IMAGE_LIST.length ?
                R.drawable.ic_state7 : StatusConstants.STATE_IMAGE_LIST[getPcState(pcState)];
    }

    /**
     * Whether user is online
     *
     * @param pcState mobile or pc state
     * @return true if user is online, false otherwise
     */
    public static boolean isOnline(final int pcState) {
        // Mobile online counts as online even when the PC state is offline or away.
        return isMobileOnline(pcState) || getPcState(pcState) == STATE_ONLINE;
    }

    /**
     * Whether user is offline
     *
     * @param pcState mobile or pc state
     * @return true if user is offline, false otherwise
     */
    public static boolean isOffline(final int pcState) {
        // 0x10 alone (PC offline, mobile on) is not offline.
        return !isMobileOnline(pcState) && getPcState(pcState) == STATE_OFFLINE;
    }

    /**
     * Whether user is no offline nor online
     *
     * @param pcState mobile or pc state
     * @return true if user is no offline nor online, false otherwise
     */
    public static boolean isAway(final int pcState) {
        // Anything else counts here, e.g. 0x03 (PC busy, no mobile flag).
        return !isOnline(pcState) && !isOffline(pcState);
    }

    /**
     * Get pc state
     *
     * @param pcState mobile or pc state
     * @return pc state
     */
    public static int getPcState(final int pcState) {
        return pcState & 0xf;
    }

    /**
     * Whether mobile is online
     *
     * @param pcState mobile or pc state
     * @return true if mobile is online, false otherwise
     */
    public static boolean isMobileOnline(final int pcState) {
        // For example, 0x13 gives true and 0x03 gives false.
        return (pcState & 0x10) > 0;
    }
}
