/*
 * Builds a test screen in code to call the feed and profile-preference endpoints of ApiCenter by
 * hand. Each button sits in a row with a text view that shows the elapsed seconds of its call and
 * " No data" for an empty result. The flow is chained through shared state. Get posts fills
 * postIds, which feeds the post spinner and so sets selectedPostId. The three comment buttons use
 * that id and fill commentIds, which feeds the second spinner and so sets selectedCommentId. Get
 * replies then uses both ids. The preference buttons write 1 or 0 to, or read, the
 * FEED_TUTORIAL_COUNT key.
 */
package mobi.quarador.music.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetCommentsResponse;
import io.swagger.client.feed.model.FeedGetPostsResponse;
import io.swagger.client.feed.model.FeedGetRepliesResponse;
import io.swagger.client.feed.model.FeedPost;
import io.swagger.client.membership.model.MemberAppProfilePreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.util.BoostUtils;

public class APITest extends Activity {

    private Context context;
    private LinearLayout rootLayout;

    Button getPostsButton;
    Button combineCommentsButton;
    Button commentsButton;
    Button starUserCommentsButton;
    Button repliesButton;
    Button getPrefsButton;
    Button setPrefsButton;
    Button clearPrefsButton;

    TextView postsResult;
    TextView combineResult;
    TextView commentsResult;
    TextView starUserResult;
    TextView repliesResult;

    TextView getPrefsResult;
    TextView setPrefsResult;
    TextView clearPrefsResult;

    Spinner postSpinner;
    Spinner starUserSpinner;

    CheckBox replyFilter;

    ArrayAdapter<String> postIdAdapter;
    ArrayAdapter<String> commentIdAdapter;

    /**
     * Each successful Get posts adds to this list without clearing it, so repeated fetches pile up
     * entries, while postIds is replaced each time.
     */
    List<FeedPost2> postList = new ArrayList<>();

    /**
     * Both stay 0 until the user picks a spinner item, so a comment or reply call made before that
     * sends 0 as the id.
     */
    long selectedPostId = 0;
    long selectedCommentId = 0;

    /**
     * These lists are handed to the adapters, which show them directly, so the handlers change
     * them in place and then call notifyDataSetChanged to refresh the spinners.
     */
    List<String> postIds = new ArrayList<>();
    List<String> commentIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any helper runs, because createButton, createResultView and
        // getDensity all read context.
        context = this;

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        // Wrapping the vertical root in a ScrollView lets all eight button rows and both spinners
        // scroll on small screens.
        scrollView.addView(rootLayout);
        this.setContentView(scrollView);

        getPostsButton = createButton("Get posts");
        postsResult = createResultView();
        addButtonRow(getPostsButton, postsResult);

