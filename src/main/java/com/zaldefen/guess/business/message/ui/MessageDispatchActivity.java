/*
 * Relays an incoming intent to the activity class named in its "target" extra. The guess, operate,
 * social, system and task type extras arrive as strings and are rewritten as ints, with -1 when
 * absent (for example "3" becomes 3), and an empty user_id becomes null. The same intent is then
 * started, the main activity's message dot is hidden, and this activity finishes.
 */
package com.zaldefen.guess.business.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.util.Const;

public class MessageDispatchActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle arg0) {
		System.out.println("enter the dispatcher");
		super.onCreate(arg0);
		Intent i = getIntent();
		String target = i.getStringExtra("target");
		Log.d("target", target);
		
		// 将字符串参数转换为整型参数，缺省为 -1
		i.putExtra("guess_type_key", Integer.parseInt((i.getStringExtra("guess_type_key") == null) ? "-1" : i.getStringExtra("guess_type_key")));
		i.putExtra("guess_operate_type_key", Integer.parseInt((i.getStringExtra("guess_operate_type_key") == null) ? "-1" : i.getStringExtra("guess_operate_type_key")));
		i.putExtra("social_type_key", Integer.parseInt((i.getStringExtra("social_type_key") == null) ? "-1" : i.getStringExtra("social_type_key")));
		i.putExtra("system_type_key", Integer.parseInt((i.getStringExtra("system_type_key") == null) ? "-1" : i.getStringExtra("system_type_key")));
		// StringUtil.isEmpty maps an empty user_id to null so targets can test a single case.
		i.putExtra("user_id", StringUtil.isEmpty(i.getStringExtra("user_id")) ? null : i.getStringExtra("user_id"));
		i.putExtra("task_type_key", Integer.parseInt((i.getStringExtra("task_type_key") == null) ? "-1" : i.getStringExtra("task_type_key")));

		// Rewriting the component on the same intent keeps every converted extra for the target.
		i.setClassName(this,target);
		startActivity(i);
		Const.Application.getmMainActivity().hideMessagePoint();
		finish();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-dispatches the intent returned by getIntent(), without the int conversion done in
		// onCreate.
		Intent i = getIntent();
		String target = i.getStringExtra("target");
		i.setClassName(this,target);
		startActivity(i);
		finish();
	}
}
