package com.dalrolio.ecg.chatui.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.NewFriendItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.ShieldFriendItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> implements Filterable {

    private static final String TAG = "FriendAdapter";

    //稳定好友map，这些好友不能被选择，默认选中。
    private final Map<String, String> mStableMap;
    /**
     * Friend id to chosen flag. Keyed by id, not position, so choices survive filtering and list
     * replacement. Stable friends are never put here.
     */
    private final Map<String, Boolean> mChoiceMap;

    private boolean mChoiceMode;

    public FriendAdapter(Map<String, String> stableMap, boolean choiceMode) {
        super(R.layout.ecg_chatui_friend_item);

        mStableMap = stableMap;
        mChoiceMap = new HashMap<>();
        this.mChoiceMode = choiceMode;
    }

    public FriendAdapter() {
        this(null, false);
    }

    public FriendAdapter(Map<String, String> stableMap) {
        this(stableMap, true);
    }

    @Override
    public int getItemCount() {
        // A null data list counts as zero rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void setNewData(List<IFriendView> data) {
        // The snapshot must be taken before the base adapter gets the list so the filter can
        // restore the full list later.
        setOriginValue(data);
        super.setNewData(data);
    }

    private FriendAdapter.FriendNameFilter mFilter;

    private List<IFriendView> mOriginValue = null;

    @Override
    public Filter getFilter() {

        if (mFilter == null) {
            mFilter = new FriendAdapter.FriendNameFilter();
        }
        return mFilter;
    }

    class FriendNameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Runs on the Filter worker thread and reads mOriginValue, which setOriginValue fills
            // only in choice mode.
            Log.d(TAG, "performFiltering constraint:" + prefix);
            // A blank or whitespace-only prefix returns null, which publishResults treats as "show
            // everything". Matching is a case-insensitive substring anywhere in the name: "LI"
            // matches "Alice".
            if (prefix != null && prefix.toString().trim().length() > 0) {
                List<IFriendView> filterList = new ArrayList<>();
                List<IFriendView> origin = mOriginValue;
                if (origin == null) {
                    origin = new ArrayList<>();
                }

                for (IFriendView item : origin) {
                    if (item == null || item.getFriend() == null) {
                        continue;
                    }
                    IFriend friend = item.getFriend();
                    if (!TextUtils.isEmpty(friend.getName()) && friend.getName().toLowerCase().contains(prefix.toString().toLowerCase())) {
                        filterList.add(item);
                    }
                }
                FilterResults result = new FilterResults();
                result.count = filterList.size();
                result.values = filterList;

                return result;
            }

            return null;
        }

        @SuppressWarnings("all")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.d(TAG, "publishResults constraint:" + constraint);
            // A null result restores the full snapshot, or an empty list when there is none.
            if (results == null) { // 搜索内容为空时 显示原内容
                if (mOriginValue == null) {
                    replaceData(new ArrayList<>());
                } else {
                    replaceData(mOriginValue);
                }

            } else {
                List<IFriendView> fliterList = (List<IFriendView>) results.values;
                replaceData(fliterList);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, IFriendView item) {

        if (item == null) {
            return;
        }

        setContentView(helper, item);
        setButtonView(helper, item);
        setChoiceView(helper, item);
        setDividerView(helper, item);
    }

    private void setContentView(BaseViewHolder helper, IFriendView item) {
        helper.setText(R.id.ecg_chatui_friends_item_title, item.getTitle());
        helper.setText(R.id.ecg_chatui_friends_item_content, item.getContent());
        helper.setGone(R.id.ecg_chatui_friends_item_content, item.hasContent());
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
    }

    /**
     * 设置按钮
     *
     * @param helper
     * @param item
     */
    private void setButtonView(BaseViewHolder helper, final IFriendView item) {
        if (item.hasButton()) {
            helper.setText(R.id.ecg_chatui_friends_item_button, item.getButtonName());
            helper.setBackgroundRes(R.id.ecg_chatui_friends_item_button, item.getButtonBackground());
            helper.setOnClickListener(R.id.ecg_chatui_friends_item_button, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonClick(item);
                }
            });
            helper.setGone(R.id.ecg_chatui_friends_item_button, true);
        } else {
            helper.setGone(R.id.ecg_chatui_friends_item_button, false);
        }
    }

    private void onButtonClick(IFriendView item) {

        if (item == null) {
            return;
        }

        // The button toggles: a shielded friend is unshielded and vice versa, and an accepted
        // request is refused, otherwise accepted.
        if (item instanceof ShieldFriendItem) {
            if (item.isShield()) {
                item.unShieldFriend();
            } else {
                item.shieldFriend();
            }
        } else if (item instanceof NewFriendItem) {
            if (item.isAccept()) {
                item.refuseFriend();
            } else {
                item.acceptFriend();
            }
        }

    }

    private void setChoiceView(BaseViewHolder helper, final IFriendView item) {
        if (mChoiceMode) {
            boolean stable = isStable(item);
            boolean choice = isChoice(item);
            // Stable friends always show checked, whatever the choice map holds.
            helper.setChecked(R.id.ecg_chatui_friends_item_choice, stable || choice);

            helper.setGone(R.id.ecg_chatui_friends_item_choice_container, true);
        } else {
            helper.setGone(R.id.ecg_chatui_friends_item_choice_container, false);
        }
    }

    private void setDividerView(BaseViewHolder helper, IFriendView item) {
        helper.setGone(R.id.ecg_chatui_friends_item_divider, item.dividerEnable());
    }

    public boolean isChoiceMode() {
        return mChoiceMode;
    }

    public void choiceItem(int position) {
        Log.d(TAG, "choiceItem position:" + position);
        IFriendView item = getItem(position);
        // Taps are ignored outside choice mode, for items without a friend id, and for stable
        // friends, which cannot be unchecked.
        if (!isChoiceMode() || !checkFriend(item) || isStable(item)) {
            return;
        }
        setChoice(item, !isChoice(item));
        notifyItemChanged(position);
    }

    private void setChoice(IFriendView item, boolean isChoice) {

        if (!checkFriend(item)) {
            return;
        }

        Log.d(TAG, "choiceItem friendId:" + item.getFriend().getFriendId() + ", choice:" + isChoice);

        mChoiceMap.put(item.getFriend().getFriendId(), isChoice);
    }

    private boolean isChoice(IFriendView item) {

        if (!checkFriend(item) || mChoiceMap == null) {
            return false;
        }

        String id = item.getFriend().getFriendId();
        // An id never toggled counts as not chosen.
        if (mChoiceMap.containsKey(id)) {
            return mChoiceMap.get(id);
        }
        return false;
    }

    private boolean isStable(IFriendView item) {

        if (!checkFriend(item) || mStableMap == null) {
            return false;
        }
        String id = item.getFriend().getFriendId();
        return mStableMap.containsKey(id);

    }

    private boolean checkFriend(IFriendView item) {
        // An item needs a non-empty friend id, since ids are the keys of both maps.
        return item != null && item.getFriend() != null && !TextUtils.isEmpty(item.getFriend().getFriendId());
    }

    private void setOriginValue(List<IFriendView> data) {

        // The snapshot is only kept in choice mode.
        if (!isChoiceMode()) {
            return;
        }

        if (mOriginValue != null) {
            mOriginValue = null;
        }

        if (data == null) {
            mOriginValue = null;
            return;
        }

        // A copy is kept so later changes to the caller's list don't alter the unfiltered
        // snapshot. Null data drops the snapshot.
        mOriginValue = new ArrayList<>(data);
    }

    public ArrayList<String> getChoiceList() {

        ArrayList<String> list = new ArrayList<>();
        if (mChoiceMap == null || mChoiceMap.isEmpty()) {
            return list;
        }

        for (Map.Entry<String, Boolean> entry : mChoiceMap.entrySet()) {
            // Only ids whose flag is true are returned, in HashMap order rather than list order.
            // Ids toggled off again stay in the map with false and are skipped.
            if (entry.getValue() != null && entry.getValue()) {
                list.add(entry.getKey());
            }
        }
        return list;
    }
}