        postSpinner = new Spinner(context);
        postIdAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, postIds);
        postIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        postSpinner.setAdapter(postIdAdapter);
        // The spinner height is 35 dp converted to pixels. For example, at density 2.0 it is 70
        // px.
        postSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (getDensity() * 35)));
        rootLayout.addView(postSpinner);

        replyFilter = new CheckBox(context);
        replyFilter.setTextSize(16);
        replyFilter.setText("CommentId filter : replyCount > 0");
        // Checked by default, so the comment handlers list only comment ids that have replies
        // until the user unchecks it.
        replyFilter.setChecked(true);
        rootLayout.addView(replyFilter);

        combineCommentsButton = createButton("Get combine comments");
        combineResult = createResultView();
        addButtonRow(combineCommentsButton, combineResult);

        commentsButton = createButton("Get comments");
        commentsResult = createResultView();
        addButtonRow(commentsButton, commentsResult);

        starUserCommentsButton = createButton("Get star user comments");
        starUserResult = createResultView();
        addButtonRow(starUserCommentsButton, starUserResult);

        starUserSpinner = new Spinner(context);
        commentIdAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, commentIds);
        commentIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        starUserSpinner.setAdapter(commentIdAdapter);
        starUserSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (getDensity() * 35)));
        rootLayout.addView(starUserSpinner);

        repliesButton = createButton("Get replies");
        repliesResult = createResultView();
        addButtonRow(repliesButton, repliesResult);

        getPrefsButton = createButton("Get Preferences");
        getPrefsResult = createResultView();
        addButtonRow(getPrefsButton, getPrefsResult);

        setPrefsButton = createButton("Set Preferences");
        setPrefsResult = createResultView();
        addButtonRow(setPrefsButton, setPrefsResult);

        clearPrefsButton = createButton("Clear Preferences");
        clearPrefsResult = createResultView();
        addButtonRow(clearPrefsButton, clearPrefsResult);

        getPostsButton.setOnClickListener(v -> onGetPostsClick(v));

        postSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Parses the chosen string back into a long. The strings come from String.valueOf
                // on the ids, so a list of "101" and "102" with position 1 gives 102.
                selectedPostId = Long.valueOf(postIds.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        combineCommentsButton.setOnClickListener(v -> onCombineCommentsClick(v));
        commentsButton.setOnClickListener(v -> onCommentsClick(v));
        starUserCommentsButton.setOnClickListener(v -> onStarUserCommentsClick(v));

        starUserSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Sets the comment id that the replies request reads, using the same parse as the
                // post spinner.
                selectedCommentId = Long.valueOf(commentIds.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        repliesButton.setOnClickListener(v -> onRepliesClick(v));

        getPrefsButton.setOnClickListener(v -> onGetPreferencesClick(v));
        setPrefsButton.setOnClickListener(v -> onSetPreferencesClick(v));
        clearPrefsButton.setOnClickListener(v -> onClearPreferencesClick(v));
    }

    /**
     * Each row is horizontal, with the button on the left and its result on the right. Rows stack
     * in the order onCreate calls this method.
     */
    private void addButtonRow(View button, View result) {
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (View view : new View[]{button, result}) {
            rowLayout.addView(view);
        }
        rootLayout.addView(rowLayout);
    }

    private Button createButton(String text) {
        Button button = new Button(context);
        // The width is 250 dp in pixels, for example 750 px at density 3.0.
        button.setWidth((int) (getDensity() * 250));
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextSize(16);
        button.setAllCaps(false);
        return button;
    }

    private TextView createResultView() {
        final TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        return view;
    }

    private float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    private void onGetPostsClick(final View view) {
        postsResult.setText("");
        // The start time is in fractional seconds, so the difference in the callback prints with
        // two decimals. For example, a start of 100.000 and a finish of 101.456 show "1.46 s".
        final double start = System.currentTimeMillis() / 1000.0;
        SysApplication.getInstance();

        ApiCenter.getInstance().getFeedPosts(0, 20, new ApiCallback() {

            @Override
            public void onError(Object arg0) {
                double now = System.currentTimeMillis() / 1000.0;
                SysApplication.getInstance();
                // The callbacks set views directly, so they must be delivered on the main thread.
                postsResult.setText(String.format("onError %.2f s", now - start));
            }

            @Override
            public void onSuccess(Object arg0) {
                double now = System.currentTimeMillis() / 1000.0;
                SysApplication.getInstance();
                postsResult.setText(String.format("%.2f s", now - start));

                List<FeedPost> responseList = null;
                // Only a FeedGetPostsResponse is read. Any other result type leaves responseList
                // null, so the old ids and spinner contents are kept.
                if (arg0 instanceof FeedGetPostsResponse) {
                    FeedGetPostsResponse postsResponse = (FeedGetPostsResponse) arg0;
                    responseList = postsResponse.getData();
                }

                if (null != responseList) {
                    // Cleared only once a list has arrived, so an error keeps the previous post
                    // ids selectable.
                    postIds.clear();
                    for (FeedPost post : responseList) {
                        FeedPost2 post2 = new FeedPost2(post);
                        postList.add(post2);
                        postIds.add(String.valueOf(post2.getPostId()));
                    }
                    if (responseList.isEmpty()) {
                        // Appended after the timing text, giving for example "0.84 s No data".
                        postsResult.append(" No data");
                    }
                }
                postIdAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onCombineCommentsClick(final View view) {
        combineResult.setText("");
        final double start = System.currentTimeMillis() / 1000.0;
        SysApplication.getInstance();

        ApiCenter.getInstance().getCommentsAndStarUsers(selectedPostId, new ApiCallback() {
            @Override
            public void onError(Object arg0) {
                double now = System.currentTimeMillis() / 1000.0;
                SysApplication.getInstance();
                combineResult.setText(String.format("onError %.2f s", (now - start)));
            }

            @Override
            public void onSuccess(Object arg0) {
                double now = System.currentTimeMillis() / 1000.0;
                SysApplication.getInstance();
                combineResult.setText(String.format("%.2f s", now - start));
                // Cleared once before both parts of the combined response are read, so star-user
                // ids come first and regular comment ids follow. An id found in both parts is
                // listed twice.
                commentIds.clear();;

                // Assumes the result is a Map keyed "starUsers" and "comments". Any other result
                // type makes this cast throw.
                Map<String, FeedGetCommentsResponse> combineResponse = (Map<String, FeedGetCommentsResponse>) arg0;

                FeedGetCommentsResponse starUserCommentsResponse = combineResponse.get("starUsers");
                // A missing "starUsers" entry or null data skips the star-user part without error.
                List<FeedComment> starUserComments = starUserCommentsResponse == null ? null : starUserCommentsResponse.getData();

                if (starUserComments != null) {
                    ArrayList<BoostEntry> localStarUsers = new ArrayList<BoostEntry>();

                    for (FeedComment comment : starUserComments) {
                        BoostEntry ws = BoostUtils.toBoostEntry(comment.getAuthor());
                        // Keeps a post id that toBoostEntry already set. Only 0 is replaced with
                        // the comment's own post id.
                        if (ws.postId == 0) {
                            // The resulting BoostEntry carries a post id and the comment itself.
                            ws.postId = comment.getPostId();
                        }
                        ws.setComment(comment);
                        localStarUsers.add(ws);
                        // With the filter checked, a comment with 0 replies is left out and one
                        // with 3 replies is listed. With it unchecked, every comment is listed.
                        // The equals(0) test is a further case that also lists the id.
                        if (comment.getCommentId().equals(0) || !replyFilter.isChecked() || comment.getReplyCount().intValue() > 0) {
                            commentIds.add(String.valueOf(comment.getCommentId()));
                        }
                    }
                }

                FeedGetCommentsResponse commentsResponse = combineResponse.get("comments");
                List<FeedComment> comments = commentsResponse == null ? null : commentsResponse.getData();
                if (comments == null) {
                    // A missing "comments" part is treated as an empty list, so the loop below is
                    // skipped and " No data" is shown.
                    comments = new ArrayList<>();
                }
                if (comments.isEmpty()) {
                    // Depends only on the regular comments. Star-user comments found above do not
                    // prevent the " No data" text.
                    combineResult.append(" No data");
                }
                for (FeedComment comment : comments) {
                    if (comment.getCommentId().equals(0) || !replyFilter.isChecked() || comment.getReplyCount().intValue() > 0) {
                        commentIds.add(String.valueOf(comment.getCommentId()));
                    }
                }
                // Refreshes the comment spinner even when nothing was added, so a stale list is
                // never shown after the clear.
                commentIdAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onCommentsClick(final View view) {
        commentsResult.setText("");
        final double start = System.currentTimeMillis() / 1000.0;
        SysApplication.getInstance();

        ApiCenter.getInstance().getComments(selectedPostId, 0, new ApiCallback() {
            @Override
            public void onError(Object o) {
                double now = System.currentTimeMillis() / 1000.0;
                SysApplication.getInstance();
                commentsResult.setText(String.format("onError %.2f s", (now - start)));
            }

            @Override
            public void onSuccess(Object o) {
                double now = System.currentTimeMillis() / 1000.0;
                SysApplication.getInstance();
                commentsResult.setText(String.format("%.2f s", now - start));
                // Replaces the spinner's comment ids with those of this post only. The result is
                // cast without a type check, and getData is expected to be non-null.
                commentIds.clear();
                FeedGetCommentsResponse postResponse = (FeedGetCommentsResponse) o;
                List<FeedComment> comments = postResponse.getData();
                if (comments.isEmpty()) {
                    commentsResult.append(" No data");
                }
                for (FeedComment comment : comments) {
                    if (comment.getCommentId().equals(0) || !replyFilter.isChecked() || comment.getReplyCount().intValue() > 0) {
                        commentIds.add(String.valueOf(comment.getCommentId()));
                    }
                }
                commentIdAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onStarUserCommentsClick(final View view) {
        starUserResult.setText("");
        final double start = System.currentTimeMillis() / 1000.0;
        SysApplication.getInstance();

        // Goes through getFeedApi rather than an ApiCenter method, and its result fills the same
        // commentIds list.
        ApiCenter.getInstance().getFeedApi().getStarUserComments(selectedPostId, new ApiCallback() {
            @Override
            public void onError(Object o) {
                double now = System.currentTimeMillis() / 1000.0;
                SysApplication.getInstance();
                starUserResult.setText(String.format("onError %.2f s", (now - start)));
            }

            @Override
            public void onSuccess(Object o) {
                double now = System.currentTimeMillis() / 1000.0;
                SysApplication.getInstance();
                starUserResult.setText(String.format("%.2f s", now - start));
                // Star-user comment ids replace whatever the other comment buttons listed before.
                commentIds.clear();
                FeedGetCommentsResponse postResponse = (FeedGetCommentsResponse) o;
                List<FeedComment> comments = postResponse.getData();
                if (comments.isEmpty()) {
                    starUserResult.append(" No data");
                }
                for (FeedComment comment : comments) {
                    if (comment.getCommentId().equals(0) || !replyFilter.isChecked() || comment.getReplyCount().intValue() > 0) {
                        commentIds.add(String.valueOf(comment.getCommentId()));
                    }
                }
                commentIdAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onRepliesClick(final View view) {
        repliesResult.setText("");
        final double start = System.currentTimeMillis() / 1000.0;
        SysApplication.getInstance();

        // Needs both selections. If neither spinner has been used, the request is sent with ids 0
        // and 0.
        ApiCenter.getInstance().fetchReplies(selectedPostId, selectedCommentId, 0, new ApiCallback() {
            @Override
            public void onError(Object o) {
                double now = System.currentTimeMillis() / 1000.0;
                SysApplication.getInstance();
                repliesResult.setText(String.format("onError %.2f s", (now - start)));
            }

            @Override
            public void onSuccess(Object o) {
                double now = System.currentTimeMillis() / 1000.0;
                SysApplication.getInstance();
                repliesResult.setText(String.format("%.2f s", now - start));

                // Replies are only counted, not listed. A result of another type counts as no
                // data.
                List<?> replies = null;
                if (o instanceof FeedGetRepliesResponse) {
                    FeedGetRepliesResponse repliesResponse = (FeedGetRepliesResponse) o;
                    replies = repliesResponse.getData();
                }

                // Covers both a null list and an empty one, so every case without replies ends in
                // " No data".
                if (replies == null || replies.isEmpty()) {
                    repliesResult.append(" No data");
                }
            }
        });
    }

    private void onClearPreferencesClick(View view) {
        List<MemberAppProfilePreference> preferencesToClear = new ArrayList<>();

        // Clearing writes the value 0 to the same key that Set Preferences gives 1 and Get
        // Preferences reads.
        MemberAppProfilePreference pref = new MemberAppProfilePreference();
        pref.setPreferenceKey("FEED_TUTORIAL_COUNT");
        pref.setPreferenceValue(0);
        preferencesToClear.add(pref);

        ApiCenter.getInstance().saveProfilePreferences(preferencesToClear, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                new StringBuilder("clearPreferences - onSuccess, o = ").append(o);
            }

            @Override
            public void onError(Object o) {
                new StringBuilder("clearPreferences - onError, o = ").append(o);
            }
        });
    }

    private void onSetPreferencesClick(View view) {
        List<MemberAppProfilePreference> preferencesToSet = new ArrayList<>();

        MemberAppProfilePreference pref = new MemberAppProfilePreference();
        pref.setPreferenceKey("FEED_TUTORIAL_COUNT");
        pref.setPreferenceValue(1);
        preferencesToSet.add(pref);

        // Same request as clearing, but with the value 1.
        ApiCenter.getInstance().saveProfilePreferences(preferencesToSet, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                new StringBuilder("setPreferences - onSuccess, o = ").append(o);
            }

            @Override
            public void onError(Object o) {
                new StringBuilder("setPreferences - onError, o = ").append(o);
            }
        });
    }

    private void onGetPreferencesClick(View view) {
        // Reads the single key that the set and clear buttons write.
        ApiCenter.getInstance().getPreference("FEED_TUTORIAL_COUNT", new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                new StringBuilder("getPreferences - onSuccess, o = ").append(o);
            }

            @Override
            public void onError(Object o) {
                new StringBuilder("getPreferences - onError, o = ").append(o);
            }
        });
    }
}
