/*
 * Shows a one-image guide overlay chosen by the "guide_slide" int extra, marks that guide in
 * Cache, and closes when tapped. The guide_add case keeps the layout's own image and replaces the
 * activity's click listener, so a tap opens MainActivity before finishing. Each other known case
 * swaps in its own image, and a tap only finishes, returning to the screen underneath.
 */
package com.zaldefen.guess.business.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.persistor.CheckGuidePreferences;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

public class GuessGuideActivity extends BaseActivity implements View.OnClickListener{
	private ImageView guideAddGuess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess_guide);
		// A missing extra gives 0, which selects whichever case constant equals 0, or none of
		// them.
		int position = getIntent().getIntExtra("guide_slide", 0);
		guideAddGuess = (ImageView) findViewById(R.id.guide_add_guess); 
		guideAddGuess.setOnClickListener(this);
		//记录第一次点击位置
		Cache.getInstance().setCheckGuide(position, 1);
		switch (position) {
		case CheckGuidePreferences.guide_add://跳转到主页
			guideAddGuess.setTag(0);
			guideAddGuess.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MainActivity.class);
					startActivity(intent);
					finish();
				}
			});
			break;
		case CheckGuidePreferences.guide_slide://滑动
			guideAddGuess.setImageResource(R.drawable.guide_slide);
			break;
		case CheckGuidePreferences.guide_square://广场
			guideAddGuess.setImageResource(R.drawable.guide_suqre);
			break;
		case CheckGuidePreferences.guide_mall://商城
			guideAddGuess.setImageResource(R.drawable.guide_mall);
			break;
		case CheckGuidePreferences.guide_mine://我的
			guideAddGuess.setImageResource(R.drawable.guide_mine);
			break;
		case CheckGuidePreferences.guide_guess_join://参与竞猜
			guideAddGuess.setImageResource(R.drawable.guide_guess_join);
			break;
		case CheckGuidePreferences.guide_guess_publish://发布
			guideAddGuess.setImageResource(R.drawable.guide_publish);
			break;
		case CheckGuidePreferences.guide_guess_add_question://问题
			guideAddGuess.setImageResource(R.drawable.guide_question_pic);
			break;
		case CheckGuidePreferences.guide_guess_add_answer://答案
			guideAddGuess.setImageResource(R.drawable.guess_answer_pic);
			break;
		case CheckGuidePreferences.guide_guess_add_price://价格图片
			guideAddGuess.setImageResource(R.drawable.guide_price_pic);
			break;
		// An unknown position keeps the layout's default image and the plain finish-on-tap
		// behaviour.
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	
	
}
