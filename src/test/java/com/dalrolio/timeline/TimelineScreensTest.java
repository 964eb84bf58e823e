/*
 * Drives the timeline activities and TimeLineFragment under Robolectric, against an API server
 * started in setUp and databases accessed through Store. Each test seeds data through the helpers
 * register, signIn, post and call. It then opens a screen, polls with await until
 * Screens.visibleText or a view shows the expected state, and checks the database paths the screen
 * wrote. Tests use their own game uids, so their users and data do not match other tests' checks.
 */
package com.dalrolio.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.ecg.chatui.fragment.TimeLineFragment;
import com.dalrolio.optc.log.SharePrefrenceUtil;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.FansItem;
import com.dalrolio.timeline.model.LikeItem;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.VisitItem;
import com.dalrolio.timeline.server.TimelineApiServer;
import com.dalrolio.timeline.utils.FirebaseUtils;
import com.dalrolio.timeline.view.DetailActivity;
import com.dalrolio.timeline.view.FansListActivity;
import com.dalrolio.timeline.view.PersonCenterReviewActivity;
import com.dalrolio.timeline.view.PersonOtherDetailActivity;
import com.dalrolio.timeline.view.PrivatePolicyActivity;
import com.dalrolio.timeline.view.ReleaseBbsActivity;
import com.dalrolio.chatservice.host.ITimeLine;
import com.google.firebase.database.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.dalvaria.IF.Screens;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

