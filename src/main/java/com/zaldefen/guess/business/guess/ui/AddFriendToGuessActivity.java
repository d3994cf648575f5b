/*
 * Lets the user choose friends from a contact list sorted by each user's header, and hands the
 * chosen users back to the calling screen. Users already selected arrive in the
 * "price_to_friend_key" extra and are pre-marked once the friend list loads. The same key carries
 * the final choice back out. Selection lives only in each User's operation flag, which the main
 * list and the expandable friend-group panels read and toggle on the shared User objects. Contacts
 * and groups are requested separately through UserLogic and fill the adapter and groupContainer
 * when their callbacks report success.
 */
package com.zaldefen.guess.business.guess.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.FriendGroup;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.business.user.ui.component.Sidebar;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.util.ImageManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddFriendToGuessActivity extends BaseActivity {

	private ListView contactListView;
	private ContactAdapter contactAdapter;
	private Sidebar sidebar;
	private LinearLayout groupContainer;
	/**
	 * Groups from the last successful group request; each one becomes a collapsible panel in
	 * groupContainer.
	 */
	private List<FriendGroup> friendGroup;
	/**
	 * The list handed to the adapter in onCreate and later installed with setUserList, so the
	 * adapter and this activity work on the same list object.
	 */
	private List<User> contactList = new ArrayList<User>();
	/**
	 * May be null when the caller passes no extra; getContactList checks for that before matching.
	 */
	private List<User> selectedList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedList = (List<User>) getIntent().getSerializableExtra("price_to_friend_key");
		setContentView(R.layout.activity_add_friend_to_guess_activity);
		contactListView = (ListView) findViewById(R.id.contact_list_view);
		// Both header views are added before setAdapter, which older Android versions require.
		contactListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.layout_guess_add_friend_contact_header, null));
		groupContainer = (LinearLayout) findViewById(R.id.user_group_container);
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		// The adapter starts with its own empty userList, so no rows show until getContactList
		// calls setUserList.
		contactAdapter = new ContactAdapter(getActivity(), 0, contactList);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_header, null);
		contactListView.addHeaderView(view);
		contactListView.setAdapter(contactAdapter);
		sidebar.setListView(contactListView);
		// The two requests are independent; a group opened before the contacts arrive scans an
		// empty adapter list and shows no members.
		getContactList();
		getFriendGroup();
		initActionBar();
	}

	/**
	 * Adapter that draws every row from its own userList and builds the section index used for
	 * fast scrolling.
	 */
	public class ContactAdapter extends com.zaldefen.guess.business.user.ui.component.ContactAdapter{

		/**
		 * Starts empty and is replaced by setUserList; getCount, getItem and the section index all
		 * read this list.
		 */
		private List<User> userList = new ArrayList<User>();

		public ContactAdapter(Context context, int resource,List<User> objects) {
			super(context, resource,objects);
		}

		public ContactAdapter(Context context, int resource, List<User> objects, int type) {
			super(context, resource, objects, type);
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public User getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, since rows are never identified by a stable key.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final User user = userList.get(position);
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_guess_user_friend_item, null);
				holder.portrait = (ImageView) convertView.findViewById(R.id.user_portrait);
				holder.nickname = (TextView) convertView.findViewById(R.id.user_nickname);
				holder.selectId = (ImageView) convertView.findViewById(R.id.select_flag);
				holder.header = (TextView) convertView.findViewById(R.id.header);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageManager.displayPortrait(user.getPortraitURL(), holder.portrait);
			holder.nickname.setText(user.getNickName());
			if (user.isOperationFlag()) {
				holder.selectId.setImageResource(R.drawable.ic_user_selected);
			} else {
				holder.selectId.setImageResource(R.drawable.ic_user_unselected);
			}
			String header = user.getHeader();
			// A row shows its header only when it starts a new group. With headers A, A, B, rows 0
			// and 2 show their letter and row 1 hides it.
			if (position == 0 || header != null && !header.equals(getItem(position - 1).getHeader())) {
				// An empty header is never shown, even on the first row of its group.
				if ("".equals(header)) {
					holder.header.setVisibility(View.GONE);
				} else {
					holder.header.setVisibility(View.VISIBLE);
					holder.header.setText(header);
				}
			} else {
				holder.header.setVisibility(View.GONE);
			}
			// A new listener is set on each bind, so it always captures the position and user of
			// the row as currently bound.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!user.isOperationFlag()) {
						userList.get(position).setOperationFlag(true);
						holder.selectId.setImageResource(R.drawable.ic_user_selected);
						notifyDataSetChanged();
					} else {
						userList.get(position).setOperationFlag(false);
						holder.selectId.setImageResource(R.drawable.ic_user_unselected);
						notifyDataSetChanged();
					}
					// Open group panels draw their flags only when they are built, so they are
					// collapsed after a toggle rather than left showing an old state.
					closeAllFriendGroup();
				}
			});
			return convertView;
		}

		public List<User> getUserList() {
			return userList;
		}

		public void setUserList(List<User> userList) {
			this.userList = userList;
		}
		
		/**
		 * Both maps are rebuilt on every getSections call; positionOfSection gives a section's
		 * first row and sectionOfPosition gives a row's section.
		 */
		private SparseIntArray positionOfSection;
		private SparseIntArray sectionOfPosition;
		private List<String> list;

		@Override
		public Object[] getSections() {
			positionOfSection = new SparseIntArray();
			sectionOfPosition = new SparseIntArray();
			int count = getCount();
			list = new ArrayList<String>();
			list.add("\u641c");
			positionOfSection.put(0, 0);
			sectionOfPosition.put(0, 0);
			for (int i = 0; i < count; i++) {
				String letter = getItem(i).getHeader();
				int section = list.size() - 1;
				if (list.get(section) != null && !list.get(section).equals(letter)) {
					list.add(letter);
					section++;
					positionOfSection.put(section, i);
				}
				sectionOfPosition.put(i, section);
			}
			return list.toArray(new String[list.size()]);
		}

		@Override
		public int getPositionForSection(int section) {
			// Reads maps filled by getSections, so getSections must run first; a key that is not
			// in the map gives 0.
			return positionOfSection.get(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return sectionOfPosition.get(position);
		}
		
		private class ViewHolder {
			private ImageView portrait;
			private TextView nickname;
			private ImageView selectId;
			private TextView header;
		}

	}

	/**
	 * Loads all friends, sorts them, pre-marks those in selectedList, and installs the result in
	 * the adapter. On failure the list stays empty.
	 */
	private void getContactList() {
		UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
		userLogic.getFriendList(null, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				UserEventArgs e = (UserEventArgs) args;
				OperErrorCode errCode = e.getErrCode();
				if (errCode == OperErrorCode.Success) {
					contactList.addAll(e.getUserList());
					// Sorts by header string so equal headers sit next to each other, which the
					// header display and the section index rely on; every header must be non-null
					// here.
					Collections.sort(contactList, new Comparator<User>() {
						@Override
						public int compare(User lhs, User rhs) {
							return lhs.getHeader().compareTo(rhs.getHeader());
						}
					});
					// Matches by user id, comparing every contact with every pre-selected user.
					// Pre-selected users missing from the friend list are simply dropped.
					if (selectedList != null && selectedList.size()>0){
						int conSize = contactList.size();
						int selSize = selectedList.size();
						for (int i = 0; i<conSize; i++){
							User conUser = contactList.get(i);
							for (int j = 0; j<selSize; j++){
								if (conUser.getUserId().equals(selectedList.get(j).getUserId())){
									contactList.get(i).setOperationFlag(true);
								}
							}
						}
					}
					contactAdapter.setUserList(contactList);
					contactAdapter.notifyDataSetChanged();
				}
			}
		}));
		// Started after the request is issued; the callback's stopLoading ends it on success or
		// failure.
		startLoading();
	}
	
	/**
	 * On success, adds one collapsible panel per friend group. On failure no panels appear.
	 */
	private void getFriendGroup(){
		UserLogic errorLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
		errorLogic.getFriendGroupList(createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				UserEventArgs e = (UserEventArgs) args;
				OperErrorCode errCode = e.getErrCode();
				if (errCode == OperErrorCode.Success) {
					friendGroup = e.getFriendGroupList();
					int size = friendGroup.size();
					for (int i = 0; i < size; i++){
						groupContainer.addView(createUserGroup(friendGroup.get(i)));
					}
				}
			}
		}));
	}
		
	/**
	 * Builds one group panel whose title toggles it. Expanding first collapses every panel, then
	 * fills this one with matching contacts, so at most one panel is open at a time.
	 */
	private View createUserGroup(final FriendGroup friendGroup) {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_guess_user_group_item, null);
		final LinearLayout groupLayout = (LinearLayout) view.findViewById(R.id.user_group_layout);
		LinearLayout groupTitleLayout = (LinearLayout) view.findViewById(R.id.group_title);
		TextView groupName = (TextView) view.findViewById(R.id.group_name);
		groupName.setText(friendGroup.getGroupName());
		groupTitleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(groupLayout.getVisibility() == View.VISIBLE){
					groupLayout.setVisibility(View.GONE);
					// Collapsing also drops the item views, so the next expansion redraws them
					// from the current flags.
					groupLayout.removeAllViews();
				}else{
					closeAllFriendGroup();
					List<String> friends = friendGroup.getFriendIds();
					List<User> groupUser = new ArrayList<User>();
					// For each friend id in the group, scans every contact and records each
					// contact's index in the adapter list as its select index. The group rows use
					// that index to reach the same user in the main list. Members keep the order
					// of the group's ids, and an id that matches nothing is skipped.
					int contactSize = contactAdapter.getUserList().size();
					int friendSize = friends.size();
					for (int i = 0;i<friendSize; i++){
						for (int j = 0; j<contactSize; j++){
							User user = contactAdapter.getUserList().get(j);
							user.setSelectIndex(j);
							if (user.getUserId().equals(friends.get(i))){
								groupUser.add(user);
							}
						}
					}
					creatGroupItem(groupLayout, groupUser);
					groupLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		return view;
	}
	
	/**
	 * Adds one row per user to the panel. Tapping a row toggles the shared User's flag, updates
	 * the adapter entry at its select index and refreshes the main list.
	 */
	private void creatGroupItem(LinearLayout linearLayout, List<User> users) {
		int size = users.size();
		for (int i = 0; i < size; i++) {
			final ImageView selectFlag;
			final User user = users.get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.layout_guess_user_friend_item, null);
			ImageView portrait = (ImageView) view.findViewById(R.id.user_portrait);
			TextView nickname = (TextView) view.findViewById(R.id.user_nickname);
			TextView header = (TextView) view.findViewById(R.id.header);
			selectFlag = (ImageView) view.findViewById(R.id.select_flag);
			// Only the selected mark is set here; an unselected row keeps the layout's default
			// image.
			if (user.isOperationFlag()){
				selectFlag.setImageResource(R.drawable.ic_user_selected);
			}
			// Group rows never show a section header.
			header.setVisibility(View.GONE);
			ImageManager.displayPortrait(user.getPortraitURL(), portrait);
			nickname.setText(user.getNickName());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!user.isOperationFlag()){
						user.setOperationFlag(true);
						selectFlag.setImageResource(R.drawable.ic_user_selected);
						contactAdapter.getUserList().get(user.getSelectIndex()).setOperationFlag(true);
						contactAdapter.notifyDataSetChanged();
					}else{
						user.setOperationFlag(false);
						selectFlag.setImageResource(R.drawable.ic_user_unselected);
						contactAdapter.getUserList().get(user.getSelectIndex()).setOperationFlag(false);
						contactAdapter.notifyDataSetChanged();
					}
				}
			});
			linearLayout.addView(view);
		}
	}
	
	/**
	 * Empties and hides the member area of every group panel, keeping only the titles.
	 */
	private void closeAllFriendGroup(){
		int size = groupContainer.getChildCount();
		for (int i = 0; i<size; i++){
			View view = groupContainer.getChildAt(i);
			LinearLayout groupLayout = (LinearLayout) view.findViewById(R.id.user_group_layout);
			groupLayout.removeAllViews();
			groupLayout.setVisibility(View.GONE);
		}
	}
	
	private void initActionBar() {
		QCActionBar bar = (QCActionBar) findViewById(R.id.action_bar);
		ImageView imageLeft = (ImageView) bar.findViewById(R.id.bar_left);
		imageLeft.setImageResource(R.drawable.ic_common_back);

		LinearLayout iconLinear = (LinearLayout) bar.findViewById(R.id.iconLinear);
		LinearLayout operatorLinear = (LinearLayout) bar.findViewById(R.id.operatorLinear);
		TextView title = (TextView) bar.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.publish_comment_title));

		iconLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the screen without calling setResult, so the caller gets no
				// selection from this path.
				finish();
			}
		});

		operatorLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				List<User> selectedFriends = new ArrayList<User>();
				// Collects every flagged user in list order. If nothing is flagged, an empty list
				// is still returned with RESULT_OK.
				if (contactAdapter.getUserList() != null && contactAdapter.getUserList().size() > 0) {
					int size = contactAdapter.getUserList().size();
					for (int i = 0; i < size; i++) {
						if (contactAdapter.getUserList().get(i).isOperationFlag()) {
							selectedFriends.add(contactAdapter.getUserList().get(i));
						}
					}
				}
				// Uses the same key as the incoming extra, so the caller can pass the result back
				// in to pre-select it next time.
				intent.putExtra("price_to_friend_key", (Serializable) selectedFriends);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}
	
}
