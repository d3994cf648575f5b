/*
 * Shows an "add friends" screen that invites people through WeChat or QQ share links carrying the
 * current user's invite code, and recommends registered users found in the phone's address book.
 * onCreate first collects phone numbers and names from the device contacts and the SIM card into
 * phoneNums and phoneContact. It then builds the list header with the search box and share
 * buttons, and attaches a ContactAdapter over userList. Finally it sends the collected numbers to
 * UserLogic. The reply is filtered against the friends passed in the intent, and the remainder is
 * shown with each user's contact name attached.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.square.ui.SquareSearchActivity;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.business.user.ui.component.ContactAdapter;
import com.zaldefen.guess.business.user.ui.component.QQComponent;
import com.zaldefen.guess.business.user.ui.component.WXComponent;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加好友
 */
public class UserAddFriendsActivity extends BaseActivity {
    /**
     * Phone contacts cursor reads depend on this order: column 0 is the number and column 1 is the display name.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
    private UserLogic logic;
    private LinearLayout mUserContactWechat;
    private LinearLayout mUserContactQQ;
    private View mUserContactAddFriendsHeader;
    private ListView mUserContactListView;
    private ContactAdapter adapter;
    /**
     * Space-stripped numbers in the order they were read, device contacts first and then SIM; a
     * number stored in both places appears twice.
     */
    private List<String> phoneNums = new ArrayList<>();
    /**
     * Maps a stripped number to its contact name; for a repeated number the later read wins, so a
     * SIM entry replaces the device-contact name.
     */
    private Map<String, String> phoneContact = new HashMap<>();
    /**
     * Users already known as friends, taken from the "contact_list" intent extra; their ids are
     * excluded from the recommendations.
     */
    private List<User> contactList;
    /**
     * Backing list handed to the adapter's constructor, so it must be refilled in place rather
     * than reassigned.
     */
    private List<User> userList = new ArrayList<>();
    private EditText query;
    ImageButton clearSearch;
    /**
     * Evaluated when the activity object is constructed, before onCreate, from the user held in
     * Cache; String.valueOf turns the code into the text appended to share messages.
     */
    private String inviteCode = String.valueOf(Cache.getInstance().getUser().getInviteCode());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_add_friends);
        logic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
        // 获取通讯录中的好友信息
        contactList = (List<User>) getIntent().getSerializableExtra("contact_list");
        if (contactList == null) {
            contactList = new ArrayList<>();
        }
        // Contacts are read before the server query at the end of onCreate, since that query sends
        // phoneNums.
        getPhoneContacts();
        getSIMContacts();
        mUserContactAddFriendsHeader = LayoutInflater.from(this).inflate(R.layout.layout_user_add_friends_header, null);
        mUserContactListView = (ListView) findViewById(R.id.user_contact_recommend_list);
        mUserContactWechat = (LinearLayout) mUserContactAddFriendsHeader.findViewById(R.id.user_contact_addfriend_wechat);
        mUserContactQQ = (LinearLayout) mUserContactAddFriendsHeader.findViewById(R.id.user_contact_addfriend_qq);
        clearSearch = (ImageButton) mUserContactAddFriendsHeader.findViewById(R.id.search_clear);
        query = (EditText) mUserContactAddFriendsHeader.findViewById(R.id.query);
        String strSearch = getString(R.string.title_group_search);
        query.setHint(strSearch);
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The keyboard is hidden for any editor action, not only search.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Blank or whitespace-only input opens nothing; the trimmed text is sent as
                    // "search_keyword".
                    if (!TextUtils.isEmpty(query.getText().toString().trim())) {
                        Intent intent = new Intent(getActivity(), SquareSearchActivity.class);
                        intent.putExtra("search_keyword", query.getText().toString().trim());
                        startActivity(intent);
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        // 邀请微信好友
        mUserContactWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXComponent wxComponent = WXComponent.getInstance();
                // Without WeChat support only a notification is shown and nothing is shared.
                if (wxComponent.isSupportWX()) {
                    wxComponent.shareToWx(0, getString(R.string.tip_share_app_name), "http://www.share-site.example", new StringBuilder(getString(R.string.user_share_text)).append(inviteCode).toString(), getActivity(), 0);
                } else {
                    Notification.showNotification(getActivity(), getString(R.string.tip_login_need_wechat));
                }
            }
        });
        // 邀请QQ好友
        mUserContactQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QQComponent qqComponent = new QQComponent(UserAddFriendsActivity.this);
                // Spaces are removed from the portrait URL before it is passed as the share image.
                qqComponent.shareToQQ(getString(R.string.tip_share_app_name), new StringBuilder(getString(R.string.user_share_text)).append(inviteCode).toString(), "http://www.share-site.example", Cache.getInstance().getUser().getPortraitURL().replace(" ", ""), getString(R.string.tip_share_app_name), null, 0);
            }
        });
        // The header is added before setAdapter below, which older ListView versions require.
        mUserContactListView.addHeaderView(mUserContactAddFriendsHeader);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-filters the adapter; the adapter is created later in onCreate
                // but exists before any text change can fire.
                adapter.getFilter().filter(s);
                // INVISIBLE rather than GONE keeps the clear button's space so the search field
                // does not shift.
                if (s.length() > 0)
                    clearSearch.setVisibility(View.VISIBLE);
                else
                    clearSearch.setVisibility(View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query.getText().clear();
                // Filtering with an empty string is requested explicitly, alongside the clear()
                // call, to restore the full list.
                adapter.getFilter().filter("");
            }
        });
        adapter = new ContactAdapter(this, R.layout.layout_user_contact_friend_item, userList, 1);
        mUserContactListView.setAdapter(adapter);
        // Called after the adapter is set because the response handler updates the adapter.
        getFriendByPhoneNums();
        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * ActionBar
     */
    private void initActionBar() {
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.user_add_friend_actionbar);
        ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
        LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        LinearLayout operationLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
        back.setImageResource(R.drawable.ic_common_back);
        operationLayout.setVisibility(View.INVISIBLE);
        TextView title = actionBar.setTitle(getResources().getString(R.string.user_friend_add_text));
        title.setTextColor(getResources().getColor(R.color.user_text_color));
        // The icon area, not only the back image, finishes the activity.
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * 获取手机通讯录联系人
     */
    private void getPhoneContacts() {
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor phoneCursor = null;
        try {
            // 获取手机联系人
            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    //得到手机号码
                    String phoneNumber = phoneCursor.getString(0);
                    if (phoneNumber != null) {
                        // Only spaces are removed, so a number formatted with dashes or a country
                        // prefix stays distinct from the same number written another way.
                        phoneNumber = phoneNumber.replace(" ", "");
                    }
                    //得到联系人名称
                    String contactName = phoneCursor.getString(1);
                    // Rows with a missing or empty number are dropped, so phoneNums and
                    // phoneContact keys never hold empty strings.
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        phoneNums.add(phoneNumber);
                        phoneContact.put(phoneNumber, contactName);
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
    }

    /**
     * 得到手机SIM卡联系人人信息
     */
    private void getSIMContacts() {
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor phoneCursor = null;
        try {
            // 获取Sims卡联系人
            Uri uri = Uri.parse("content://icc/adn");
            phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);
            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    //得到手机号码
                    String phoneNumber = phoneCursor.getString(1);
                    if (phoneNumber != null) {
                        phoneNumber = phoneNumber.replace(" ", "");
                    }
                    //得到联系人名称
                    String contactName = phoneCursor.getString(0);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        phoneNums.add(phoneNumber);
                        phoneContact.put(phoneNumber, contactName);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();

        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
    }

    /**
     * 根据手机号码查询当前已有好友
     */
    private void getFriendByPhoneNums() {
        // When no numbers were collected, no request is sent and the list stays empty.
        if (phoneNums != null && phoneNums.size() > 0) {
            logic.getFriendByPhoneNums(phoneNums, createUIEventListener(new EventListener() {
                @Override
                public void onEvent(EventId id, EventArgs args) {
                    // The same args object is read both as StatusEventArgs for the error code and
                    // as UserEventArgs for the users.
                    OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
                    UserEventArgs userEventArgs = (UserEventArgs) args;
                    switch (errCode) {
                        case Success:
                            // A failed, null or empty reply leaves the displayed list as it was.
                            if (userEventArgs.getUserList() != null && userEventArgs.getUserList().size() > 0) {
                                final List<User> newData = userEventArgs.getUserList();
                                List<User> friendList = new ArrayList<>();
                                int newSize = newData.size();
                                int contactSize = contactList.size();
                                int i;
                                // Lookup of existing friend ids, so each server user is checked in
                                // constant time instead of scanning contactList.
                                Map<String, User> map = new HashMap<>();
                                //按用户ID过滤掉已在好友列表中的用户
                                for (i = 0; i < contactSize; i++) {
                                    map.put(contactList.get(i).getUserId(), contactList.get(i));
                                }
                                for (i = 0; i < newSize; i++) {
                                    // Example: friends with ids A and B, reply with A and C, only
                                    // C is kept.
                                    if (map.get(newData.get(i).getUserId()) == null) {
                                        User user = newData.get(i);
                                        // The display name is looked up by the user's cell number;
                                        // if the server's format differs from the stripped local
                                        // number, the lookup yields null.
                                        user.setSourceType(phoneContact.get(user.getCellNum()));
                                        friendList.add(user);
                                    }
                                }
                                // The previous recommendations are replaced, not appended to.
                                userList.clear();
                                userList.addAll(friendList);
                                // copyList is called on the adapter before notifyDataSetChanged so
                                // the refreshed userList is used for display.
                                adapter.copyList();
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }));
        }
    }

}
