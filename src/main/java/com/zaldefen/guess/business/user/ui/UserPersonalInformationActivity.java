/*
 * Hosts the personal-information screen: the activity sets its layout and places a
 * UserPersonalInformationFragment into the userInformation container.
 */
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

        // On a fresh start the fragment is created and added. After recreation, the fragment
        // manager has already restored it, so it is looked up by container id instead, which
        // avoids adding a second copy.
        if (savedInstanceState == null) {
        userInformationModifyFragment = new UserPersonalInformationFragment();
        getFragmentManager().beginTransaction().add(R.id.userInformation,userInformationModifyFragment).commit();
        } else {
            userInformationModifyFragment = (UserPersonalInformationFragment) getFragmentManager().findFragmentById(R.id.userInformation);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
