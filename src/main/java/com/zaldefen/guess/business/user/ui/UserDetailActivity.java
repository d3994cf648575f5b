/*
 * Hosts a UserDetailFragment. It reads the OtherUserInfo passed under the "userId" extra, passes
 * it to the fragment under the "USERDETAILE" argument key, and places the fragment in the
 * user_detail_fragment container.
 */
package com.zaldefen.guess.business.user.ui;

import android.os.Bundle;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.module.OtherUserInfo;
import com.zaldefen.guess.framework.ui.base.BaseFragmentActivity;

public class UserDetailActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        OtherUserInfo mUserDetailUserInfo = (OtherUserInfo) getIntent().getSerializableExtra("userId");
        UserDetailFragment userDetailFragment = new UserDetailFragment();
        Bundle b = new Bundle();
        b.putSerializable("USERDETAILE", mUserDetailUserInfo);
        userDetailFragment.setArguments(b);
        // replace swaps out any fragment already in the container, and commit schedules the
        // transaction rather than running it at once.
        getFragmentManager().beginTransaction().replace(R.id.user_detail_fragment, userDetailFragment).commit();
    }
}
