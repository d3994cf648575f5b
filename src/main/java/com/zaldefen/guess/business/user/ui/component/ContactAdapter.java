/*
 * Backs a list of User rows in one of three layouts, chosen by the type passed to the constructor,
 * and adds section indexing and nickname search. The constructor keeps the passed list as
 * userList, which is also the list the ArrayAdapter superclass reads, and keeps a separate
 * snapshot in copyUserList. The filter searches the snapshot and writes its result back into
 * userList, so copyList must refresh the snapshot whenever userList changes by other means.
 * getSections rebuilds both section maps from item headers and must run before
 * getPositionForSection or getSectionForPosition. In layout 1, tapping add sets a user's flag at
 * once, and a failed server reply clears it again.
 */
package com.zaldefen.guess.business.user.ui.component;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.CircleImageView;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.util.Const;
import com.zaldefen.guess.util.ImageManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表适配器
 **/
public class ContactAdapter extends ArrayAdapter<User> implements SectionIndexer {
	/**
	 * Layout resource inflated for every row, whatever the source type.
	 */
	private int res;
	List<User> userList;
	private LayoutInflater layoutInflater;
	/**
	 * Built by getSections: this one maps a section index to the first position of that section,
	 * and the next one maps a position to its section index.
	 */
	private SparseIntArray positionOfSection;
	private SparseIntArray sectionOfPosition;
	/**
	 * Only used by layout 1, where each bind of a row reassigns it.
	 */
	private FriendHolder friendHolder;

	public MyFilter myFilter;
	/**
	 * Snapshot that the filter searches and that an empty query restores. It is a separate list
	 * because publishResults clears userList before refilling it, and that would also empty a
	 * shared list.
	 */
	List<User> copyUserList;
	/**
	 * Section labels from the last getSections call.
	 */
	List<String> list;
	/**
	 * Chooses the row layout in getView: 1 is a contact with an add button, 2 is a group member
	 * with a gender icon, and any other value is the header row, where 0 also shows the selection
	 * icons. The three-argument constructor leaves it at -1.
	 */
	private int SourceType = -1;
	public ContactAdapter(Context context, int resource, List<User> objects) {
		super(context, resource, objects);
		res = resource;
		userList = objects;
		// 复制一份数据
		copyUserList = new ArrayList<User>();
		copyUserList.addAll(objects);
		layoutInflater = LayoutInflater.from(context);
	}
	
	public ContactAdapter(Context context, int resource, List<User> objects, int type) {
		this(context, resource, objects);
		this.SourceType = type;
	}

