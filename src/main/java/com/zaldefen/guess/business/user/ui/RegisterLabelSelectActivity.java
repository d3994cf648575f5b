/*
 * Lets the user tick any number of labels and saves the ticks. The rows come from
 * MineLabelActivity.labelNames(mLabels), so row i is mLabels element i. saveLabels maps the
 * ListView's checked positions back through that index. A successful save opens the main screen
 * and closes this one; a failure leaves the ticks in place for another try.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.LabelType;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.user.logic.LabelLogic;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择标签: the last step of registration, after UserInfoActivity. The user ticks labels from the
 * Label extra; the confirm icon saves the choice through LabelLogic and opens the main screen.
 */
public class RegisterLabelSelectActivity extends BaseActivity {
	private List<LabelType> mLabels;
	private ListView mLabelList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_label_select);
		// A missing extra becomes an empty list so that neither the adapter nor saveLabels sees
		// null; saving then sends no labels.
		mLabels = (List<LabelType>) getIntent().getSerializableExtra("Label");
		if (mLabels == null) {
			mLabels = new ArrayList<LabelType>();
		}
		mLabelList = (ListView) findViewById(R.id.register_label_list);
		// Multiple-choice mode is what makes getCheckedItemPositions record each tapped row.
		mLabelList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mLabelList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
				MineLabelActivity.labelNames(mLabels)));
		initActionBar();
	}

	private void initActionBar() {
		QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
		ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
		// bar_right shows the confirm icon, while its container operatorLinear carries the click.
		ImageView confirm = (ImageView) actionBar.findViewById(R.id.bar_right);
		LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
		LinearLayout operationLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
		back.setImageResource(R.drawable.ic_common_back);
		confirm.setImageResource(R.drawable.ic_common_confirm);
		actionBar.setTitle(R.string.title_register_label_select);
		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		operationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveLabels();
			}
		});
	}

	private void saveLabels() {
		List<LabelType> chosen = new ArrayList<LabelType>();
		// Positions that were never tapped read as false, and so does a row that was ticked and
		// then unticked.
		SparseBooleanArray checked = mLabelList.getCheckedItemPositions();
		// Walking mLabels by index keeps the chosen labels in list order: with rows 0 and 2 of
		// three ticked, elements 0 and 2 are saved.
		for (int i = 0; i < mLabels.size(); i++) {
			if (checked.get(i)) {
				chosen.add(mLabels.get(i));
			}
		}
		LabelLogic logic = (LabelLogic) LogicFactory.self().get(LogicFactory.Type.Label);
		logic.saveUserLabel(chosen, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				if (((StatusEventArgs) args).getErrCode() == OperErrorCode.Success) {
					// MainActivity is started before finish, so going back from the main screen
					// does not return here.
					startActivity(new Intent(getActivity(), MainActivity.class));
					finish();
				} else {
					Alert.Toast(getString(R.string.label_save_fail));
				}
			}
		}));
		// Loading starts after the save is issued, and both outcomes stop it.
		startLoading();
	}
}
