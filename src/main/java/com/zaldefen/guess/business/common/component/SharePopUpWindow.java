/*
 * Bottom-anchored popup that shares one Guess through the wechat, friend group, qq and blog rows
 * of an inflated layout. The constructor inflates the given layout and makes this object the click
 * listener for the four share rows and the outer share_layout. showWindow then opens a PopupWindow
 * that wraps that view, or dismisses it if it is already showing. While the popup is open, the
 * activity window is dimmed to 0.7 alpha, and it goes back to 1 on dismiss. Each click picks a
 * picture URL, builds the share link from the guess id and the cached token, and closes the popup.
 */
package com.zaldefen.guess.business.common.component;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.guess.ui.GuessDetailForSquareActivity;
import com.zaldefen.guess.business.guess.ui.GuessDetailViewPagerActivity;
import com.zaldefen.guess.business.user.ui.component.QQComponent;
import com.zaldefen.guess.business.user.ui.component.WBComponent;
import com.zaldefen.guess.business.user.ui.component.WXComponent;
import com.zaldefen.guess.framework.ui.base.SuperActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;

public class SharePopUpWindow extends PopupWindow implements OnClickListener {
	private SuperActivity mActivity;
	private View mView;
	private LinearLayout mShareQQLayout;
	private LinearLayout mShareWechatLayout;
	private LinearLayout mShareBlogLayout;
	private LinearLayout mShareFriendGroupLayout;
	private LinearLayout mShareLinearLayout;
	private PopupWindow mSharePopUpWindow;
	private View mClickView;
	/**
	 * The token is read from the cache once, when the popup object is created, so every share link
	 * from this instance carries that token.
	 */
	private String mToken = Cache.getInstance().getUser().getToken();
	private Guess guess ;
	public SharePopUpWindow( SuperActivity activty, int view ,Guess guess) {
		this.guess = guess ;
		mActivity = activty;
		mView = LayoutInflater.from(activty).inflate(view, null);
		mShareQQLayout = (LinearLayout) mView.findViewById(R.id.share_to_qq);
		mShareWechatLayout = (LinearLayout) mView.findViewById(R.id.share_to_wechat);
		mShareBlogLayout = (LinearLayout) mView.findViewById(R.id.share_to_blog);
		mShareFriendGroupLayout = (LinearLayout) mView.findViewById(R.id.share_to_friend_group);
		mShareLinearLayout = (LinearLayout) mView.findViewById(R.id.share_layout);
		mShareFriendGroupLayout.setOnClickListener(this);
		mShareBlogLayout.setOnClickListener(this);
		mShareWechatLayout.setOnClickListener(this);
		mShareQQLayout.setOnClickListener(this);
		mShareLinearLayout.setOnClickListener(this);
		
	}

	public void showWindow(View v) {
		mClickView = v;
		getPopupWindow();
	}

	/**
	 * Works as a toggle: a second call while the popup is showing closes it instead of opening
	 * another.
	 */
	private void getPopupWindow() {
		if (mSharePopUpWindow != null && mSharePopUpWindow.isShowing()) {
			mSharePopUpWindow.dismiss();
		} else {
			showPopupWindow(mClickView);
		}
	}

