/*
 * Tests TopicCommentDialog as opened by TopicHelper.showCommentDialog on a plain FragmentActivity,
 * with TestBackend serving the comment calls. The shared callback counts posted comments in
 * posted, keeps the last commentId/content pair handed back in draft, and supplies the activity as
 * host. Helpers create a moment and read its comments straight through ApiServer.call with a
 * token, so each test sets up data and checks what was stored without going through the dialog.
 * The tests post a comment, post a reply, and try an empty submit followed by cancel.
 */
package demo.home.binding

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.util2.TopicHelper
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TopicCommentDialogTest {

    private lateinit var activity: FragmentActivity
    private var posted = 0
    private var draft: Pair<String, String?>? = null

    private val callback = object : TopicCommentDialog.CommentCallback {
        override fun onCommentPosted() { posted++ }
        override fun getCommentHost(): FragmentActivity = activity
        override fun onCommentSubmitted(commentId: String, content: String?) { draft = commentId to content }
    }

    @Before
    fun setUp() {
        TestBackend.start()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The looper is idled so the dialog's transaction commits before it is found by tag. The !!
     * throws if no dialog is showing.
     */
    private fun open(momentId: String, type: Int = TopicHelper.COMMENT, uuid: String? = null): View {
        TopicHelper.showCommentDialog(callback, null, momentId, type, uuid, null)
        idle()
        return shown()!!.requireView()
    }

    /**
     * Null once the dialog has been dismissed and removed.
     */
    private fun shown() = activity.supportFragmentManager.findFragmentByTag("TopicCommentDialog") as TopicCommentDialog?

    private fun moment(token: String) = JSONObject(ApiServer.call(token, "post-moment", mapOf("content" to "新车提回来了")))
            .getJSONObject("data").getString("moment_id")

    private fun comments(token: String, momentId: String) =
            JSONObject(ApiServer.call(token, "comments", mapOf("moment_id" to momentId))).getJSONObject("data").getJSONArray("list")

    @Test
    fun submitPostsTheCommentOfTheSignedInUserThenCloses() {
        val token = TestBackend.loginAs("13800000001")
        val momentId = moment(token)
        val view = open(momentId)

        view.findViewById<EditText>(R.id.et_comment).setText("恭喜提车")
        // Four characters typed leave 196, so the limit is 200.
        assertEquals("还可以输入196字", view.findViewById<TextView>(R.id.tv_count).text.toString())
        view.findViewById<View>(R.id.tv_submit).performClick()
        // posted rises on the backend's reply. The extra idle lets the dismissal finish before
        // shown() is checked.
        TestBackend.idleUntil { posted == 1 }
        idle()

        val stored = comments(token, momentId)
        assertEquals(1, stored.length())
        assertEquals("恭喜提车", stored.getJSONObject(0).getString("content"))
        // isOwner is true because the same token posted the comment and reads it back.
        assertTrue(stored.getJSONObject(0).getBoolean("isOwner"))
        assertNull(shown())
        // After a successful post, the callback gets an empty id and empty content rather than the
        // text sent.
        assertEquals("" to "", draft)
    }

    @Test
    fun aReplyGoesToTheCommentItAnswers() {
        // A second user owns the moment and its first comment, so the reply's replyUser must come
        // out with that user's nickname.
        ApiServer.addUser("13800000002", "老王", 1, "1990-01-01")
        val other = ApiServer.login("13800000002")
        val momentId = moment(other)
        ApiServer.call(other, "post-comment", mapOf("moment_id" to momentId, "content" to "有人一起自驾吗"))
        val commentId = comments(other, momentId).getJSONObject(0).getString("id")
        TestBackend.loginAs("13800000001")
        val view = open(momentId, TopicHelper.FOLLOW_COMMENT, commentId)

        view.findViewById<EditText>(R.id.et_comment).setText("算我一个")
        view.findViewById<View>(R.id.tv_submit).performClick()
        TestBackend.idleUntil { posted == 1 }

        val reply = comments(other, momentId).getJSONObject(0)
        assertEquals("算我一个", reply.getString("content"))
        assertEquals("老王", reply.getJSONObject("replyUser").getString("nickname"))
    }

    @Test
    fun emptyTextIsRefusedAndCancelHandsTheDraftBack() {
        val token = TestBackend.loginAs("13800000001")
        val momentId = moment(token)
        // c9 is only an id handed to the dialog. No such comment is created, and none is needed
        // since nothing gets posted.
        val view = open(momentId, TopicHelper.FOLLOW_COMMENT, "c9")

        view.findViewById<View>(R.id.tv_submit).performClick()
        idle()
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        // No post-comment request reached the backend.
        assertTrue(ApiServer.posted("post-comment").isEmpty())

        view.findViewById<EditText>(R.id.et_comment).setText("还没想好")
        view.findViewById<View>(R.id.tv_cancel).performClick()
        idle()
        assertNull(shown())
        // Cancel hands back the comment id together with the unsent text.
        assertEquals("c9" to "还没想好", draft)
        assertEquals(0, posted)
    }
}
