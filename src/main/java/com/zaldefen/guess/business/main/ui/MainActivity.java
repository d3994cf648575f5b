package com.zaldefen.guess.business.main.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.component.SelfPhotoDirActivity;
import com.zaldefen.guess.business.common.component.ldrawer.ActionBarDrawerToggle;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.MessageNum;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.common.persistor.CheckGuidePreferences;
import com.zaldefen.guess.business.common.persistor.FriendRelationHelper;
import com.zaldefen.guess.business.guess.ui.GuessListFragment;
import com.zaldefen.guess.business.guess.ui.GuessPublishByMeActivity;
import com.zaldefen.guess.business.guess.ui.GuessSelectAddFragment;
import com.zaldefen.guess.business.guess.ui.JoinGuessActivity;
import com.zaldefen.guess.business.guess.ui.PublishGuessQuestionActivity;
import com.zaldefen.guess.business.main.ui.component.ArcLayout;
import com.zaldefen.guess.business.main.ui.component.ArcMenu;
import com.zaldefen.guess.business.main.ui.util.GuideUtil;
import com.zaldefen.guess.business.main.ui.zxing.ZbarScanActivity;
import com.zaldefen.guess.business.message.logic.MessageLogic;
import com.zaldefen.guess.business.message.logic.event.MessageEventArgs;
import com.zaldefen.guess.business.message.ui.UserMessageActivity;
import com.zaldefen.guess.business.square.ui.SquareRootFragment;
import com.zaldefen.guess.business.store.ui.StoreHomeFragment;
import com.zaldefen.guess.business.store.ui.StoreRootFragment;
import com.zaldefen.guess.business.task.ui.RewardTaskActivity;
import com.zaldefen.guess.business.task.ui.TaskForUserActivity;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.ui.MineFragment;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseFragmentActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.zaldefen.guess.framework.util.Logger;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.framework.util.UIUtil;
import com.zaldefen.guess.util.Const;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseFragmentActivity implements UmengUpdateListener {
	private static Logger logger = new Logger("com.zaldefen.business.main.ui.MainActivity");

	/**
	 * Shared by every instance. It is set on the first back press and cleared by a timer 2000 ms
	 * later, so a second press inside that window finishes the activity.
	 */
	private static Boolean isExit = false;
	
	private Resources resources;
	
	private MineFragment mineFragment;
	private StoreRootFragment storeRootFragment;
	private GuessListFragment guessListFragment;
	private GuessSelectAddFragment guessSelectAddFragment;
	private SquareRootFragment squareRootFragment;
	
	private FrameLayout selectAddLayout;
	private ArcLayout arcLayout;
	private ArcMenu arcMenu;

	private RadioGroup bottomBar;
	private RadioButton homeButton;
	private RadioButton squareButton;
	private RadioButton mallButton;
	private RadioButton mineButton;

	private ImageView guessPublish;
	private ImageView guessJoin;
	private ImageView newUserTask;
	private ImageView everydayTask;
	private ImageView everyweekTask;
	private ImageView inviteTask;
	private ImageView longTask;
	
	private ImageView qrCode;
	
	private ImageView mMessageIcon;
	private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerLinear;
    private ActionBarDrawerToggle mDrawerToggle;
	
	private SsoHandler mSsoHandler;
	
	private MessageLogic messageLogic;
	
	// the menu items
    private static final int[] ITEM_DRAWABLES = { R.drawable.ic_add_camera, R.drawable.ic_add_pic,
    	R.drawable.ic_add_text, R.drawable.ic_add_secrete};
    
    private String payEncrypt;

    private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this activity globally; other code can reach it through Const.Application.
		Const.Application.setmMainActivity(this);

		// Update checks are allowed on mobile data as well as Wi-Fi. The listener set below
		// ignores the result.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {

			}
		});

		System.out.println("Main: "+ Cache.getInstance().deviceToken);

		setContentView(R.layout.activity_main);
		
		messageLogic = (MessageLogic) LogicFactory.self().get(LogicFactory.Type.Message);
		
		resources = this.getResources();
		
		selectAddLayout = (FrameLayout) this.findViewById(R.id.select_guess_to_add_bg);
		guessPublish = (ImageView) this.findViewById(R.id.img_to_guess_publish);
		guessJoin = (ImageView) this.findViewById(R.id.img_to_guess_join);
		newUserTask = (ImageView) this.findViewById(R.id.img_to_task_new_user);
		everyweekTask = (ImageView) this.findViewById(R.id.img_to_task_every_week);
		everydayTask = (ImageView) this.findViewById(R.id.img_to_task_every_day);
		inviteTask = (ImageView) this.findViewById(R.id.img_to_task_invite_new_user);
		longTask = (ImageView) this.findViewById(R.id.img_to_task_long_time);
		
		bottomBar = (RadioGroup) this.findViewById(R.id.main_bottom_bar_group);
		homeButton = (RadioButton) this.findViewById(R.id.main_bottom_bar_home);
		squareButton = (RadioButton) this.findViewById(R.id.main_bottom_bar_square);
		mallButton = (RadioButton) this.findViewById(R.id.main_bottom_bar_mall);
		mineButton = (RadioButton) this.findViewById(R.id.main_bottom_bar_mine);
		
		qrCode = (ImageView) this.findViewById(R.id.menu_for_rq_code);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    mDrawerLinear = (LinearLayout) findViewById(R.id.drawer_linear);
	    
	 // ActionBarDrawerToggle ties together the proper interactions
	    // between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                null,                  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                // Guide indexes used in this class: 1 drawer opened, 2 square tab, 3 mall tab, 4
                // mine tab.
                GuideUtil.switchToGuide(getActivity(), CheckGuidePreferences.guide_slide);
            	super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
		// The toggle state is synced here and again in onPostCreate, after any restored drawer
		// state has been applied.
		mDrawerToggle.syncState();
		
		// 界面上方工具栏
		this.initActionBar();

		// Only the home list is created up front. The square, mall and mine fragments are created
		// on their first tab selection and reused afterwards.
		guessListFragment = new GuessListFragment();
		getFragmentManager().beginTransaction().replace(R.id.main_guess_list,guessListFragment).commit();

		bottomBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// All four labels are reset first, then only the checked button is recoloured, so
				// exactly one tab is highlighted.
				MainActivity.this.clearButtonTextColor();

				RadioButton button=(RadioButton)group.findViewById(checkedId);
				button.setTextColor(resources.getColor(R.color.main));

				switch (checkedId) {
				case R.id.main_bottom_bar_home:
					// Only the home tab shows the shared action bar. The other three tabs hide it.
					MainActivity.this.getActivity()
							.findViewById(R.id.action_bar)
							.setVisibility(View.VISIBLE);
					
					if (guessListFragment == null) {
						guessListFragment = new GuessListFragment();
						getFragmentManager().beginTransaction()
							.replace(R.id.main_guess_list,
									guessListFragment).commit();
						// Each tab owns its own container. showActiveFragment hides all four and
						// shows one, so fragments keep their state between switches.
						showActiveFragment(R.id.main_guess_list);
					} else {
						showActiveFragment(R.id.main_guess_list);
					}
					break;
					
				case R.id.main_bottom_bar_square:
					MobclickAgent.onEvent(MainActivity.this.getActivity(), "enter_square");
					
					MainActivity.this.getActivity()
							.findViewById(R.id.action_bar)
							.setVisibility(View.GONE);
					
					if (squareRootFragment == null) {
						squareRootFragment = new SquareRootFragment();
						getFragmentManager().beginTransaction()
								.replace(R.id.main_guess_square,
										squareRootFragment).commit();
						showActiveFragment(R.id.main_guess_square);
					} else {
						showActiveFragment(R.id.main_guess_square);
					}
					GuideUtil.switchToGuide(getActivity(), CheckGuidePreferences.guide_square);
					break;

				case R.id.main_bottom_bar_mall:
					MobclickAgent.onEvent(MainActivity.this.getActivity(), "enter_market");
					
					MainActivity.this.getActivity()
							.findViewById(R.id.action_bar)
							.setVisibility(View.GONE);
					if (storeRootFragment == null) {
						storeRootFragment = new StoreRootFragment();
						getFragmentManager().beginTransaction()
								.replace(R.id.main_guess_mall,
										storeRootFragment).commit();
						showActiveFragment(R.id.main_guess_mall);
					} else {
						showActiveFragment(R.id.main_guess_mall);
					}
					GuideUtil.switchToGuide(getActivity(), CheckGuidePreferences.guide_mall);
					break;

				case R.id.main_bottom_bar_mine:

					MainActivity.this.getActivity()
							.findViewById(R.id.action_bar)
							.setVisibility(View.GONE);
					if (mineFragment == null) {
						mineFragment = new MineFragment();
						getFragmentManager().beginTransaction()
								.replace(R.id.main_guess_mine,
										mineFragment).commit();
						showActiveFragment(R.id.main_guess_mine);
					} else {
						showActiveFragment(R.id.main_guess_mine);
					}
					GuideUtil.switchToGuide(getActivity(), CheckGuidePreferences.guide_mine);
					break;
				}
			}

		});

		// 抽出左侧视图中的发布竞猜按钮
		guessPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						GuessPublishByMeActivity.class);
				// Both drawer entries pass "guess_search_key": 4 for publish, 3 for join.
				intent.putExtra("guess_search_key", 4);
				if (mDrawerLayout.isDrawerOpen(mDrawerLinear)) {
					mDrawerLayout.closeDrawer(mDrawerLinear);
				}
				startActivity(intent);
			}
		});

		// 抽出左侧视图中的参与竞猜按钮
		guessJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						JoinGuessActivity.class);
				intent.putExtra("guess_search_key", 3);
				if (mDrawerLayout.isDrawerOpen(mDrawerLinear)) {
					mDrawerLayout.closeDrawer(mDrawerLinear);
				}
				startActivity(intent);
			}
		});
		
		// 抽出左侧视图中的长期任务
		longTask.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Unlike the other drawer entries, this one starts the activity before closing the
				// drawer.
				Intent intent = new Intent(getActivity(), RewardTaskActivity.class);
				startActivity(intent);
				if(mDrawerLayout.isDrawerOpen(mDrawerLinear)){
					mDrawerLayout.closeDrawer(mDrawerLinear);
				}
			}
		});
		
		// 抽出左侧视图中的新手任务
		newUserTask.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The new-user entry starts TaskForUserActivity with no "task_type_key". The other
				// task entries pass 1, 2 or 4.
				Intent intent = new Intent(getActivity(), TaskForUserActivity.class);
				
				if(mDrawerLayout.isDrawerOpen(mDrawerLinear)){
					mDrawerLayout.closeDrawer(mDrawerLinear);
				}
				startActivity(intent);
			}});
		
		everydayTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						TaskForUserActivity.class);
				intent.putExtra("task_type_key", 1);
				if (mDrawerLayout.isDrawerOpen(mDrawerLinear)) {
					mDrawerLayout.closeDrawer(mDrawerLinear);
				}
				startActivity(intent);
			}
		});

		
		everyweekTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						TaskForUserActivity.class);
				intent.putExtra("task_type_key", 2);
				if (mDrawerLayout.isDrawerOpen(mDrawerLinear)) {
					mDrawerLayout.closeDrawer(mDrawerLinear);
				}
				startActivity(intent);
			}
		});
		
		inviteTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						TaskForUserActivity.class);
				intent.putExtra("task_type_key", 4);
				if (mDrawerLayout.isDrawerOpen(mDrawerLinear)) {
					mDrawerLayout.closeDrawer(mDrawerLinear);
				}
				startActivity(intent);
			}
		});
		
		// 抽出左侧视图中二维码按钮
		qrCode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ZbarScanActivity.class);
				if(mDrawerLayout.isDrawerOpen(mDrawerLinear)){
					mDrawerLayout.closeDrawer(mDrawerLinear);
				}
				startActivity(intent);
			}
		});

		// 初始化竞猜发布菜单界面
		arcMenu = (ArcMenu) findViewById(R.id.arc_menu_2);
		arcMenu.setMenuBgLayout(selectAddLayout);
		initArcMenu(arcMenu, ITEM_DRAWABLES);
		arcLayout = arcMenu.getmArcLayout();

		selectAddLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the dimmed background only collapses the menu when it is expanded, so a
				// tap on a collapsed menu does nothing.
				if (arcLayout.isExpanded()) {
					arcMenu.switchOpenOrClose();
				}
			}
		});
	}

	private void initArcMenu(ArcMenu menu, int[] itemDrawables) {
		// Item position is the index into itemDrawables, and the switch below dispatches on it: 0
		// camera, 1 gallery, 2 text question, 3 secret question. Reordering ITEM_DRAWABLES changes
		// which action each icon triggers.
		final int itemCount = itemDrawables.length;
		for (int i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(this);
			item.setImageResource(itemDrawables[i]);

			final int position = i;
			menu.addItem(item, new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					if (selectAddLayout.getVisibility() == View.VISIBLE) {
						selectAddLayout.setVisibility(View.INVISIBLE);
					}

					// The 300 ms pause runs on a worker thread, so the UI thread is not blocked.
					// The activity is started only after the pause.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(300);

								switch (position) {
								case 0:
									// Request code 1 must match the camera case in
									// onActivityResult. The output file DCIM/dynImage.jpg is
									// rebuilt there with the same name, so both places must change
									// together.
									Intent intentFromCapture = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// Without external storage, no EXTRA_OUTPUT is set. The
									// matching result branch then shows the no-SD-card
									// notification instead of publishing.
									if (UIUtil.hasSdcard()) {
										File path = Environment
												.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
										intentFromCapture.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(path,
														"dynImage.jpg")));
									}
									startActivityForResult(
											intentFromCapture,
											1);
									break;
								case 1:
									// Request code 0 must match the gallery case in
									// onActivityResult. That case reads the selected images from
									// the "result_bitmap_list" extra.
									Intent intentFromGallery = new Intent(
											MainActivity.this,
											SelfPhotoDirActivity.class);

									intentFromGallery.setType("image/*");
									intentFromGallery
											.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(
											intentFromGallery,
											0);
									break;
								case 2:
									Intent intent = new Intent(getActivity(),
											PublishGuessQuestionActivity.class);
									startActivity(intent);
									break;
								case 3:
									Intent secretIntent = new Intent(getActivity(),
											PublishGuessQuestionActivity.class);
									secretIntent.putExtra("secret_guess_key", 1);
									startActivity(secretIntent);
									break;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			});
		}
	}

	private void clearButtonTextColor() {
		homeButton.setTextColor(resources.getColor(R.color.text_color));
		squareButton.setTextColor(resources.getColor(R.color.text_color));
		mallButton.setTextColor(resources.getColor(R.color.text_color));
		mineButton.setTextColor(resources.getColor(R.color.text_color));
	}

	/**
	 * resId must be one of the four tab containers. Any other id leaves all four hidden and shows
	 * that view.
	 */
	private void showActiveFragment(int resId) {
		findViewById(R.id.main_guess_list).setVisibility(View.GONE);
		findViewById(R.id.main_guess_mall).setVisibility(View.GONE);
		findViewById(R.id.main_guess_mine).setVisibility(View.GONE);
		findViewById(R.id.main_guess_square).setVisibility(View.GONE);

		findViewById(resId).setVisibility(View.VISIBLE);
	}

	/**
	 * A first press shows the toast and schedules the reset. A press while isExit is still true
	 * finishes the activity. A new Timer is created for each first press.
	 */
	private void exitByDoubleClick() {
		Timer timer=null;
		if(!isExit){
			isExit=true;
			Alert.Toast("再按一次退出程序");

			timer=new Timer();
			final Timer exitTimer=timer;
			timer.schedule(new TimerTask(){
				@Override
				public void run(){
					isExit=false;
					exitTimer.cancel();
				}
			}, 2000);
		}else {
			this.finish();
		}
	}

	private void initActionBar() {
		QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
		mMessageIcon = (ImageView) actionBar.findViewById(R.id.bar_right);
		LinearLayout iconLayout = (LinearLayout) actionBar
				.findViewById(R.id.iconLinear);
		LinearLayout operatorLayout = (LinearLayout) actionBar
				.findViewById(R.id.operatorLinear);
		TextView title = (TextView) actionBar.findViewById(R.id.title);

		title.setText(resources.getString(R.string.main_title));

		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.this.openSlideMenu();
			}
		});

		operatorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				List<User> userList = new ArrayList<User>();
				User user = Cache.getInstance().getUser();
				userList.add(user);
				FriendRelationHelper helper = FriendRelationHelper.getInstance("test");
				helper.insertFriendToDB(userList);
				helper.queryFriendById(user.getUserId());
				helper.queryFriendRemarkNameByList(userList);

				Intent intent = new Intent(
						MainActivity.this.getActivity(), UserMessageActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event){
		// 4 is the back key. Its handling runs in a fixed order: close an open drawer first, else
		// collapse an expanded arc menu, else apply the double-press exit. The method returns
		// false for every key, including back.
		if (keyCode == 4) {
			if(mDrawerLayout.isDrawerOpen(mDrawerLinear)){
				mDrawerLayout.closeDrawer(mDrawerLinear);
			}else if (arcLayout.isExpanded()) {
				arcMenu.switchOpenOrClose();
			} else {
				this.exitByDoubleClick();
			}
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取消息数量
		messageLogic.getMyMessageNum(createUIEventListener(new EventListener() {

			@Override
			public void onEvent(EventId eventId, EventArgs eventArgs) {
				
				OperErrorCode errorCode = ((StatusEventArgs)eventArgs).getErrCode();
				MessageEventArgs msgEventArgs = (MessageEventArgs)eventArgs;
				switch (errorCode) {
				case Success:
					MessageNum numList = msgEventArgs.getMessageNum();
					// The unread dot reflects the sum of the guess, social and system counts; for
					// example 0 + 2 + 0 = 2 shows the dot. Any error code hides it.
					int unreadMsgNum = numList.getUnreadGuessMsgNum() + numList.getUnreadSocialMsgNum() + numList.getUnreadSystemMsgNum();
					if(unreadMsgNum>0){
						MainActivity.this.showMessagePoint();
					}else{
						MainActivity.this.hideMessagePoint();
					}
					break;
				default:
					MainActivity.this.hideMessagePoint();
					break;
				}
			}
			
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// 0 is RESULT_CANCELED. A cancelled camera or gallery request is ignored.
		if (resultCode == 0) {
			return;
		}

		switch (requestCode) {
		case 1:
			if (UIUtil.hasSdcard()) {
				File path = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File tempFile = new File(path,
						"dynImage.jpg");
				Uri cameraUri = Uri.fromFile(tempFile);
				Intent intent = new Intent(getActivity(),
						PublishGuessQuestionActivity.class);
				intent.putExtra("guess_camera_key", cameraUri.toString());
				startActivity(intent);
				// After the publish screen is launched, the top back-stack entry of this
				// activity's fragment manager is popped.
				getFragmentManager().popBackStack();
			} else {
				Notification.showNotification(getActivity(),
						getResources().getString(R.string.common_no_sd_card));
			}
			break;
		case 0:
			// This assumes data is non-null and carries a serializable List of String paths under
			// "result_bitmap_list".
			List<String> sourceImageList = (List<String>)data.getSerializableExtra("result_bitmap_list");
			Intent picIntent = new Intent(getActivity(),
					PublishGuessQuestionActivity.class);
			picIntent.putExtra("guess_image_key", (Serializable)sourceImageList);
			startActivity(picIntent);
			getFragmentManager().popBackStack();
			break;
		}
	}

	@Override
	public void onUpdateReturned(int status, UpdateResponse response) {
		
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the drawer toggle adapts to the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
	
	/** 如果打开了左侧菜单，就关闭，如果关闭了，就打开 */
	public void openSlideMenu() {
		if(mDrawerLayout.isDrawerOpen(mDrawerLinear)){
	         mDrawerLayout.closeDrawer(mDrawerLinear);
		}else {
			mDrawerLayout.openDrawer(mDrawerLinear);
		}
	}
	
	/**
	 * Only the icon image changes; the message count itself is never displayed.
	 */
	public void showMessagePoint(){
		mMessageIcon.setImageResource(R.drawable.ic_unread_message);
	}
	
	public void hideMessagePoint(){
		mMessageIcon.setImageResource(R.drawable.ic_user_message);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		logger.i("enter onStop method");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// On destroy, push is disabled and a logout request is sent. Only a successful logout is
		// logged.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.disable();

		logger.i("enter onDestroy method");
		UserLogic logic = (UserLogic) LogicFactory.self().get(
				LogicFactory.Type.User);
		logic.logout(new EventListener() {

			@Override
			public void onEvent(EventId eventId, EventArgs eventArgs) {
				OperErrorCode errorCode = ((StatusEventArgs)eventArgs).getErrCode();
				if(errorCode == OperErrorCode.Success){
					logger.i("logout finish");
				}
			}
		});
	}
	
	public String getPayEncrypt(){
		return payEncrypt;
	}
	
	@Override  
    protected void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);
        // Overwritten on every new intent, so it is null when the extra is absent. getPayEncrypt
        // returns whatever the last intent carried.
        this.payEncrypt = intent.getStringExtra("pay_encrypt");
        if(!StringUtil.isEmpty(payEncrypt)){
        	// The StoreHomeFragment is found in two steps: the fragment in the mall container,
        	// then its fragment manager's "store_root" fragment. This path depends on the mall tab
        	// having been opened, because that is when StoreRootFragment is added.
        	StoreHomeFragment fragment = (StoreHomeFragment)
        			this.getFragmentManager().findFragmentById(R.id.main_guess_mall).getFragmentManager().findFragmentById(R.id.store_root);
        	fragment.shoppingDiamond(payEncrypt);
        }
    }  
}
