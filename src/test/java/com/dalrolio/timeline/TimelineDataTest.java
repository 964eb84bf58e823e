/*
 * Exercises the timeline's data paths: signing in through FirebaseUtils.createUser, writing
 * through HttpController, and reading back through TopicManager, FirebaseManager and UserManager.
 * All of these answer asynchronously, so each test stores the result in an AtomicReference and
 * await drains the main looper until it is set. signIn and createTopic chain these steps, and
 * later calls use the returned uid and topic id.
 */
package com.dalrolio.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dalrolio.chatservice.host.ITimeLine;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.TopicManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.FansItem;
import com.dalrolio.timeline.model.LikeItem;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.model.VisitItem;
import com.dalrolio.timeline.utils.FirebaseUtils;
import com.dalrolio.timeline.view.IDataChange;
import com.dalrolio.timeline.view.IDataChangeList;

import org.dalvaria.IF.IF;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/** The timeline's data jobs through the timeline API and database stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TimelineDataTest {
    private IF activity;

    @Before
    public void setUp() {
        // A fresh IF activity per test serves as the Context for the sign-in and the queries.
        activity = Robolectric.buildActivity(IF.class).setup().get();
    }

    /**
     * Up to 500 rounds of idling the main looper followed by a 10 ms sleep. On timeout it returns
     * null instead of failing, so the caller's assertEquals, or its dereference, is what fails.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /**
     * Returns the timeline uid that UserManager holds after success, not the game uid. onFailed
     * stores "failed", so the assert shows which path was taken.
     */
    private String signIn(String gameUid, String nick) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        ITimeLine.Listener listener = new ITimeLine.Listener() {
            @Override public void onSuccess() { result.set("ok"); }
            @Override public void onFailed() { result.set("failed"); }
        };
        FirebaseUtils.createUser(activity, gameUid, "1", nick, listener);
        assertEquals("ok", await(result));
        assertTrue(listener != null);
        return UserManager.getInstance().user.getUid();
    }

    /**
     * onSuccess stores the body. onFailed stores "failed " plus the message, so a failure also
     * ends await and shows up in the assert. onFinish is ignored.
     */
    private static TimelineCallback callback(final AtomicReference<String> result) {
        return new TimelineCallback() {
            @Override public void onSuccess(String bodyJson) { result.set(bodyJson); }
            @Override public void onFailed(int errorCode, String msgJson) { result.set("failed " + msgJson); }
            @Override public void onFinish() { }
        };
    }

    /**
     * Posts a type-1 topic with the caller's createTime and returns "topicId" from the reply JSON.
     * Callers pass distinct times so that the feed order can be checked.
     */
    private String createTopic(String uid, String text, long time) throws Exception {
        TimelineItem topic = new TimelineItem();
        topic.setCreateUid(uid);
        topic.setTopicType(1);
        topic.setText(text);
        topic.setCreateTime(time);
        AtomicReference<String> reply = new AtomicReference<>();
        HttpController.getInstance().createTopic(topic, callback(reply));
        return new JSONObject(await(reply)).getString("topicId");
    }

    @Test
    public void signInCreatesTheUserAndCallsBack() throws Exception {
        String uid = signIn("7001", "Alice");
        assertEquals("Alice", UserManager.getInstance().user.getNickName());
        // A second sign-in with the same game uid must give back the same timeline uid, not create
        // another user.
        assertEquals(uid, signIn("7001", "Alice"));
    }

    @Test
    public void postedTopicsShowInTheFeedInOrder() throws Exception {
        String uid = signIn("7002", "Bob");
        createTopic(uid, "first", 1000L);
        createTopic(uid, "second", 2000L);
        final AtomicReference<List<TimelineItem>> feed = new AtomicReference<>();
        // Queried by "createTime" with 2 and 2000L, the result must hold both topics, the one at
        // 1000 before the one at 2000.
        TopicManager.queryTopic(activity, "createTime", 2, 2000L, new IDataChange<List<TimelineItem>>() {
            @Override public void OnSuccess(List<TimelineItem> obj) { feed.set(obj); }
            @Override public void OnFailed() { }
        });
        List<TimelineItem> items = await(feed);
        assertEquals(2, items.size());
        assertEquals("first", items.get(0).getText());
        assertEquals("second", items.get(1).getText());
    }

    @Test
    public void commentLikeFollowAndVisitChangeTheQueries() throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        // The second user is created through the API alone, before signIn, so the signed-in user
        // remains the one made right after.
        HttpController.getInstance().registerUser("7004", "1", "Dan", callback(reply));
        String other = new JSONObject(await(reply)).getString("uid");
        String me = signIn("7003", "Cat");
        String topicId = createTopic(me, "hello", 3000L);
        FirebaseManager firebase = FirebaseManager.getInstance(activity);

        CommentItem comment = new CommentItem();
        comment.setTopicId(topicId);
        comment.setCreateUid(me);
        comment.setCommentContent("nice");
        // reply is reset to null before each request; otherwise await would return the previous
        // answer at once.
        reply.set(null);
        HttpController.getInstance().addComment(comment, callback(reply));
        await(reply);
        final AtomicReference<ArrayList<CommentItem>> comments = new AtomicReference<>();
        firebase.getCommentList(topicId, new ListResult<>(comments));
        assertEquals("nice", await(comments).get(0).getCommentContent());

        LikeItem like = new LikeItem();
        like.setTopicId(topicId);
        like.setCreateUid(me);
        reply.set(null);
        HttpController.getInstance().addLike(like, callback(reply));
        await(reply);
        // Clearing the cached likes and rerunning init forces them to be reloaded. The loop waits
        // up to 100 rounds for the topic to reappear in the list.
        UserManager.getInstance().topiclikelist.clear();
        UserManager.getInstance().init(activity);
        for (int i = 0; i < 100 && !UserManager.getInstance().topiclikelist.contains(topicId); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(UserManager.getInstance().topiclikelist.contains(topicId));

        FansItem fans = new FansItem();
        fans.setFromUid(me);
        fans.setTargetUid(other);
        reply.set(null);
        HttpController.getInstance().follow(fans, callback(reply));
        await(reply);
        final AtomicReference<ArrayList<User>> follows = new AtomicReference<>();
        // The follow list of the signing-in user must now start with the other user.
        firebase.getUserFlollwsList(me, new ListResult<>(follows));
        assertEquals(other, await(follows).get(0).getUid());

        VisitItem visit = new VisitItem();
        visit.setFromUid(me);
        visit.setTargetUid(other);
        reply.set(null);
        HttpController.getInstance().visit(visit, callback(reply));
        await(reply);
        final AtomicReference<ArrayList<User>> visitors = new AtomicReference<>();
        // The other user's visitor list must show the visitor by nickname, which comes from the
        // sign-in.
        firebase.getWhoSeeMeList(other, new ListResult<>(visitors));
        assertEquals("Cat", await(visitors).get(0).getNickName());
    }

    @Test
    public void aRefusedRequestReachesTheFailurePath() throws Exception {
        String me = signIn("7005", "Eve");
        LikeItem like = new LikeItem();
        like.setTopicId("no-such-topic");
        like.setCreateUid(me);
        AtomicReference<String> reply = new AtomicReference<>();
        HttpController.getInstance().addLike(like, callback(reply));
        // Liking an unknown topic id must reach onFailed, whose message "3" is stored as "failed
        // 3".
        assertEquals("failed 3", await(reply));
    }

    /**
     * Puts a list result into an AtomicReference for await. OnFailed leaves it null, so await
     * times out and returns null, and the following get(0) throws.
     */
    private static class ListResult<T> implements IDataChangeList<T> {
        private final AtomicReference<ArrayList<T>> ref;

        ListResult(AtomicReference<ArrayList<T>> ref) {
            this.ref = ref;
        }

        @Override public void OnSuccess(ArrayList<T> list) { ref.set(list); }
        @Override public void OnFailed() { }
    }
}
