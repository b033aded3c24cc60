/*
 * Drives CommentDetailActivity under Robolectric against the in-process test backend. open seeds
 * another user's moment with one comment through ApiServer, signs in a different number, starts
 * the screen with the moment id and waits until the list has loaded. The first test checks the
 * header and comment rows, posts through the TopicCommentDialog and deletes through the row's
 * delete button, comparing the list with what the backend's comments call returns. The second test
 * likes and dislikes the comment, then rebinds its row. Each test must call open first, because
 * open sets momentId.
 */
package com.privetor.yourcar.module.comment

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.branerio.library.RefreshLayout
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.data.comment.CommentInfo
import com.privetor.yourcar.module.home.answer
import com.privetor.yourcar.module.home.row
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A moment's detail: its header and comments; I post a comment and delete it again. */
@RunWith(RobolectricTestRunner::class)
class CommentDetailTest {

    /**
     * Set by open from the post-moment answer and read later by comments(), so it is valid only
     * after open has run.
     */
    private lateinit var momentId: String

    /** Another user's moment with one comment (沙发), opened from the feed by a signed-in user. */
    private fun open(): CommentDetailActivity {
        TestBackend.start()
        ApiServer.addUser("13900000002", "车友甲", 1, "1992-02-02")
        val other = ApiServer.login("13900000002")
        momentId = answer(other, "post-moment", "content" to "今天洗车了").getJSONObject("data").getString("moment_id")
        answer(other, "post-comment", "moment_id" to momentId, "content" to "沙发")
        // The viewer signs in under a different number than the poster, so the seeded comment is
        // not theirs and its delete button is expected to be GONE.
        TestBackend.loginAs("13800000002")

        val intent = Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity::class.java)
            .putExtra("moment_id", momentId).putExtra("page_type", "home_find").putExtra("from", "3")
        val activity = Robolectric.buildActivity(CommentDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.rl_comment)
        // list.list holds only the comments, while recycler row 0 is the moment header and row n
        // binds list.list[n-1]. The wait therefore needs both the one seeded comment and the
        // header's bound description.
        TestBackend.idleUntil { list.list.size == 1 && list.recyclerView.row(0).findViewById<TextView>(R.id.tv_desc).text.isNotEmpty() }
        return activity
    }

    @Test
    fun showsTheMomentAndItsCommentsPostsAndDeletesAComment() {
        val activity = open()
        val list = activity.findViewById<RefreshLayout>(R.id.rl_comment)
        assertEquals("今天洗车了", list.recyclerView.row(0).findViewById<TextView>(R.id.tv_desc).text.toString())
        assertEquals("沙发", list.recyclerView.row(1).findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(View.GONE, list.recyclerView.row(1).findViewById<View>(R.id.tv_delete).visibility)

        // Tapping the header's message-count area opens the comment dialog under the tag
        // TopicCommentDialog; it shows asynchronously, hence the wait before looking it up.
        list.recyclerView.row(0).findViewById<View>(R.id.fl_msg_count).performClick()
        TestBackend.idleUntil { activity.supportFragmentManager.findFragmentByTag("TopicCommentDialog") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("TopicCommentDialog") as DialogFragment
        dialog.requireView().findViewById<EditText>(R.id.et_comment).setText("好看")
        dialog.requireView().findViewById<View>(R.id.tv_submit).performClick()
        // The new comment is put at the front, so list.list becomes [好看, 沙发], and the backend
        // returns the same order.
        TestBackend.idleUntil { list.list.size == 2 }
        assertEquals("好看", (list.list[0] as CommentInfo.Comment).content)
        assertEquals(listOf("好看", "沙发"), comments(momentId))

        // Row 1 now binds list.list[0], the viewer's own new comment, so its delete button is the
        // one tapped; afterwards the list shrinks to 1 and the backend keeps only 沙发.
        list.recyclerView.row(1).findViewById<View>(R.id.tv_delete).performClick()
        TestBackend.idleUntil { list.list.size == 1 }
        assertEquals(listOf("沙发"), comments(momentId))
    }

    @Test
    fun aLikedAndDislikedCommentKeepsBothWhenItsRowIsBoundAgain() {
        val list = open().findViewById<RefreshLayout>(R.id.rl_comment)
        list.recyclerView.row(1).findViewById<View>(R.id.ll_zan).performClick()
        list.recyclerView.row(1).findViewById<View>(R.id.ll_against).performClick()
        // Rebinding row 1 checks that the adapter's data carries both the like and the dislike,
        // not just the clicked views: each count is expected to read 1 with its box checked.
        list.recyclerView.adapter!!.notifyItemChanged(1)
        val row = list.recyclerView.row(1)
        assertEquals(listOf("1", true, "1", true), listOf(row.findViewById<TextView>(R.id.tv_zan_count).text.toString(),
            row.findViewById<CheckBox>(R.id.cb_zan).isChecked, row.findViewById<TextView>(R.id.tv_against_count).text.toString(),
            row.findViewById<CheckBox>(R.id.cb_against).isChecked))
    }

    private fun comments(momentId: String): List<String> {
        // Asks the backend without a token and returns the comment contents in the order its list
        // holds them.
        val a = answer(null, "comments", "moment_id" to momentId).getJSONObject("data").getJSONArray("list")
        return (0 until a.length()).map { a.getJSONObject(it).getString("content") }
    }
}
