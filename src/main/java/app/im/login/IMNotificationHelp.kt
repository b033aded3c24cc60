/*
 * Shows an incoming IM message either as a system notification or as an in-app banner over the
 * current Activity. createNotification makes sure the channel exists on API 26+, builds a
 * notification whose tap opens MainActivity with the sender's peer, name and conversation type,
 * and posts it under a rising id. appInnerNotify keeps one float view per Activity in a weak map
 * and attaches it to the decor view on first use. A tap on the banner opens MainActivity with the
 * same extras, then detaches and forgets the view.
 */
package app.im.login

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import android.widget.FrameLayout
import androidx.core.app.NotificationCompat
import com.privetor.yourcar.R
import com.privetor.yourcar.module.MainActivity
import com.privetor.yourcar.module.im.IMFloatView
import com.branerio.imui.model.PushExtInfo
import com.tencent.imsdk.TIMConversationType
import app.util.clickWithTrigger
import app.util.isNull
import org.jetbrains.anko.dip
import java.lang.ref.WeakReference
import java.util.WeakHashMap

object IMNotificationHelp {
    const val PLAY_NOTIFICATION_CHANNEL = "che300_im"
    /**
     * Maps the numeric conversation type codes 1, 2 and 3 to the SDK's C2C, Group and System
     * types.
     */
    val conversationInt2Type = hashMapOf(
            1 to TIMConversationType.C2C,
            2 to TIMConversationType.Group,
            3 to TIMConversationType.System
    )


    /**
     * Shared counter used as both the notification id and the PendingIntent request code. Each
     * post moves it on, so the first call uses 1000 and the next 1001, and earlier notifications
     * are not replaced.
     */
    private var notifyId = 1000
    fun createNotification(context: Context, desc: String, ext: PushExtInfo) {
        isNotificationEnabled(context)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mBuilder: NotificationCompat.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val notificationChannel = notificationManager.getNotificationChannel(PLAY_NOTIFICATION_CHANNEL)
            // The channel is created only when none exists under this id, so later calls reuse the
            // existing channel with its current settings.
            if(notificationChannel == null){
                val mChannel = NotificationChannel(PLAY_NOTIFICATION_CHANNEL, "im通信", NotificationManager.IMPORTANCE_HIGH)
                mChannel.enableLights(true)
                notificationManager.createNotificationChannel(mChannel)
            }
             NotificationCompat.Builder(context, PLAY_NOTIFICATION_CHANNEL)
        } else {
             // Below API 26 there are no channels, so the builder is made without one.
             NotificationCompat.Builder(context)
        }
        val resultIntent = Intent(context, MainActivity::class.java)
        resultIntent.putExtra("peer", ext.identifier)
        resultIntent.putExtra("name", ext.nick_name)
        resultIntent.putExtra("conversation_type", ext.conversation_type)
        // The notification's id is its request code, so each keeps its own peer, name and type.
        val resultPendingIntent = PendingIntent.getActivity(context, notifyId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notification = mBuilder.setContentTitle(context.resources.getString(R.string.app_name))
                .setContentText(desc)
                .setChannelId(PLAY_NOTIFICATION_CHANNEL).setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setContentIntent(resultPendingIntent)
                .setNumber(1)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setShowWhen(true)

        notificationManager.notify(notifyId++, notification.build())
    }

    private fun isNotificationEnabled(context: Context): Boolean {
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val importance = mNotificationManager.importance
            Log.i("NotifyClosedView", "importance: $importance")
            // Returns false when notifications are switched off, or when importance is set below
            // default, for example LOW; UNSPECIFIED counts as enabled.
            if (!mNotificationManager.areNotificationsEnabled() || importance != NotificationManager.IMPORTANCE_UNSPECIFIED && importance < NotificationManager.IMPORTANCE_DEFAULT) {
                return false
            }
        }
        return true
    }


    /**
     * Weak keys, and weak values (the float view holds its Activity), let a destroyed Activity and
     * the float view tied to it be collected without explicit removal.
     */
    private val floatViewList = WeakHashMap<Activity, WeakReference<IMFloatView>>()

    fun appInnerNotify(currentActivity: Activity, desc: String, ext: PushExtInfo) {
        // The decor view is cast to FrameLayout so the banner can be placed on top of the content
        // with FrameLayout params.
        val decorView = currentActivity.window.decorView as FrameLayout?
        if(decorView.isNull()){
            return
        }
        // Full-width banner, 84dp tall.
        val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                currentActivity.dip(84)
        )
        var floatView = floatViewList[currentActivity]?.get()
        if(floatView.isNull()){
            floatView = IMFloatView(currentActivity)
        }
        // The view is registered and attached only when the map holds no live entry for this
        // Activity, so repeated messages reuse one attached view instead of stacking new ones.
        if(floatViewList[currentActivity]?.get().isNull()){
            floatViewList[currentActivity] = WeakReference(floatView!!)
            decorView?.addView(floatView, layoutParams)
        }
        floatView?.setMsg(desc)
        floatView?.show()
        // The click handler is set on every call and captures this call's ext, so it opens the
        // conversation named in that message.
        floatView?.clickWithTrigger{
            val resultIntent = Intent(currentActivity, MainActivity::class.java)
            resultIntent.putExtra("peer", ext.identifier)
            resultIntent.putExtra("name", ext.nick_name)
            resultIntent.putExtra("conversation_type", ext.conversation_type)
            currentActivity.startActivity(resultIntent)
            // Once the map entry is dropped and the view removed, the next message builds and
            // attaches a new float view.
            floatViewList.remove(currentActivity)
            decorView?.removeView(floatView)
            floatView!!.dismiss()
        }
    }

}