/** The timeline screens against the timeline API and database stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TimelineScreensTest {
    /**
     * Handle on the topic database. Tests read and seed paths under coreData and freeData through
     * it.
     */
    private static final Store DB = Store.of("https://forumdb100001.firebaseio.com/");
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TimelineApiServer.start();
    }

    @Test
    public void feedSignsInAndListsPosts() throws Exception {
        // The author is created through the API only. The reader is set as the current chat user
        // and the timeline user is cleared, so the fragment has to sign in by itself. The final
        // assert shows it takes the chat user's name as its nickname.
        String author = register("feed-author", "Ann");
        post(author, "hello from the feed");
        UserInfo gameUser = new UserInfo();
        gameUser.uid = "feed-reader";
        gameUser.serverId = 1;
        gameUser.userName = "Rob";
        com.dalrolio.chatservice.model.UserManager.getInstance().setCurrentUser(gameUser);
        UserManager.getInstance().user = null;

        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist before polling starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, TimeLineFragment.newInstance()).commitNow();

        await(() -> Screens.visibleText(host).contains("title: hello from the feed"));
        assertEquals("Rob", UserManager.getInstance().user.getNickName());
    }

    @Test
    public void likeAndUnlikeAPost() throws Exception {
        final String me = signIn("like-me");
        final String topic = post(register("like-author", "Ann"), "like me");
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, TimeLineFragment.newInstance()).commitNow();
        await(() -> Screens.visibleText(host).contains("title: like me"));
        final TextView like = host.findViewById(R.id.like_num);

        // The first click likes the post: the label becomes "1", likeCount becomes 1, and a
        // likeOfTopic record holding this user and topic (key "topicid") appears. The second click
        // returns both the label and likeCount to 0.
        like.performClick();
        await(() -> "1".equals(like.getText().toString()));
        assertEquals(1L, DB.get("coreData/topic/" + topic + "/likeCount"));
        assertTrue(((Map<?, ?>) DB.get("coreData/likeOfTopic")).values().stream()
                .anyMatch(l -> me.equals(((Map<?, ?>) l).get("createUid")) && topic.equals(((Map<?, ?>) l).get("topicid"))));

        like.performClick();
        await(() -> "0".equals(like.getText().toString()));
        assertEquals(0L, DB.get("coreData/topic/" + topic + "/likeCount"));
    }

    @Test
    public void detailShowsCommentsAndSendsOne() throws Exception {
        final String me = signIn("detail-me");
        final String topic = post(me, "a post with comments");
        CommentItem first = new CommentItem();
        first.setTopicId(topic);
        first.setCreateUid(register("detail-other", "Ann"));
        first.setCommentContent("first!");
        // A comment from another user is added through the API before the screen opens, so the
        // detail screen has to show it from its own load.
        call(cb -> HttpController.getInstance().addComment(first, cb));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // showActivity only starts an intent from the given activity. That intent is taken from
        // the shadow and used to build the real DetailActivity.
        DetailActivity.showActivity(from, topicItem(topic));
        final Activity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        await(() -> Screens.visibleText(detail).contains("content: first!"));

        DetailActivity screen = (DetailActivity) detail;
        screen.commentEditTextView.editText.setText("my answer");
        // Child 1 of the comment input view is clicked as the send control. Afterwards
        // commentCount must be 2: the seeded comment plus this one.
        screen.commentEditTextView.getChildAt(1).performClick();
        await(() -> Screens.visibleText(detail).contains("content: my answer"));
        assertEquals(2L, DB.get("coreData/topic/" + topic + "/commentCount"));
    }

    @Test
    public void ownProfileListsMyPostsAsTheyComeWhileItIsOpen() throws Exception {
        String me = signIn("profile-me");
        post(me, "first post");
        // The first screen lists the first post and is then destroyed. A second screen is opened,
        // and a post made while it is open must appear there without reopening. The destroyed
        // screen's list must stay at one item.
        ActivityController<PersonCenterReviewActivity> closed = Robolectric.buildActivity(PersonCenterReviewActivity.class).setup();
        await(() -> Screens.visibleText(closed.get()).contains("title: first post"));
        closed.pause().stop().destroy();

        PersonCenterReviewActivity open = Robolectric.buildActivity(PersonCenterReviewActivity.class).setup().get();
        post(me, "second post");
        await(() -> Screens.visibleText(open).contains("title: second post"));
        // the closed screen's query ended with it
        assertEquals(1, ((RecyclerView) closed.get().findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void otherUsersProfileFollowAndUnfollow() throws Exception {
        // New users each run: a rerun after a failure does not start out following.
        final String me = signIn("profile-me" + System.nanoTime());
        final String other = register("profile-other" + System.nanoTime(), "Ann");
        Intent intent = new Intent(app, PersonOtherDetailActivity.class).putExtra("uid", other);
        final Activity profile = Robolectric.buildActivity(PersonOtherDetailActivity.class, intent).setup().get();
        // Opening another user's profile records a visit at freeData/userBeVisit/other/me.
        // answered() makes sure every API call has returned before that path is read.
        await(() -> Screens.visibleText(profile).contains("nickname_tv: Ann") && answered());
        assertTrue(DB.get("freeData/userBeVisit/" + other + "/" + me) != null);

        final TextView follow = profile.findViewById(R.id.followother_btn);
        // After the follow click, the test waits for the label to switch to the "112105" language
        // text and for all API calls to finish before checking freeData/userFollow/me/other. The
        // second click must bring back the "112104" text and remove that entry.
        follow.performClick();
        // The database's listener may show it before the follow request's own answer comes.
        await(() -> LanguageManager.getLangByKey("112105").equals(follow.getText().toString()) && answered());
        assertTrue(DB.get("freeData/userFollow/" + me + "/" + other) != null);
        follow.performClick();
        await(() -> LanguageManager.getLangByKey("112104").equals(follow.getText().toString()));
        assertNull(DB.get("freeData/userFollow/" + me + "/" + other));
    }

    @Test
    public void eachUserList() throws Exception {
        final String me = signIn("lists-me");
        final String followed = register("lists-followed", "Fay");
        final String fan = register("lists-fan", "Finn");
        // Seeds one account followed by the signed-in user, and a second account that follows,
        // visits and likes the signed-in user. The like has a target user and no topic.
        call(cb -> HttpController.getInstance().follow(fans(me, followed), cb));
        call(cb -> HttpController.getInstance().follow(fans(fan, me), cb));
        VisitItem visit = new VisitItem();
        visit.setFromUid(fan);
        visit.setTargetUid(me);
        call(cb -> HttpController.getInstance().visit(visit, cb));
        LikeItem like = new LikeItem();
        like.setCreateUid(fan);
        like.setTargetUid(me);
        call(cb -> HttpController.getInstance().addLike(like, cb));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 0 is unused because list types run from 1 to 4. Type 1 must show the followed
        // account, and types 2 to 4 the account that followed, visited and liked.
        String[] expected = {null, "Fay", "Finn", "Finn", "Finn"};
        for (int type = 1; type <= 4; type++) {
            FansListActivity.showActivity(from, type);
            final Activity list = Robolectric.buildActivity(FansListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
            final String name = expected[type];
            await(() -> Screens.visibleText(list).contains("nickname: " + name));
        }
    }

    @Test
    public void rulesAcceptedAndRefused() throws Exception {
        final String me = signIn("rules-me");
        // a player already signed in who opens the timeline is asked for the rules before writing
        Store rules = Store.of("https://forumdbconfig100001.firebaseio.com/");
        // A regulation version of 3 in the config database makes the timeline ask for the rules.
        // The finally clears it, so later tests do not see a version.
        rules.set("regulation/version", 3);
        try {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, TimeLineFragment.newInstance()).commitNow();
            ShadowLooper.idleMainLooper();
            ((android.view.ViewGroup) host.findViewById(R.id.main_title_bar)).getChildAt(1).performClick();
            // Clicking child 1 of the title bar must start PrivatePolicyActivity carrying version
            // 3.
            Intent asked = shadowOf(host).getNextStartedActivity();
            assertEquals(PrivatePolicyActivity.class.getName(), asked.getComponent().getClassName());
            assertEquals(3, asked.getIntExtra("version", 0));
        } finally {
            rules.set("regulation/version", null);
        }

        Intent intent = new Intent(app, PrivatePolicyActivity.class).putExtra("version", 3);
        Activity accept = Robolectric.buildActivity(PrivatePolicyActivity.class, intent).setup().get();
        // Ticking the checkbox and confirming gives RESULT_OK. It stores version 3 both in shared
        // preferences under "timeline_rule" plus the uid and at regulation/uid/version in a
        // separate database.
        accept.findViewById(R.id.checkbox).performClick();
        accept.findViewById(R.id.confirm_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
        assertEquals(3, SharePrefrenceUtil.getInt(app, "timeline_rule" + me, 0));
        Object stored = Store.of("https://forumdbopen100001.firebaseio.com/").get("regulation/" + me + "/version");
        assertEquals(3, ((Number) stored).intValue());

        // Without the checkbox ticked, confirm stays disabled; back gives RESULT_CANCELED and
        // finishes the screen.
        Activity refuse = Robolectric.buildActivity(PrivatePolicyActivity.class, intent).setup().get();
        assertTrue(!refuse.findViewById(R.id.confirm_btn).isEnabled());
        refuse.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refuse).getResultCode());
        assertTrue(refuse.isFinishing());
    }

    @Test
    public void postWrittenWithThemeAndImage() throws Exception {
        final String me = signIn("post-me");
        // Seeds one valid theme whose text the editor must list once it has loaded its themes.
        DB.set("coreData/theme/events", Map.of("text", "#Events#", "valid", true, "showOrder", 1L));
        File picture = new File(app.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Read-storage permission is granted up front so that the picture-adding path can start
        // its picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final ReleaseBbsActivity editor = Robolectric.buildActivity(ReleaseBbsActivity.class).setup().get();
        await(() -> Screens.visibleText(editor).contains("TextView: #Events#"));

        ShadowActivity shadow = shadowOf(editor);
        editor.findViewById(R.id.add_pic).performClick();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getPath());
        // The picker's result is fed back with one file path under "select_result", as if the user
        // had chosen it.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", chosen));
        // The first child of the theme list's first child is the seeded theme.
        android.view.ViewGroup themes = (android.view.ViewGroup) ((android.view.ViewGroup) editor.findViewById(R.id.topic_theme_list)).getChildAt(0);
        themes.getChildAt(0).performClick();
        EditText text = editor.findViewById(R.id.content_edittext);
        text.append("see you there");
        editor.findViewById(R.id.send).performClick();

        // The editor finishing marks a completed send. The stored topic of this user must then
        // hold the text, themeId "events", topicType 2 and one media entry.
        await(editor::isFinishing);
        Map<?, ?> topic = (Map<?, ?>) ((Map<?, ?>) DB.get("coreData/topic")).values().stream()
                .filter(t -> me.equals(((Map<?, ?>) t).get("createUid"))).findFirst().get();
        assertEquals("see you there", topic.get("text"));
        assertEquals("events", topic.get("themeId"));
        assertEquals(2L, topic.get("topicType"));
        assertEquals(1, ((java.util.List<?>) topic.get("mediaInfo")).size());
    }

    // --- helpers ---

    private interface Request {
        void send(TimelineCallback cb);
    }

    /** Sends one API request and waits for its answer; returns the reply body. */
    private static String call(Request request) throws Exception {
        final String[] reply = new String[1];
        final boolean[] done = new boolean[1];
        request.send(new TimelineCallback() {
            @Override
            public void onSuccess(String bodyJson) {
                reply[0] = bodyJson;
            }

            @Override
            public void onFailed(int code, String msgJson) {
                reply[0] = "failed " + msgJson;
            }

            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        await(() -> done[0] || reply[0] != null);
        return reply[0];
    }

    /**
     * Creates a timeline user through the API and returns its "uid". The current timeline user is
     * left as it was.
     */
    private static String register(String gameUid, String name) throws Exception {
        return new JSONObject(call(cb -> HttpController.getInstance().registerUser(gameUid, "1", name, cb))).getString("uid");
    }

    /**
     * The game uid doubles as the nickname. The wait also requires UserManager's user to carry
     * that nickname, so a user from an earlier sign-in is not taken for this one.
     */
    private String signIn(String gameUid) throws Exception {
        final boolean[] done = new boolean[1];
        ITimeLine.Listener listener = new ITimeLine.Listener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailed() {
            }
        };
        FirebaseUtils.createUser(app, gameUid, "1", gameUid, listener);
        await(() -> done[0] && UserManager.getInstance().user != null
                && gameUid.equals(UserManager.getInstance().user.getNickName()));
        Reference.reachabilityFence(listener); // held weakly by FirebaseUtils
        return UserManager.getInstance().user.getUid();
    }

    private static String post(String uid, String text) throws Exception {
        TimelineItem item = new TimelineItem();
        item.setCreateUid(uid);
        item.setTopicType(1);
        item.setText(text);
        item.setCreateTime(System.currentTimeMillis());
        return new JSONObject(call(cb -> HttpController.getInstance().createTopic(item, cb))).getString("topicId");
    }

    /**
     * Loads the full TimelineItem by id through TopicManager, so DetailActivity.showActivity
     * receives a loaded item rather than a bare id.
     */
    private TimelineItem topicItem(String id) throws Exception {
        final TimelineItem[] item = new TimelineItem[1];
        com.dalrolio.timeline.manager.TopicManager.queryTopic(app, id, new com.dalrolio.timeline.view.IDataChange<TimelineItem>() {
            @Override
            public void OnSuccess(TimelineItem obj) {
                item[0] = obj;
            }

            @Override
            public void OnFailed() {
            }
        });
        await(() -> item[0] != null);
        return item[0];
    }

    private static FansItem fans(String from, String target) {
        FansItem item = new FansItem();
        item.setFromUid(from);
        item.setTargetUid(target);
        return item;
    }

    /** Every API request sent has been answered (its callback is posted to the main thread). */
    private static boolean answered() {
        // Adds the running and queued calls of the OkHttp client's dispatcher; zero means no
        // request is in flight.
        okhttp3.Dispatcher d = com.dalrolio.optc.log.http.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        return d.runningCallsCount() + d.queuedCallsCount() == 0;
    }

    /**
     * Polls for up to 10 s of wall time, idling the main looper and sleeping 10 ms between checks.
     * A condition that is already true returns at once, and an exception thrown by the condition
     * propagates to the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
