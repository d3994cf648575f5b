/*
 * Shows pending friend applications in a swipeable list and lets the user accept, ignore or delete
 * each one. onCreateView sets up the list and a two-item swipe menu, then asks UserLogic for the
 * applications. A Success callback with a non-empty list hands that list to the inner adapter and
 * attaches the adapter. Accept and ignore send a status through confirmFriend and change the row's
 * local confirm flag. The delete item sends the apply id through deleteApply and drops the row, so
 * both paths change the same adapter list. Server results of these two calls are only logged.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.main.ui.SearchUserDetailActivity;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseFragment;
import com.zaldefen.guess.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * All network work goes through the UserLogic taken from LogicFactory, and each callback here is
 * wrapped by createUIEventListener from the base fragment.
 */
public class ConfirmFriendFragment extends BaseFragment {
    private View view;
    private UserLogic logic;

    private SwipeMenuListView confrimFriendListView;
    private List<User> users = new ArrayList<User>();
    private ListAdapter confirmAdapter;

    /**
     * Holds the last list returned by a successful fetch; the same list object is given to the
     * adapter, so rows removed or marked through the adapter change it too.
     */
    private List<User> userList = new ArrayList<User>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_confirm_friend, container, false);
        logic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);

        confrimFriendListView = (SwipeMenuListView) view.findViewById(R.id.user_message_list_view);

        getFriendApplyList();

        confirmAdapter = new ListAdapter();

        // Every row gets the same two swipe items, each of width 200: index 0 is a cancel item and
        // index 1 is delete, matching the switch in the click listener below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
                openItem.setBackground(R.color.span_line);
                openItem.setWidth(200);
                openItem.setTitle(getString(R.string.common_cancel));
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(200);
                deleteItem.setTitleSize(18);
                deleteItem.setTitle(getString(R.string.common_delete));
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        confrimFriendListView.setMenuCreator(creator);
        confrimFriendListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Cancel does nothing here.
                        break;
                    case 1:
                        // The apply id is read before the row is removed; removing first would
                        // shift the list and send the id of the following row.
                        deleteApply(confirmAdapter.getConfirmUsers().get(position).getApplyId());
                        confirmAdapter.getConfirmUsers().remove(position);
                        confirmAdapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });
        confrimFriendListView.setSwipeDirection(1);

        return view;
    }

    /**
     * Requests the application list; only a Success result is handled, and a null or empty list
     * leaves the list view as it was.
     */
    private void getFriendApplyList() {
        logic.getFriendApplyList(createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                // Both casts expect the logic layer to deliver a UserEventArgs, which also carries
                // the status code.
                OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
                UserEventArgs userEventArgs = (UserEventArgs) args;
                switch (errCode) {
                    case Success:
                        userList = userEventArgs.getUserList();
                        if (userList != null && userList.size() > 0) {
                            confirmAdapter.setConfirmUsers(userList);
                            confrimFriendListView.setAdapter(confirmAdapter);
                            confirmAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }));
    }

    /**
     * Sends the user's answer for one applicant: the row buttons pass 1 to accept and 0 to ignore.
     * The result is only logged under the host activity's class name, since the row is already
     * updated locally.
     */
    private void confirmFriend(String friendId, int status) {
        logic.confrimFriend(friendId, status, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
                Log.d(getActivity().getLocalClassName(), errCode.toString());
            }
        }));
    }

    /**
     * Deletes one application on the server by its apply id; the caller removes the row without
     * waiting, and the callback only logs the code.
     */
    private void deleteApply(String applyId) {
        logic.deleteFriendApply(applyId, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
                Log.d(getActivity().getLocalClassName(), errCode.toString());
            }
        }));
    }

    /**
     * Backs the swipe list with a list of User rows, using the position as item id. Each row's
     * confirm field decides which buttons show: 0 pending, 1 accepted, any other value ignored.
     */
    private class ListAdapter extends BaseAdapter {
        private List<User> confirmUsers = new ArrayList<User>();

        @Override
        public int getCount() {
            return confirmUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return confirmUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final User user = confirmUsers.get(position);
            ViewHolder viewHolder = null;
            // Inflates a new row only when no recycled view is offered, caching its child views in
            // a ViewHolder stored as the view's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_message_confrim_friend_item, null);
                viewHolder.portrait = (ImageView) convertView.findViewById(R.id.user_message_portait);
                viewHolder.username = (TextView) convertView.findViewById(R.id.user_message_nickname);
                viewHolder.gender = (ImageView) convertView.findViewById(R.id.user_message_gender);
                viewHolder.confirm = (TextView) convertView.findViewById(R.id.user_message_confirm);
                viewHolder.ignore = (TextView) convertView.findViewById(R.id.user_message_ignore);
                // Keeps the layout's original button labels, because the accepted and ignored
                // states overwrite them and a recycled row must be able to restore them.
                viewHolder.confirmText = viewHolder.confirm.getText();
                viewHolder.ignoreText = viewHolder.ignore.getText();
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.username.setText(user.getNickName());
            ImageManager.displayPortrait(user.getPortraitURL(), viewHolder.portrait);
            int gender = user.getGender();
            // Only gender 1 gets an icon; otherwise the drawable is cleared so a recycled row does
            // not keep the previous user's icon.
            if (gender == 1) {
                viewHolder.gender.setImageResource(R.drawable.ic_guess_list_item_male);
            } else {
                viewHolder.gender.setImageDrawable(null);
            }
            if (user.getConfirm() == 0) {
                // Labels and visibility are reset here because this view may come from a row that
                // was in the accepted or ignored state.
                viewHolder.confirm.setText(viewHolder.confirmText);
                viewHolder.ignore.setText(viewHolder.ignoreText);
                viewHolder.confirm.setVisibility(View.VISIBLE);
                viewHolder.ignore.setVisibility(View.VISIBLE);

                viewHolder.confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends status 1 and marks the row 1, so the next bind shows the accepted
                        // label and hides the ignore button.
                        confirmFriend(user.getFriendId(), 1);
                        confirmUsers.get(position).setConfirm(1);
                        notifyDataSetChanged();
                    }
                });

                viewHolder.ignore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignoring sends status 0 to the server but stores 2 locally, so on rebind
                        // the row falls into the final else branch.
                        confirmFriend(user.getFriendId(), 0);
                        confirmUsers.get(position).setConfirm(2);
                        notifyDataSetChanged();
                    }
                });
            } else if (user.getConfirm() == 1) {
                // Listeners are cleared so a recycled row in a decided state cannot send a second
                // answer.
                viewHolder.confirm.setOnClickListener(null);
                viewHolder.ignore.setOnClickListener(null);
                viewHolder.confirm.setText(getString(R.string.user_add_friend_confirm));
                viewHolder.ignore.setVisibility(View.GONE);
            } else {
                viewHolder.confirm.setOnClickListener(null);
                viewHolder.ignore.setOnClickListener(null);
                viewHolder.ignore.setText(getString(R.string.user_add_friend_ignore));
                viewHolder.confirm.setVisibility(View.GONE);
            }

            // Tapping the portrait opens the detail screen for that applicant, passing the friend
            // id under the user_id extra.
            viewHolder.portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), SearchUserDetailActivity.class);
                    i.putExtra("user_id", user.getFriendId());
                    startActivity(i);
                }
            });
            return convertView;
        }

        public List<User> getConfirmUsers() {
            return confirmUsers;
        }

        /**
         * Stores the given list itself rather than a copy, so callers and the adapter share it.
         */
        public void setConfirmUsers(List<User> confirmUsers) {
            this.confirmUsers = confirmUsers;
        }

        private class ViewHolder {
            private ImageView portrait;
            private TextView username;
            private ImageView gender;
            private TextView confirmDesc;
            private TextView confirm;
            private TextView ignore;
            private CharSequence confirmText;
            private CharSequence ignoreText;
        }
    }
}
