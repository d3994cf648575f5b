/*
 * Shows the user's saved delivery addresses in a swipeable list and, when started with a "goods"
 * extra, lets the user pick one of them and confirm a purchase of those goods. onCreate wires the
 * views, the add-address button, row taps and a three-action swipe menu (delete, edit, set
 * default). onResume and the set-default reply reload the list through getAddressList, whose
 * callback refills mStoreAddressList, the same list object the adapter reads. getDefaultAddress
 * keeps the goods' address id on the default address or the first one, and the adapter marks the
 * row whose id matches. The action-bar confirm button sends the purchase and closes the screen
 * once the reply arrives.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.Effectstype;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Address;
import com.zaldefen.guess.business.common.module.Goods;
import com.zaldefen.guess.business.store.logic.ShoppingLogic;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;

import java.util.ArrayList;
import java.util.List;

public class UserAddressListActivity extends BaseActivity
{
    private LinearLayout mStoreAddressAddLayout;
    private TextView mStoreAddressHint;
    private SwipeMenuListView mStoreAddressListView;
    /**
     * The adapter holds this same list object, so it is only ever changed in place (clear, addAll,
     * remove) and then notifyDataSetChanged is called; assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List<Address> mStoreAddressList = new ArrayList<Address>();
    private AddressAdapter addressAdapter;
    private boolean notFirstFlag = false;
    /**
     * Null when the screen is opened without goods; then row taps do nothing, the confirm button
     * stays hidden and disabled, and getDefaultAddress returns null.
     */
    private Goods mGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_address_list);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // If extras exist but hold no "goods" entry, getSerializable gives null, so mGoods
            // ends up null just as in the no-extras branch.
            mGoods = (Goods)extras.getSerializable("goods");
        }
        else
        {
            mGoods = null;
        }

        mStoreAddressAddLayout = (LinearLayout)findViewById(R.id.store_address_add_address);
        mStoreAddressListView = (SwipeMenuListView)findViewById(R.id.store_address_list_view);
        mStoreAddressHint = (TextView)findViewById(R.id.store_address_no_address);

        mStoreAddressAddLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the new-address screen with no extras; coming back runs onResume, which
                // reloads the list so the new address shows up.
                Intent intent = new Intent(UserAddressListActivity.this, UserNewAddressActivity.class);
                startActivity(intent);
            }
        });

        // This only starts the request; mStoreAddressList is refilled inside its callback, so the
        // size check below sees whatever the list holds at this moment, and the callback sets the
        // hint again.
        getAddressList();
        if (mStoreAddressList.size() == 0)
        {
            mStoreAddressHint.setVisibility(View.VISIBLE);
        }
        else
        {
            mStoreAddressHint.setVisibility(View.GONE);
        }
        // Built on mStoreAddressList itself, so the callback that refills that list only has to
        // notify the adapter.
        addressAdapter = new AddressAdapter(this, R.layout.layout_user_address_list_item, mStoreAddressList);
        mStoreAddressListView.setAdapter(addressAdapter);

        mStoreAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // Taps matter only when choosing an address for goods: the tapped id is stored on
                // mGoods locally, with no server call, and the redraw moves the check icon to that
                // row.
                if (mGoods != null)
                {
                    Address selectAddress = (Address)parent.getAdapter().getItem(position);
                    mGoods.setAddressId(selectAddress.getAddressId());
                    addressAdapter.notifyDataSetChanged();
                }
            }
        });

        // Which row shows as chosen is drawn in getView from mGoods' address id, not from this
        // list's checked state.
        mStoreAddressListView.setChoiceMode(SwipeMenuListView.CHOICE_MODE_SINGLE);

        // Every row gets the same three items, and the order they are added here fixes the index
        // values handled in the menu click switch below: 0 delete, 1 edit, 2 set default.
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(R.color.span_line);
                deleteItem.setWidth(200);
                deleteItem.setTitle(R.string.title_store_delete);
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);

                SwipeMenuItem editItem = new SwipeMenuItem(getActivity());
                editItem.setBackground(R.color.text_color_comment);
                editItem.setWidth(200);
                editItem.setTitle(R.string.title_store_edit);
                editItem.setTitleSize(18);
                editItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(editItem);

                SwipeMenuItem defaultItem = new SwipeMenuItem(getActivity());
                defaultItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,0x25)));
                defaultItem.setWidth(200);
                defaultItem.setTitleSize(18);
                defaultItem.setTitle(R.string.title_store_default);
                defaultItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(defaultItem);
            }
        };
        mStoreAddressListView.setMenuCreator(creator);

        mStoreAddressListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index)
            {
                // Position indexes the adapter, which is backed by mStoreAddressList, so this is
                // the row's own Address object.
                Address address = addressAdapter.getItem(position);
                switch (index)
                {
                    case 0:
                        // The delete request's reply is ignored. The row is removed locally right
                        // away, and the next reload of the list shows whatever the server then
                        // holds.
                        UserLogic deleteLogic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
                        deleteLogic.deleteAddress(address, createUIEventListener(new EventListener()
                        {
                            @Override
                            public void onEvent(EventId eventId, EventArgs args) {}
                        }));
                        mStoreAddressList.remove(address);
                        // Re-runs the default lookup on the remaining addresses so the goods point
                        // at the default address if one is still in the list.
                        getDefaultAddress(mStoreAddressList);
                        addressAdapter.notifyDataSetChanged();
                        mStoreAddressHint.setVisibility(mStoreAddressList.isEmpty() ? View.VISIBLE : View.GONE);
                        break;
                    case 1:
                        Intent seraddress = new Intent(UserAddressListActivity.this, UserNewAddressActivity.class);
                        // The edit screen gets the address to edit under the "address" key;
                        // changes show up through the reload in onResume.
                        seraddress.putExtra("address", address);
                        startActivity(seraddress);
                        break;
                    case 2:
                        UserLogic defaultLogic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
                        // Whatever the reply, the list is fetched again so the default badge and
                        // the goods' address id follow the server's state.
                        defaultLogic.setDefaultAddress(address, createUIEventListener(new EventListener()
                        {
                            @Override
                            public void onEvent(EventId eventId, EventArgs args)
                            {
                                getAddressList();
                            }
                        }));
                        break;
                }
                // With this swipe-menu library, returning false closes the opened menu after the
                // item is handled.
                return false;
            }
        });

        // Runs after mGoods is read from the intent, since it uses mGoods to decide whether the
        // confirm button is shown.
        initActionBar();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading here refreshes the list each time the screen comes back into view, for example
        // after adding or editing an address.
        getAddressList();
    }

    private void initActionBar()
    {
        QCActionBar titleBar = (QCActionBar)findViewById(R.id.user_group_actionbar);
        final ImageView ivBack = (ImageView)titleBar.findViewById(R.id.bar_left);
        final ImageView ivEdit = (ImageView)titleBar.findViewById(R.id.bar_right);
        final ImageView editTv = (ImageView)titleBar.findViewById(R.id.edit);
        final LinearLayout rightViewLinear = (LinearLayout)titleBar.findViewById(R.id.iconLinear);
        final LinearLayout operatorLinear = (LinearLayout)titleBar.findViewById(R.id.operatorLinear);

        ivBack.setImageResource(R.drawable.ic_common_back);
        ivEdit.setImageResource(R.drawable.ic_common_confirm);
        TextView title = titleBar.setTitle(getResources().getString(R.string.title_store_address_text_bar));
        title.setTextColor(getResources().getColor(R.color.user_text_color));

        // Tapping the iconLinear container just closes this screen.
        rightViewLinear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // A disabled view does not deliver clicks, so with no goods the confirm listener set below
        // never runs.
        if (mGoods == null)
        {
            ivEdit.setVisibility(View.INVISIBLE);
            operatorLinear.setEnabled(false);
        }
        else
        {
            ivEdit.setVisibility(View.VISIBLE);
            operatorLinear.setEnabled(true);
        }
        operatorLinear.setOnClickListener(new View.OnClickListener()
        {
            // Kept in a field so both button handlers can dismiss the same dialog they were
            // attached to.
            private NiftyDialogBuilder build;

            @Override
            public void onClick(View view)
            {
                build = NiftyDialogBuilder.getInstance(UserAddressListActivity.this.getActivity());
                build.withTitle(null)
                     .withMessage(R.string.tip_store_home_sure_shopping)
                     .withDuration(300)
                     .withEffect(Effectstype.Fadein)
                     .withButton1Text(UserAddressListActivity.this.getResources().getString(R.string.title_store_sure))
                     .withButton2Text(UserAddressListActivity.this.getResources().getString(R.string.title_store_cancel))
                     .isCancelableOnTouchOutside(false)
                     .setButton1Click(new View.OnClickListener()
                     {
                         @Override
                         public void onClick(View v)
                         {
                             // The Store logic type is cast to ShoppingLogic. mGoods carries the
                             // address id chosen on this screen.
                             ShoppingLogic logic = (ShoppingLogic)LogicFactory.self().get(LogicFactory.Type.Store);
                             logic.shoppingGoods(mGoods, createUIEventListener(new EventListener()
                             {
                                 @Override
                                 public void onEvent(EventId eventId, EventArgs arg)
                                 {
                                     stopLoading();

                                     StatusEventArgs args = (StatusEventArgs)arg;
                                     OperErrorCode errorCode = args.getErrCode();
                                     // Each result code maps to its own toast: success, sold out
                                     // (GoodIsNull), repeat purchase (GoodIsRepeat), and any other
                                     // code to a generic failure message.
                                     if (errorCode == OperErrorCode.Success)
                                     {
                                         Alert.Toast(R.string.tip_store_home_shopping_success);
                                     }
                                     else if (errorCode == OperErrorCode.GoodIsNull)
                                     {
                                         Alert.Toast(R.string.tip_store_home_shopping_fail_sale_out);
                                     }
                                     else if (errorCode == OperErrorCode.GoodIsRepeat)
                                     {
                                         Alert.Toast(R.string.tip_store_home_shopping_fail_forbidden);
                                     }
                                     else
                                     {
                                         Alert.Toast(R.string.tip_store_home_shopping_fail);
                                     }
                                     // The screen closes after every reply, failures included, so
                                     // the toast is the only feedback the user gets.
                                     finish();
                                 }
                             }));
                             // The loading indicator starts after the request is sent and is
                             // stopped as the first step of the reply callback.
                             startLoading();
                             build.dismiss();
                         }
                     }).setButton2Click(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        build.dismiss();
                    }
                }).show();
            }
        });
    }

    private void getAddressList()
    {
        // Every caller goes through this method, and it always shows the loading indicator until
        // the reply arrives.
        UserLogic logic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
        logic.getAddressList(createUIEventListener(new EventListener()
        {
            @Override
            public void onEvent(EventId eventId, EventArgs args)
            {
                stopLoading();

                UserEventArgs arg = (UserEventArgs)args;
                OperErrorCode errorCode = arg.getErrCode();

                // On failure the list, the hint and the goods' address id are left as they were;
                // only the loading indicator is stopped.
                if (errorCode == OperErrorCode.Success)
                {
                    // The list is refilled in place rather than replaced, which keeps the
                    // adapter's reference valid.
                    mStoreAddressList.clear();
                    mStoreAddressList.addAll(arg.getAddressList());

                    // The goods' address id is set before the redraw so getView compares rows
                    // against the updated id.
                    getDefaultAddress(mStoreAddressList);
                    addressAdapter.notifyDataSetChanged();
                    mStoreAddressHint.setVisibility(mStoreAddressList.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        }));
        startLoading();
    }

    private void setAddressListFlag(List<Address> addressList, Address address)
    {
        for (int i = 0; i < addressList.size(); i++)
        {
            addressList.get(i).setFlag(false);
        }
        address.setFlag(true);
    }

    /**
     * Returns the goods' address id after syncing it; the callers shown ignore the result. A
     * default address always wins, even over a row the user tapped: with [A(isDefault 0),
     * B(isDefault 1)], the id becomes B's. With [A, B] and neither default, A is used only if the
     * id is still empty; otherwise the existing id is kept. With several defaults, the first in
     * list order wins.
     */
    private String getDefaultAddress(List<Address> addressList)
    {
        if (mGoods != null)
        {
            for (int i = 0; i < addressList.size(); i++)
            {
                if (addressList.get(i).getIsDefault() == 1)
                {
                    mGoods.setAddressId(addressList.get(i).getAddressId());
                    return mGoods.getAddressId();
                }
            }

            // No default address: fall back to the first one, if any
            if (TextUtils.isEmpty(mGoods.getAddressId()) && !addressList.isEmpty())
            {
                mGoods.setAddressId(addressList.get(0).getAddressId());
            }
            return mGoods.getAddressId();
        }
        else
        {
            return null;
        }
    }

    /**
     * Holds the row's child views so getView looks them up once per inflated row instead of on
     * every redraw.
     */
    private class AddressHolder
    {
        TextView mUserAddressUserName;
        TextView mUserAddressUserPhone;
        TextView mUserAddressDetail;
        ImageView mUserAddressSelect;
        TextView mUserAddressDefault;
    }

    private class AddressAdapter extends ArrayAdapter<Address>
    {
        private int resourceId;
        private int dataSourceSize;
        private List<Address> addressList;

        /**
         * textViewResourceId is the row layout used for inflation, not a TextView id.
         */
        public AddressAdapter(Context context, int textViewResourceId, List<Address> addresses)
        {
            super(context, textViewResourceId, addresses);
            resourceId = textViewResourceId;
            dataSourceSize = addresses.size();
            addressList = addresses;
        }

        public List<Address> getAddressList()
        {
            return addressList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Address address = getItem(position);
            View view;
            AddressHolder holder;

            if (convertView == null)
            {
                // Inflating with a null parent means the row root's layout parameters from XML are
                // not applied.
                view = LayoutInflater.from(getContext()).inflate(resourceId, null);
                // 优化ListView的效率
                holder = new AddressHolder();
                holder.mUserAddressDefault = (TextView)view.findViewById(R.id.user_address_default);
                holder.mUserAddressDetail = (TextView)view.findViewById(R.id.user_address_detail);
                holder.mUserAddressUserName = (TextView)view.findViewById(R.id.user_address_user_name);
                holder.mUserAddressUserPhone = (TextView)view.findViewById(R.id.user_address_user_phone);
                holder.mUserAddressSelect = (ImageView)view.findViewById(R.id.user_address_select);
                // 将ViewHolder存储在View中
                view.setTag(holder);
            }
            else
            {
                view = convertView;
                // 重新获取ViewHolder
                holder = (AddressHolder)view.getTag();
            }

            holder.mUserAddressUserName.setText(address.getReceiver());
            holder.mUserAddressUserPhone.setText(address.getCellNum());
            holder.mUserAddressDetail
                    .setText(new StringBuilder(getString(R.string.tip_store_home_address)).append(address.getDetailAddress()).toString());

            // The check icon is shown in its "down" form only on the row whose id equals the
            // goods' chosen address id; without goods, every row shows the "up" form.
            if (mGoods != null && mGoods.getAddressId().equals(address.getAddressId()))
            {
                holder.mUserAddressSelect.setImageResource(R.drawable.ic_user_address_select_down);
            }
            else
            {
                holder.mUserAddressSelect.setImageResource(R.drawable.ic_user_address_select_up);
            }

            // isDefault is compared against 1; any other value hides the default badge, and the
            // badge must be set both ways because rows are reused.
            if (address.getIsDefault() == 1)
            {
                holder.mUserAddressDefault.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.mUserAddressDefault.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