	/**
	 * Call this after userList changes outside the filter, so that the filter searches, and an
	 * empty filter restores, the new contents.
	 */
	public void copyList() {
		// 复制一份数据，这里不是按照引用复制的,如果是引用复制的话会做出bug来
		copyUserList = new ArrayList<User>();
		copyUserList.addAll(userList);
		// Dropping the filter makes getFilter build a new one around the new snapshot on its next
		// call.
		myFilter = null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final User currentUser = getItem(position);
		switch(SourceType) {
		case 1:
			if(convertView == null) {
				convertView = layoutInflater.inflate(res, null);
				friendHolder = new FriendHolder();
				friendHolder.mUserContactPortrait = (CircleImageView) convertView.findViewById(R.id.avatar);
				friendHolder.mUserContactNickName = (TextView) convertView.findViewById(R.id.user_contact_user_name);
				friendHolder.mUserContactUserSource = (TextView) convertView.findViewById(R.id.user_contact_user_source);
				friendHolder.mUserContactAddFriend = (Button) convertView.findViewById(R.id.user_contact_add_button);
				convertView.setTag(friendHolder);
			} else {
				friendHolder = (FriendHolder)convertView.getTag();
			}
			friendHolder.mUserContactNickName.setText(currentUser.getNickName());
			friendHolder.mUserContactUserSource.setText(currentUser.getSourceType());
			// The flag decides the button text: an unset flag shows the add label, a set flag
			// shows the already-added label.
			if(!currentUser.isOperationFlag()) {
				friendHolder.mUserContactAddFriend.setText(R.string.user_add_friend_added);
			} else {
				friendHolder.mUserContactAddFriend.setText(R.string.user_add_friend_had_added);
			}
			friendHolder.mUserContactAddFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acting only while the flag is unset keeps repeated taps from sending the
					// request twice.
					if(!currentUser.isOperationFlag()) {
						friendHolder.mUserContactAddFriend.setText(R.string.user_add_friend_had_added);
						getFriendByPhoneNums(currentUser.getUserId());
						// Set before the reply arrives; getFriendByPhoneNums clears it again if
						// the request fails, and notifyDataSetChanged redraws the row from the
						// flag.
						userList.get(position).setOperationFlag(true);
						notifyDataSetChanged();
					}
				}
			});
			friendHolder.mUserContactPortrait.setUser(currentUser);
			ImageManager.displayPortrait(currentUser.getPortraitURL(), friendHolder.mUserContactPortrait);
			break;
		case 2:
			if(convertView == null) {
				convertView = layoutInflater.inflate(res, null);
			}
			final TextView mUserGroupNickName = (TextView)convertView.findViewById(R.id.user_group_username);
			final ImageView mUserGroupGender = (ImageView)convertView.findViewById(R.id.user_group_gender_image);
			final CircleImageView mUserGroupPortrait = (CircleImageView)convertView.findViewById(R.id.avatar);
			// Gender 1 gets the male icon; any other value, including -1 for unknown, gets the
			// female icon.
			mUserGroupGender.setImageResource(currentUser.getGender() == 1 ? R.drawable.ic_info_male_down :
				R.drawable.ic_info_female_down);
			mUserGroupNickName.setText(currentUser.getNickName());
			mUserGroupPortrait.setUser(currentUser);
			ImageManager.displayPortrait(currentUser.getPortraitURL(), mUserGroupPortrait);
			break;
		default:
			View view;
			if (convertView == null) {
		        view = layoutInflater.inflate(res, null);
			} else {
			    view = convertView;
			}
		    ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
		    TextView nameTextview = (TextView) view.findViewById(R.id.name);
		    TextView tvHeader = (TextView) view.findViewById(R.id.header);
		    ImageView selectUserDown = (ImageView) view.findViewById(R.id.user_group_select_down);
		    ImageView selectUserup = (ImageView) view.findViewById(R.id.user_group_select_up);
		    User user = getItem(position);
		    
		    // Only type 0 toggles the selection icons: an unset flag shows the up icon, a set flag
		    // shows the down icon.
		    if(SourceType == 0) {
			    if(!currentUser.isOperationFlag()) {
			    	selectUserDown.setVisibility(View.GONE);
			    	selectUserup.setVisibility(View.VISIBLE);
			    } else {
			    	selectUserDown.setVisibility(View.VISIBLE);
			    	selectUserup.setVisibility(View.GONE);
			    }
		    }
		    if(user == null) {
		    	Log.d(getClass().getName(), position+"");
		    }
		    String username = user.getNickName();
		    String header = user.getHeader();
		    // A header shows only on the first row of each run of equal headers, so the list must
		    // already be sorted by header. Example: headers A, A, B show A on row 0, nothing on
		    // row 1 and B on row 2; an empty header is never shown.
		    if (position == 0 || (header != null
		            && !header.equals(getItem(position - 1).getHeader()))) {
		        if ("".equals(header)) {
		            tvHeader.setVisibility(View.GONE);
		        } else {
		            tvHeader.setVisibility(View.VISIBLE);
		            tvHeader.setText(header);
		        }
		    } else {
		        tvHeader.setVisibility(View.GONE);
		    }
		    nameTextview.setText(username);
		    ImageManager.displayPortrait(user.getPortraitURL(), avatar);
		    convertView = view;
			break;
		}
		return convertView;
	}
	
	private void getFriendByPhoneNums(final String friendId) {
		// Records an analytics event before the request is sent.
		MobclickAgent.onEvent(Const.Application, "add_friend");
		UserLogic userLogic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
		userLogic.getFriendApplyList(friendId, new EventListener(){
			@Override
			public void onEvent(EventId id, EventArgs args) {
				OperErrorCode errCode = ((StatusEventArgs)args).getErrCode();
				UserEventArgs args1 = (UserEventArgs)args;
				// Success needs nothing, as the flag is already set. Any other code clears the
				// flag on every user with this id and redraws, so the button returns to its add
				// label.
				switch(errCode) {
				case Success:
					break;
				default:
					for (User u : userList) {
						if (friendId.equals(u.getUserId())) {
							u.setOperationFlag(false);
						}
					}
					notifyDataSetChanged();
					break;
				}
			}
		});
	}

	@Override
	public User getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override  
	public int getPositionForSection(int section) {
		// SparseIntArray returns 0 for a missing key, so an unknown section maps to position 0.
		return positionOfSection.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionOfPosition.get(position);
	}

	@Override
	public Object[] getSections() {
		// Both maps are rebuilt from scratch from the current items on every call; after
		// filtering, those are the filtered items.
		positionOfSection = new SparseIntArray();
		sectionOfPosition = new SparseIntArray();
		int count = getCount();
		list = new ArrayList<String>();
		// Section 0 is a fixed search label pointing at position 0, so real header sections start
		// at 1.
		list.add("搜");
		positionOfSection.put(0, 0);// 存储第一个
		sectionOfPosition.put(0, 0);// 存储第一个
		for (int i = 0; i < count; i++) {
			String letter = getItem(i).getHeader();
			System.err.println("contactadapter getsection getHeader:" + letter
					+ " name:" + getItem(i).getUserImId());
			// A new section starts whenever the header differs from the last label. Example:
			// headers A, A, B give labels [搜, A, B], positionOfSection {0:0, 1:0, 2:2} and
			// sectionOfPosition {0:1, 1:1, 2:2}; the initial entry for position 0 is overwritten.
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
	public Filter getFilter() {
		// Reused until copyList clears it, so the snapshot it searches stays fixed in between.
		if(myFilter == null) {
			myFilter = new MyFilter(copyUserList);
		}
		return myFilter;
	}
	
	class FriendHolder {
		CircleImageView mUserContactPortrait;
		TextView mUserContactNickName;
		TextView mUserContactUserSource;
		Button mUserContactAddFriend;
	}
	
	private class MyFilter extends Filter {
		List<User> mList = null;
		
		public MyFilter(List<User> myList) {
			this.mList = myList;
		}
		
		@Override
		protected synchronized FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			
			// A null list is treated as empty, so every non-empty query then yields no rows.
			if(mList == null) {
				mList = new ArrayList<User>();
			}
			
			// An empty or null query returns the full snapshot, which publishResults then copies
			// into userList.
			if(prefix == null || prefix.length() == 0) {
				results.values = copyUserList;
				results.count = copyUserList.size();
			} else {
				String prefixString = prefix.toString().toLowerCase();
				
				final int count = mList.size();
				final ArrayList<User> newValues = new ArrayList<User>();
				
				for(int i = 0; i < count; i++) {
					final User user = mList.get(i);               
                    // filter by nick name
                    final String username = user.getNickName();   
                         
                    // A match is a case-insensitive substring of the nickname; the fallback checks
                    // each space-separated word of the original-case name against the lower-cased
                    // query.
                    if (username.toLowerCase().contains(prefixString)){   
                        newValues.add(user);   
                    } else {   
                        final String[] words = username.split(" ");   
                        final int wordCount = words.length;   
                         
                        for (int k = 0; k < wordCount; k++) {   
                            if (words[k].contains(prefixString)) {   
                                newValues.add(user);   
                                break;   
                            }   
                        }   
                    }   
				}
				results.values = newValues;   
                results.count = newValues.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected synchronized void publishResults(CharSequence constraint,
				FilterResults results) {
			// Replaces the contents of the shared list in place, so getCount and getItem at once
			// reflect the filtered rows.
			userList.clear();
			userList.addAll((List<User>) results.values);
			// A zero count invalidates the data set instead of just notifying a change.
			if (results.count > 0) {   
                notifyDataSetChanged();   
            } else {   
                notifyDataSetInvalidated();   
            }
		}
		
	}
	
}