	@SuppressWarnings("deprecation")
	public void showPopupWindow(View v) {
		// A new PopupWindow is built on every open, around the same inflated view. The last
		// argument makes it focusable.
		mSharePopUpWindow = new PopupWindow(mView,LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT, true);

		if (mSharePopUpWindow != null) {
			mSharePopUpWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					setParentBG(1f);
				}
			});
			// 设置windowssetTouchable(true)它才可以响应里面的点击事件
			mSharePopUpWindow.setTouchable(true);
			// Returning false leaves every touch to the popup's normal handling, so the row clicks
			// still arrive.
			mSharePopUpWindow.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			mSharePopUpWindow.setAnimationStyle(R.style.popwindow_anim_style);
			mSharePopUpWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.main));
			// The dim is applied before showAtLocation. The dismiss listener above undoes it on
			// every dismissal.
			setParentBG(0.7f);
			mSharePopUpWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			
		}
		
	}

	@Override
	public void onClick(View v) {
		String picUrl = null ;
		// Prefers the first attached file's thumbnail. If the guess has no files, it falls back to
		// the portrait URL with spaces stripped.
		if (guess.getFiles() != null && !guess.getFiles().isEmpty()) {
			picUrl = guess.getFiles().get(0).getThumbnailUrl();
		} else {
			picUrl = guess.getPortraitUrl().replace(" ", "");
		}
		
		switch (v.getId()) {
	
		case R.id.share_to_wechat:{
			WXComponent wxFriendComponent = WXComponent.getInstance();
			if (wxFriendComponent.isSupportWX()) {//是否安装微信
				// This call matches the friend group case except for its first argument: 0 here, 1
				// there.
				wxFriendComponent.shareToWXWithImage(0,mActivity.getString(R.string.tip_share_app_name),getShareGuessUrl(), guess.getContent(), mActivity, picUrl,guess.getGuessId(),1);
		} else {
				Alert.Toast(mActivity.getString(R.string.tip_login_need_wechat));
			}
		}
			break;
		case R.id.share_to_friend_group:{
			WXComponent wxGroupComponent = WXComponent.getInstance();
			if (wxGroupComponent.isSupportWX()) {//是否安装微信
				wxGroupComponent.shareToWXWithImage(1,mActivity.getString(R.string.tip_share_app_name),getShareGuessUrl(), guess.getContent(), mActivity, picUrl,guess.getGuessId(),1);
			} else {
				Alert.Toast(mActivity.getString(R.string.tip_login_need_wechat));
			}
		}
			break;
		case R.id.share_to_qq:{
			QQComponent qqComponent = new QQComponent(mActivity);
			qqComponent.shareToQQ(mActivity.getString(R.string.tip_share_app_name), guess.getContent(), getShareGuessUrl(), picUrl, mActivity.getString(R.string.tip_share_app_name),guess.getGuessId(),1);
		}
			break;
		case R.id.share_to_blog:{
			WBComponent wbComponent = new WBComponent(mActivity);
			// Only the two detail activities receive the component through setWbComponent. From
			// any other activity the blog share runs without handing it over.
			if (mActivity instanceof GuessDetailViewPagerActivity) {
				GuessDetailViewPagerActivity guessDetaiPagerActivity = (GuessDetailViewPagerActivity) mActivity ;
				guessDetaiPagerActivity.setWbComponent(wbComponent);
			}else if (mActivity instanceof GuessDetailForSquareActivity) {
				GuessDetailForSquareActivity guessDetaiPagerActivity = (GuessDetailForSquareActivity) mActivity ;
				guessDetaiPagerActivity.setWbComponent(wbComponent);
			}
			
			wbComponent.shareToBlog(mActivity.getString(R.string.tip_share_app_name), guess.getContent(), picUrl, getShareGuessUrl(),guess.getGuessId(),1);
		}
			break;
		default:
			break;
		}
		// Runs after every click, including one on the outer share_layout, which falls to default,
		// so any tap inside the popup closes it.
		mSharePopUpWindow.dismiss();
	}
	
	
	/**
	 * Changes the alpha of the whole activity window, not of the popup. A value of 1f means fully
	 * opaque.
	 */
	private void setParentBG(float lightingNum) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = lightingNum;
		mActivity.getWindow().setAttributes(lp);
	}
	
	private String getShareGuessUrl() {
		StringBuilder shareGuessBul = new StringBuilder();
		// The token and guess id are appended as query parameters t and quiz_id without encoding.
		// For a token abc and guess id 7, the link ends in ?t=abc&quiz_id=7.
		shareGuessBul.append("http://www.share-host.example:8080/web/guess.htm").append("?t=").append(mToken);
		shareGuessBul.append("&").append("quiz_id=").append(guess.getGuessId());
		String shareGuessString = shareGuessBul.toString();
		return shareGuessString;
		
	}

}
