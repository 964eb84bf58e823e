package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.dalrolio.ecg.chatui.data.model.IFriend;

import java.util.List;

/**
 * @ 联系人 数据适配器，增加特殊前缀过滤条件
 */
public class FriendAtAdapter extends BaseFilterAdapter<IFriend> {

    public FriendAtAdapter(@NonNull Context context, @LayoutRes int resource) {
        super(context, resource);
    }

    public FriendAtAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public FriendAtAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull IFriend[] objects) {
        super(context, resource, objects);
    }

    public FriendAtAdapter(@NonNull Context context, @LayoutRes int resource, int textViewResourceId, @NonNull IFriend[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public FriendAtAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<IFriend> objects) {
        super(context, resource, objects);
    }

    public FriendAtAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId, @NonNull List<IFriend> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public Filter getFilter() {

        if (mFilter == null) {
            mFilter = new FriendAtFilter();
        }
        return mFilter;
    }

    @Override
    protected boolean isFilterCondition(IFriend friend, String filter) {

        // Friends without a name never match. Without any "@" in the text, nothing matches.
        if (friend == null || TextUtils.isEmpty(friend.getName())) {
            return false;
        }

        if (!hasAtPrefix(filter)) {
            return false;
        }
        String prefix = getAtPrefix(filter);
        // Text ending in "@" gives an empty prefix, which matches every named friend.
        if (TextUtils.isEmpty(prefix)) {
            return true;
        }

        String name = friend.getName().toLowerCase();

        // The lower-cased prefix is matched against the start of the whole name or of any
        // space-separated word: "@jo" matches "Mary Jones".
        if (name.startsWith(prefix)) {
            return true;
        }

        String[] split = name.split(" ");
        for (String part : split) {
            if (part.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasAtPrefix(CharSequence charSequence) {

        if (TextUtils.isEmpty(charSequence)) {
            return false;
        }

        String string = charSequence.toString();
        int index = string.lastIndexOf("@");
        // index is always below length when found, so this only tests that an "@" is present.
        if (index >= 0 && index < string.length()) {
            return true;
        }

        return false;
    }

    private String getAtPrefix(CharSequence str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String string = str.toString();
        int index = string.lastIndexOf("@");
        if (index >= 0 && index < string.length()) {
            // Only the text after the last "@" counts: "a@b @Ca" gives "ca".
            return string.substring(index + 1).toLowerCase();
        }

        return null;
    }

    private class FriendAtFilter extends CustomFilter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {

            // A picked friend is put into the text as its name. A null result inserts nothing.
            if (resultValue == null) {
                return "";
            }

            StringBuffer sb = new StringBuffer();
            if (resultValue instanceof IFriend) {
                sb.append(((IFriend) resultValue).getName());
            } else {
                sb.append(resultValue);
            }
            return sb;
        }
    }
}
