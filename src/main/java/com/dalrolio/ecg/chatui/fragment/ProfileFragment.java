/*
 * Shows the current chat user on the hub's profile page. onCreateView inflates the layout and
 * keeps its avatar and name views in fields. Each onQueryData then reads the current user from the
 * chat service's UserManager and fills those views. The views therefore show the user as of the
 * latest query. The other BaseFragment hooks are empty.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.util.ImageUtil;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/**
 * 个人信息：the hub's profile tab shows the current user's head and name.
 */
public class ProfileFragment extends BaseFragment {
    private static final String TAG = "ProfileFragment";

    private AvatarView mAvatarView;
    private TextView mNameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view is discarded; only this layout is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.ecg_chatui_fragment_profile, container, false);
        mAvatarView = root.findViewById(R.id.ecg_chatui_profile_avatar);
        mNameView = root.findViewById(R.id.ecg_chatui_profile_name);
        return root;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onInitData() {
    }

    @Override
    protected void onQueryData() {
        UserInfo user = UserManager.getInstance().getCurrentUser();
        // With no current user, the views keep whatever the layout or an earlier query put in
        // them.
        if (user == null) return;
        mNameView.setText(user.userName);
        // The head image is set on the inner view that AvatarView exposes, not on AvatarView
        // itself.
        ImageUtil.setHeadImage(getContext(), user.headPic, mAvatarView.getAvatarView(), user);
    }

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }
}
