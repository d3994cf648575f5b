package com.zaldefen.guess.business.user.ui;

import android.os.Bundle;

import com.zaldefen.guess.R;
import com.zaldefen.guess.framework.ui.base.BaseFragmentActivity;

/**
 * 个人资料
 */
public class UserPersonalInformationActivity extends BaseFragmentActivity {
    private UserPersonalInformationFragment userInformationModifyFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_personal_information);

        userInformationModifyFragment = new UserPersonalInformationFragment();
        // setContentView must run first, because the fragment is placed into the userInformation
        // container of this layout; the activity itself keeps only the reference.
        getFragmentManager().beginTransaction().add(R.id.userInformation,userInformationModifyFragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
