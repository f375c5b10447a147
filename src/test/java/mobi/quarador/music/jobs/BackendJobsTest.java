/*
 * Calls backend operations against the stub backend: renewing an expired service ticket and
 * retrying, adding and deleting a feed comment, and PUTting a file with progress. Each test starts
 * an asynchronous call, stores its callback outcome in an AtomicReference and polls with waitFor
 * until it is set. The result is then checked through the stub's own endpoints. Private fields are
 * overwritten by reflection to force states such as an expired ticket.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import io.swagger.client.billing.model.BillingGetUserCreditResponse;
import io.swagger.client.feed.model.FeedComment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.escapexAPI.CommentType;
import mobi.quarador.music.escapexAPI.CommentUploadCallback;
import mobi.quarador.music.escapexAPI.CommentUploadTask;
import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.escapexAPI.FileUploadCallback;
import mobi.quarador.music.escapexAPI.FileUploadTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Backend call jobs (JOBS.md section 10) against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest extends JobsBase {

  /**
   * Looks only at fields declared on the object's runtime class; an inherited or misspelled name
   * throws NoSuchFieldException and fails the test.
   */
  private static void set(Object target, String name, Object value) throws Exception {
    Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    field.set(target, value);
  }

  /** MISC-1: a call with an expired service ticket renews the ticket and is sent again. */
  @Test
  public void expiredTicketIsRenewedAndRetried() throws Exception {
    signIn("misc1");
    ApiCenter center = ApiCenter.getInstance();
    // The ticket the app holds has expired: the server no longer knows it.
    set(center.getMembershipLogin(), "serviceTicket", "st-expired");
    set(center, "billingApi", null);
    // Success and error both fill the same reference, so waitFor stops on either; the instanceof
    // check then tells them apart, and the value's text becomes the failure message.
    AtomicReference<Object> answer = new AtomicReference<>();
    // Records the thread that onSuccess ran on, to prove the result is delivered on the main
    // looper thread.
    AtomicReference<Thread> thread = new AtomicReference<>();
    center.fetchBillingCredit(new ApiCallback() {
      @Override
      public void onSuccess(Object result) {
        thread.set(Thread.currentThread());
        answer.set(result);
      }

      @Override
      public void onError(Object error) {
        answer.set(error);
      }
    });
    waitFor(() -> answer.get() != null);
    assertTrue(String.valueOf(answer.get()), answer.get() instanceof BillingGetUserCreditResponse);
    assertEquals(Looper.getMainLooper().getThread(), thread.get());
    // A changed ticket shows the call went through renewal and did not just succeed with the
    // expired one.
    assertNotEquals("st-expired", center.getMembershipLogin().getServiceTicket());
  }

  /** MISC-2: an EMS comment is added to a post and then deleted, with encoded parameters. */
  @Test
  public void emsCommentAddAndDelete() throws Exception {
    signIn("misc2");
    String posts = "/feed/v1/forums/a878/posts";
    // Uses the stub feed's first post, so the stub must already hold at least one post.
    long postId = http("GET", posts, null).getAsJsonObject().getAsJsonArray("data").get(0)
        .getAsJsonObject().get("postId").getAsLong();
    AtomicReference<FeedComment> added = new AtomicReference<>();
    // onBlocked and onError do nothing, so either outcome leaves added unset and waitFor runs
    // until it gives up.
    new CommentUploadTask(postId, CommentType.Message, "Hello over EMS", new CommentUploadCallback() {
      @Override
      public void onBlocked() {
      }

      @Override
      public void onSuccess(FeedComment comment) {
        added.set(comment);
      }

      @Override
      public void onError(String error) {
      }
    }).execute();
    waitFor(() -> added.get() != null);
    String comments = posts + "/" + postId + "/comments";
    assertTrue(call(comments).contains("Hello over EMS"));

    Map<String, String> params = new HashMap<>();
    // deleteComment takes its arguments as a string map; the id comes from the comment the stub
    // returned on add.
    params.put("commentId", String.valueOf(added.get().getCommentId()));
    AtomicReference<Object> deleted = new AtomicReference<>();
    EscapexApi.deleteComment(params, new ApiCallback() {
      @Override
      public void onSuccess(Object result) {
        deleted.set(result);
      }

      @Override
      public void onError(Object error) {
        deleted.set(error);
      }
    });
    waitFor(() -> deleted.get() != null);
    // The stub's comment listing is read again, so the check covers server state and not the app's
    // cache.
    assertTrue(!call(comments).contains("Hello over EMS"));
  }

  /** MISC-3: a file is PUT to a handed-out link with progress, and can be read back. */
  @Test
  public void fileUploadPutsTheBytes() throws Exception {
    File file = File.createTempFile("upload", ".txt");
    Files.write(file.toPath(), "uploaded bytes".getBytes(StandardCharsets.UTF_8));
    AtomicReference<Boolean> done = new AtomicReference<>();
    // Starts at 0 and not null, so if onProgress never runs the check fails on the value and not
    // on unboxing.
    AtomicReference<Integer> progress = new AtomicReference<>(0);
    // The target is a path on the stub server, and a GET on the same URL serves the stored bytes
    // back afterwards.
    new FileUploadTask(file, server.getBaseUrl() + "/media/misc3/upload.txt", new FileUploadCallback() {
      @Override
      public void onSuccess() {
        done.set(true);
      }

      @Override
      public void onProgress(Integer value) {
        progress.set(value);
      }

      @Override
      public void onFailure() {
        done.set(false);
      }
    }).execute();
    waitFor(() -> done.get() != null);
    assertTrue(done.get());
    // The last reported progress must be exactly 100.
    assertEquals(100, (int) progress.get());
    java.net.HttpURLConnection c = (java.net.HttpURLConnection)
        new java.net.URL(server.getBaseUrl() + "/media/misc3/upload.txt").openConnection();
    try (java.io.InputStream in = c.getInputStream()) {
      assertEquals("uploaded bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }
}
