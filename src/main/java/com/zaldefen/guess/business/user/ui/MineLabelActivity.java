/*
 * Shows the names from a label list passed in the Labels intent extra as a plain one-line list,
 * with a back icon that closes the screen. labelNames is static and package-visible so that
 * RegisterLabelSelectActivity can build its rows the same way. That keeps row position i tied to
 * list element i.
 */
package com.zaldefen.guess.business.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.module.LabelType;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的标签: lists the labels MineFragment fetched, handed over in the Labels extra.
 */
public class MineLabelActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_label);
		@SuppressWarnings("unchecked")
		List<LabelType> labels = (List<LabelType>) getIntent().getSerializableExtra("Labels");
		ListView listView = (ListView) findViewById(R.id.mine_label_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labelNames(labels)));

		QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
		ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
		LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
		back.setImageResource(R.drawable.ic_common_back);
		// The right-hand operation area is hidden because this screen has nothing to confirm.
		actionBar.findViewById(R.id.operatorLinear).setVisibility(View.INVISIBLE);
		actionBar.setTitle(R.string.title_mine_label);
		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * The labels' names in order; none for a null list.
	 */
	static List<String> labelNames(List<LabelType> labels) {
		List<String> names = new ArrayList<String>();
		if (labels != null) {
			// Names are added in list order, so each row's position is the position of its label.
			for (LabelType label : labels) {
				names.add(label.getLabelName());
			}
		}
		return names;
	}
}
