/*
 * Static, process-wide settings for the chat UI. addMessage stores the context, message disposal,
 * factory and image loader, and it must run before getContext, Toaster or getDeviceId can use a
 * context. Sender id, name and face come from setters that turn null into an empty string, so
 * their getters never return null. The keyboard grid list and the listeners are plain static
 * slots, and message senders are kept per Context in a weak map.
 */
package app.im.base.common;

import android.content.Context;
import android.provider.Settings;

import com.branerio.imui.interfaces.HeaderClickListener;
import com.branerio.imui.interfaces.IMsgSender;
import com.branerio.imui.interfaces.ImageLoader;
import com.branerio.imui.interfaces.MsgClickListener;
import com.imkit.chat.IMLog;
import com.imkit.chat.message.MessageDisposal;
import com.imkit.imui.keyboard.KeyBoardExpandGridItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import app.im.base.api.MessageFactory;

/**
 * 聊天界面的全局配置：当前发送者、消息工厂、图片加载、"更多"面板、每个聊天页的发送器。
 */
public class AppConfig {
    /**
     * Holds the application context when one exists, so this static field does not keep an
     * Activity alive.
     */
    private static Context context;
    private static String senderId = "";
    private static String senderName = "";
    private static String senderFace = "";
    /**
     * Final list; addKeyBoardExpandGrid replaces its contents, and keyBoardExpandGrid returns this
     * same live list rather than a copy.
     */
    private static final List<KeyBoardExpandGridItem> expandGrid = new ArrayList<>();
    private static MessageDisposal messageDisposal;
    private static MessageFactory messageFactory;
    private static ImageLoader imageLoader;
    private static IMLog imLog;
    private static HeaderClickListener headerClickListener;
    private static MsgClickListener msgClickListener;
    /**
     * Weak keys: once a Context is no longer strongly reachable, its entry is dropped without a
     * remove call.
     */
    private static final WeakHashMap<Context, IMsgSender> senders = new WeakHashMap<>();

    public static Context getContext() {
        return context;
    }

    public static String getUserId() {
        return senderId;
    }

    public static String getNickname() {
        return senderName;
    }

    public static String getFaceUrl() {
        return senderFace;
    }

    /** 普通用户 */
    public static int getUserType() {
        return 1;
    }

    public static String getDeviceId() {
        // Returns an empty string before addMessage, or when the platform gives no ANDROID_ID.
        if (context == null) return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** 以分隔符结尾 */
    public static String getAudioDir() {
        // Falls back to the JVM temp directory before addMessage; e.g. a cache dir /c gives
        // "/c/audio/", ready for a file name to be appended.
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "audio");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static int getMaxRecordSeconds() {
        return 60;
    }

    public static void setSenderId(String id) {
        senderId = id == null ? "" : id;
    }

    public static void setSenderName(String name) {
        senderName = name == null ? "" : name;
    }

    public static void setSenderFace(String face) {
        senderFace = face == null ? "" : face;
    }

    public static void addKeyBoardExpandGrid(List<KeyBoardExpandGridItem> items) {
        // Replaces rather than appends: calling twice leaves only the second list's items.
        expandGrid.clear();
        expandGrid.addAll(items);
    }

    public static List<KeyBoardExpandGridItem> keyBoardExpandGrid() {
        return expandGrid;
    }

    public static void addMessage(Context ctx, MessageDisposal disposal, MessageFactory factory, ImageLoader loader) {
        // ctx must be non-null; calling again replaces all four stored values.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        messageDisposal = disposal;
        messageFactory = factory;
        imageLoader = loader;
    }

    public static MessageDisposal messageDisposal() {
        return messageDisposal;
    }

    public static MessageFactory messageFactory() {
        return messageFactory;
    }

    public static ImageLoader imageLoader() {
        return imageLoader;
    }

    public static void addIMLog(IMLog log) {
        imLog = log;
    }

    public static void setMsgSender(Context ctx, IMsgSender sender) {
        // A later call for the same Context replaces its sender; messenger returns null for
        // contexts never registered or already collected.
        senders.put(ctx, sender);
    }

    public static IMsgSender messenger(Context ctx) {
        return senders.get(ctx);
    }

    public static HeaderClickListener headerClickListener() {
        return headerClickListener;
    }

    public static void setHeaderClickListener(HeaderClickListener listener) {
        headerClickListener = listener;
    }

    public static MsgClickListener msgClickListener() {
        return msgClickListener;
    }

    public static void setMsgClickListener(MsgClickListener listener) {
        msgClickListener = listener;
    }
}
