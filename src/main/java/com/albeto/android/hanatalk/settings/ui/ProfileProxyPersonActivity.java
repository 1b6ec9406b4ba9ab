/*
 * Reuses the profile screen for a proxy person, changing only its title text. It reloads the shown
 * member and flags from each new intent. It suppresses the transition animation when another
 * profile is opened from it.
 */
package com.albeto.android.hanatalk.settings.ui;

import android.content.Intent;
import android.os.Bundle;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;

public class ProfileProxyPersonActivity extends ProfileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitleText.setText(getResources().getString(R.string.profile_proxy_person_text));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Missing extras fall back to a null member, not mine, chattable and not after a search,
        // before initViews rebuilds the screen.
        mMember = (EmployeeInfoParcel) intent.getParcelableExtra("member_info");
        isMine = intent.getBooleanExtra("personal_profile", false);
        isChattable = intent.getBooleanExtra("already_chat", true);
        mAfterSearch = intent.getBooleanExtra("after_search", false);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void startProfile(EmployeeInfoParcel member) {
        // The zero animations are set after the parent's startProfile returns, so a transition
        // started there runs without animation.
        super.startProfile(member);
        // 화면전환 Animation 없애기
        overridePendingTransition(0, 0);
    }
}
