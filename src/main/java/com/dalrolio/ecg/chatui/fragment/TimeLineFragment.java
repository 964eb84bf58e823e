/*
 * Drives the timeline tab. onQueryData loads at once when the timeline UserManager already has a
 * user. Otherwise it starts one createUser sign-in with the chat service's current user, and loads
 * after that succeeds. Pages are fetched through TopicManager: a negative endTime replaces the
 * item list, and a real time appends older items when the list scrolls to its end. A rule version
 * is asked once per fragment and cached in ruleVersion. writePost compares it with the version
 * stored per timeline uid to choose between the rules screen and the post editor. onActivityResult
 * completes that path when the rules screen returns OK.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.host.ITimeLine;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.optc.log.SharePrefrenceUtil;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.TopicManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.utils.FirebaseUtils;
import com.dalrolio.timeline.view.IDataChange;
import com.dalrolio.timeline.view.MyTitleBar;
import com.dalrolio.timeline.view.PersonCenterReviewActivity;
import com.dalrolio.timeline.view.PrivatePolicyActivity;
import com.dalrolio.timeline.view.ReleaseBbsActivity;
import com.dalrolio.timeline.view.adapter.TimelineAdapter;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The hub's timeline tab: signs the game user in to the timeline, then shows the feed newest
 * first, a page at a time. The title bar opens the user's own page and, once the current rules
 * are accepted, the post editor.
 */
public class TimeLineFragment extends BaseFragment {
    private static final String TAG = "TimeLineFragment";
    /**
     * The same sort field goes to the adapter and to every topic query, so both use one ordering.
     */
    private static final String SORT = "createTime";
    /**
     * The number of items asked for in each query.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The request code for the rules screen; onActivityResult checks for it.
     */
    private static final int REQUEST_RULES = 1;

    private SuperRecyclerView listView;
    private TimelineAdapter adapter;
    /**
     * Holds the loaded items. A first page replaces the list, and each older page is appended to
     * its end.
     */
    private ArrayList<TimelineItem> items = new ArrayList<>();
    /**
     * True while a createUser call is pending, so showing the tab again does not start a second
     * sign-in.
     */
    private boolean signingIn;
    // FirebaseUtils holds its listener weakly: kept here until the sign-in answers.
    private ITimeLine.Listener signInListener;
    /**
     * Stays 0 until the version answer arrives. With nothing stored, 0 does not open the rules
     * screen, because the stored value defaults to 0.
     */
    private int ruleVersion;
    /**
     * This is set before the request goes out and is never cleared, so the version is asked at
     * most once per fragment instance.
     */
    private boolean ruleVersionAsked;

    public static TimeLineFragment newInstance() {
        return new TimeLineFragment();
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.timeline_fragment, container, false);
        MyTitleBar titleBar = view.findViewById(R.id.main_title_bar);
        titleBar.setLeftImageResource(R.drawable.default_headphoto);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a signed-in timeline user, tapping the head does nothing.
                if (UserManager.getInstance().user != null) {
                    startActivity(new Intent(getActivity(), PersonCenterReviewActivity.class));
                }
            }
        });
        titleBar.setRightImageResource(R.drawable.timeline_write);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writePost();
            }
        });
        listView = view.findViewById(R.id.list);
        adapter = new TimelineAdapter(getActivity(), SORT);
        listView.setAdapter(adapter);
        listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // An empty list has no last item to page from, so nothing more is asked.
                if (!items.isEmpty()) {
                    // The next page ends one below the last item's createTime. For example, a last
                    // item at 5000 asks with endTime 4999. Because the value is never negative
                    // here, loadPage appends the result.
                    loadPage(items.get(items.size() - 1).getCreateTime() - 1);
                }
            }
        }, 1);
        return view;
    }

    @Override
    protected void onInitData() {
    }

    /** Each show reloads the newest page, after the sign-in the first time. */
    @Override
    protected void onQueryData() {
        // When already signed in, the rule version is asked (once only) and the first page is
        // reloaded on every show.
        if (UserManager.getInstance().user != null) {
            fetchRuleVersion();
            loadPage(-1);
            return;
        }
        // This is the chat service's UserManager, not the timeline one imported above. Its user
        // supplies the uid, server id and name for the timeline account.
        UserInfo gameUser = com.dalrolio.chatservice.model.UserManager.getInstance().getCurrentUser();
        // Skipped while a sign-in is pending or before the game user exists; a later show tries
        // again.
        if (signingIn || gameUser == null) {
            return;
        }
        signingIn = true;
        signInListener = new ITimeLine.Listener() {
            @Override
            public void onSuccess() {
                signingIn = false;
                // The answer can arrive after the fragment has left its activity. In that case
                // nothing is fetched, because both calls below need getActivity().
                if (getActivity() == null) {
                    return;
                }
                fetchRuleVersion();
                loadPage(-1);
            }

            @Override
            public void onFailed() {
                signingIn = false;
                SDKLog.e(TAG, "timeline sign-in failed");
            }
        };
        FirebaseUtils.createUser(getActivity().getApplicationContext(), gameUser.uid, String.valueOf(gameUser.serverId), gameUser.userName, signInListener);
    }

    /** getRuleVersion keeps its listener, so one request a fragment follows every change. */
    private void fetchRuleVersion() {
        if (ruleVersionAsked) {
            return;
        }
        ruleVersionAsked = true;
        FirebaseManager.getInstance(getActivity().getApplicationContext()).getRuleVersion(new IDataChange<Integer>() {
            @Override
            public void OnSuccess(Integer version) {
                ruleVersion = version;
            }

            @Override
            public void OnFailed() {
            }
        });
    }

    private void loadPage(final long endTime) {
        TopicManager.queryTopic(getActivity(), SORT, PAGE_SIZE, endTime, new IDataChange<List<TimelineItem>>() {
            @Override
            public void OnSuccess(List<TimelineItem> page) {
                // The page is copied before reversing, so the list passed in by queryTopic is left
                // untouched.
                ArrayList<TimelineItem> newest = new ArrayList<>(page);
                Collections.reverse(newest);
                // Any negative endTime, such as the -1 from onQueryData, means a first page. For
                // example, with 40 items loaded, a fresh page of 20 leaves 20. Otherwise the page
                // goes after the existing items.
                if (endTime < 0) {
                    items = newest;
                } else {
                    items.addAll(newest);
                }
                // The adapter is handed the current list object each time, because a first page
                // replaces items with a new list.
                adapter.setDatas(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void OnFailed() {
            }
        });
    }

    /** The rules of the newest version must be accepted before writing. */
    private void writePost() {
        // Posting needs a signed-in timeline user; without one, the button does nothing.
        if (UserManager.getInstance().user == null) {
            return;
        }
        // The accepted rule version is read per timeline uid, under "timeline_rule" followed by
        // the uid.
        String key = "timeline_rule" + UserManager.getInstance().user.getUid();
        // For example, a ruleVersion of 3 with 2 stored opens the rules screen and passes it
        // version 3. With 3 stored, the editor opens directly.
        if (ruleVersion > SharePrefrenceUtil.getInt(getActivity(), key, 0)) {
            Intent intent = new Intent(getActivity(), PrivatePolicyActivity.class);
            intent.putExtra("version", ruleVersion);
            startActivityForResult(intent, REQUEST_RULES);
        } else {
            startActivity(new Intent(getActivity(), ReleaseBbsActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the rules request opens the editor; any other result does nothing.
        if (requestCode == REQUEST_RULES && resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(getActivity(), ReleaseBbsActivity.class));
        }
    }
}
