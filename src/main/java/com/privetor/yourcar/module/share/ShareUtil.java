/*
 * Builds social shares with the UMeng share SDK and turns the SDK's result callbacks into toasts
 * or a simpler three-way callback. The static share methods build a ShareAction for one known
 * platform and fire it at once. ShareBoardClickListener instead holds the share content until the
 * user taps a platform on a share board, then builds the action for that platform.
 * ShareToastListener and ShareCallbackAdapter are the UMShareListener implementations handed to an
 * action, and both skip success and error reporting for the same thirteen platforms. Listeners
 * hold the activity only through a WeakReference, so it can be collected while they are still
 * registered.
 */
package com.privetor.yourcar.module.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import app.util2.BlankUtil;
import app.util2.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * Keep tells code shrinking to leave this class in place under its name.
 */
@Keep
public class ShareUtil {

    /**
     * Shares only a web link to one platform, with no title, thumbnail or callback, so the caller
     * never learns the outcome.
     */
    public static void share(Activity activity, String url, SHARE_MEDIA media) {
        ShareAction shareAction = new ShareAction(activity).setPlatform(media);
        UMWeb web = new UMWeb(url);
        shareAction.withMedia(web);
        shareAction.share();
    }

    /**
     * Chooses the content by which inputs are non-blank. With a url, the share is a web card whose
     * title, description and optional thumbnail come from the other arguments. With no url but an
     * imgUrl, it is the image alone. Text is attached as plain text whenever it is non-blank. For
     * example, a blank url and a non-blank imgUrl send the text plus the image, and title is
     * ignored.
     */
    public static void share(Activity activity, String title, String text, String url, String imgUrl, SHARE_MEDIA media) {

        ShareAction shareAction = new ShareAction(activity).setPlatform(media);
        //设置文本
        if (!BlankUtil.Companion.isBlank(text)) {
            shareAction.withText(text);
        }
        // 图片
        UMImage image = null;
        if (!BlankUtil.Companion.isBlank(imgUrl)) {
            image = new UMImage(activity, imgUrl);
        }
        if (!BlankUtil.Companion.isBlank(url)) {
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            if (image != null) {
                web.setThumb(image);  //缩略图
            }
            // The description is set even when text is blank, unlike the withText call above.
            web.setDescription(text);
            shareAction.withMedia(web);
        } else {
            if (image != null) {
                shareAction.withMedia(image);
            }
        }
        // Results are reported as toasts through ShareToastListener.
        shareAction.setCallback(new ShareToastListener(activity));
        shareAction.share();
    }

    /**
     * Carries the share content from construction until a board button is tapped. The shorter
     * constructors pass null for thumbnail, the mini-program fields and finishListener.
     */
    public static class ShareBoardClickListener implements ShareBoardlistener {

        /**
         * Every use goes through get(), which returns null once the activity has been collected.
         */
        public WeakReference<Activity> activityRef;
        public UMShareListener shareCallback;
        /**
         * When non-null, replaces the image built from imageUrl, both as the web thumbnail and as
         * the standalone image.
         */
        public Bitmap thumbnail;
        public ShareFinishListener finishListener;
        public String title;
        public String text;
        public String url;
        public String imageUrl;
        /**
         * Both mini-program fields only matter when miniProgramPath is non-blank and the tapped
         * platform is WEIXIN.
         */
        public String miniProgramUserName;
        public String miniProgramPath;

        public ShareBoardClickListener(Activity activity, String title, String text, String url, String imageUrl, UMShareListener shareCallback) {
            this(activity, title, text, url, imageUrl, null, shareCallback);
        }

        public ShareBoardClickListener(Activity activity, String title, String text, String url, String imageUrl, Bitmap thumbnail, UMShareListener shareCallback) {
            this(activity, title, text, url, imageUrl, thumbnail, null, null, shareCallback);
        }

        public ShareBoardClickListener(Activity activity, String title, String text, String url, String imageUrl, Bitmap thumbnail, String miniProgramPath, String miniProgramUserName, UMShareListener shareCallback) {
            this(activity, title, text, url, imageUrl, thumbnail, miniProgramPath, miniProgramUserName, shareCallback, null);
        }

        public ShareBoardClickListener(Activity activity, String title, String text, String url, String imageUrl, Bitmap thumbnail, String miniProgramPath, String miniProgramUserName, UMShareListener shareCallback, ShareFinishListener finishListener) {
            this.activityRef = new WeakReference<>(activity);
            this.title = title;
            this.text = text;
            this.url = url;
            this.imageUrl = imageUrl;
            this.shareCallback = shareCallback;
            this.thumbnail = thumbnail;
            this.miniProgramPath = miniProgramPath;
            this.miniProgramUserName = miniProgramUserName;
            this.finishListener = finishListener;
        }

        /**
         * A null share_media means a custom board button, which only toasts when its keyword
         * matches the custom-button key. For a real platform, the method first checks that its app
         * is installed and returns before finishListener runs if it is not. It then picks content
         * by priority: a mini-program card for WEIXIN when miniProgramPath is set, else a web card
         * when url is set, else the image alone. finishListener hears of every tap that passes the
         * install check, including the null case, right after share() is called rather than when
         * the share completes.
         */
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            if (share_media == null) {
                if (snsPlatform.mKeyword.equals("umeng_sharebutton_custom")) {
                    Toast.makeText(activityRef.get(), "add button success", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!UMShareAPI.get(activityRef.get()).isInstall(activityRef.get(), share_media)) {
                    Toast.makeText(activityRef.get(), "您没有安装此应用", Toast.LENGTH_SHORT).show();
                    return;
                }
                ShareAction shareAction = new ShareAction(activityRef.get());
                //设置文本
                if (!BlankUtil.Companion.isBlank(text)) {
                    shareAction.withText(text);
                }
                // 链接
                UMWeb web = null;
                if (!BlankUtil.Companion.isBlank(this.url)) {
                    web = new UMWeb(this.url);
                }
                // 图片
                UMImage image = null;
                // The image from imageUrl is built first and replaced below when a bitmap was
                // supplied, so thumbnail wins. With imageUrl blank and thumbnail null, the web
                // card has no thumbnail.
                if (!BlankUtil.Companion.isBlank(imageUrl)) {
                    image = new UMImage(activityRef.get(), imageUrl);
                }
                // 传入bitmap时优先使用bitmap
                if (thumbnail != null) {
                    image = new UMImage(activityRef.get(), thumbnail);
                }
                //小程序
                UMMin min = null;
                // Built for any platform but used only when WEIXIN was tapped; for other platforms
                // the choice falls through to the web card or the image.
                if (!BlankUtil.Companion.isBlank(this.miniProgramPath)) {
                    min = new UMMin(url);
                    // 增加小程序路径
                    min.setPath(miniProgramPath);
                    // 设置小程序源id
                    min.setUserName(this.miniProgramUserName);
                    min.setThumb(new UMImage(activityRef.get(), this.imageUrl));
                    min.setTitle(this.title);
                    min.setDescription(text);
                }
                if (min != null && share_media == SHARE_MEDIA.WEIXIN) {
                    shareAction.withMedia(min);
                } else if (web != null) {
                    web.setTitle(title);
                    if (image != null) {
                        web.setThumb(image);  //缩略图
                    }
                    web.setDescription(text);
                    shareAction.withMedia(web);
                } else if (image != null) {
                    shareAction.withMedia(image);
                }

                // Without a shareCallback the action runs with no listener, so no result is shown
                // or reported.
                if (shareCallback != null) {
                    shareAction.setCallback(shareCallback);
                }
                // The platform comes from the tap, not the constructor, so one listener serves
                // every button on the board.
                shareAction.setPlatform(share_media);
                shareAction.share();
            }
            if (finishListener != null) {
                finishListener.onShareFinish(share_media);
            }
        }
    }

    /**
     * Shows a fixed toast through ToastUtil for each share outcome.
     */
    public static class ShareToastListener implements UMShareListener {

        public WeakReference<Activity> activityRef;

        public ShareToastListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Favorite is matched by enum name and gets its own "saved" toast. Every other
            // platform gets the "shared" toast unless it is one of the thirteen listed; a result
            // for SMS, for example, shows nothing.
            if (share_media.name().equals("WEIXIN_FAVORITE")) {
                ToastUtil.Companion.showToast("收藏成功啦");
            } else {
                if (share_media != SHARE_MEDIA.MORE && share_media != SHARE_MEDIA.SMS
                        && share_media != SHARE_MEDIA.EMAIL && share_media != SHARE_MEDIA.FLICKR && share_media != SHARE_MEDIA.FOURSQUARE
                        && share_media != SHARE_MEDIA.TUMBLR && share_media != SHARE_MEDIA.POCKET && share_media != SHARE_MEDIA.PINTEREST
                        && share_media != SHARE_MEDIA.LINKEDIN && share_media != SHARE_MEDIA.INSTAGRAM && share_media != SHARE_MEDIA.GOOGLEPLUS
                        && share_media != SHARE_MEDIA.YNOTE && share_media != SHARE_MEDIA.EVERNOTE) {
                    ToastUtil.Companion.showToast("分享成功啦");
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (share_media != SHARE_MEDIA.MORE && share_media != SHARE_MEDIA.SMS
                    && share_media != SHARE_MEDIA.EMAIL && share_media != SHARE_MEDIA.FLICKR && share_media != SHARE_MEDIA.FOURSQUARE
                    && share_media != SHARE_MEDIA.TUMBLR && share_media != SHARE_MEDIA.POCKET && share_media != SHARE_MEDIA.PINTEREST
                    && share_media != SHARE_MEDIA.LINKEDIN && share_media != SHARE_MEDIA.INSTAGRAM && share_media != SHARE_MEDIA.GOOGLEPLUS
                    && share_media != SHARE_MEDIA.YNOTE && share_media != SHARE_MEDIA.EVERNOTE) {

                // A localized message containing the error-code text shown switches to the
                // not-installed wording. A null throwable or a null message falls through to the
                // generic failure toast.
                if (throwable != null && throwable.getLocalizedMessage() != null && throwable.getLocalizedMessage().contains(" 错误码：2008")) {
                    ToastUtil.Companion.showToast("分享失败，没有安装应用");
                } else {
                    ToastUtil.Companion.showToast("分享失败啦");
                }
                if (throwable != null) {
                    Log.d("throw", "throw:" + throwable.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            // Cancellation toasts for every platform, including the thirteen that the other
            // callbacks skip.
            ToastUtil.Companion.showToast("分享取消了");
        }
    }

    /**
     * Adapts UMShareListener to ShareResultCallback, filtering by the same platform list as
     * ShareToastListener.
     */
    public static class ShareCallbackAdapter implements UMShareListener {

        public ShareResultCallback resultCallback;
        public WeakReference<Activity> activityRef;

        public ShareCallbackAdapter(Activity activity, ShareResultCallback resultCallback) {
            this.activityRef = new WeakReference<>(activity);
            this.resultCallback = resultCallback;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // A WEIXIN_FAVORITE result shows a toast instead of calling onSuccess, so callers get
            // no success callback for it; the skipped platforms get none either.
            if (share_media.name().equals("WEIXIN_FAVORITE")) {
                ToastUtil.Companion.showToast("收藏成功啦");
            } else {
                if (share_media != SHARE_MEDIA.MORE && share_media != SHARE_MEDIA.SMS
                        && share_media != SHARE_MEDIA.EMAIL && share_media != SHARE_MEDIA.FLICKR && share_media != SHARE_MEDIA.FOURSQUARE
                        && share_media != SHARE_MEDIA.TUMBLR && share_media != SHARE_MEDIA.POCKET && share_media != SHARE_MEDIA.PINTEREST
                        && share_media != SHARE_MEDIA.LINKEDIN && share_media != SHARE_MEDIA.INSTAGRAM && share_media != SHARE_MEDIA.GOOGLEPLUS
                        && share_media != SHARE_MEDIA.YNOTE && share_media != SHARE_MEDIA.EVERNOTE) {
                    resultCallback.onSuccess();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (share_media != SHARE_MEDIA.MORE && share_media != SHARE_MEDIA.SMS
                    && share_media != SHARE_MEDIA.EMAIL && share_media != SHARE_MEDIA.FLICKR && share_media != SHARE_MEDIA.FOURSQUARE
                    && share_media != SHARE_MEDIA.TUMBLR && share_media != SHARE_MEDIA.POCKET && share_media != SHARE_MEDIA.PINTEREST
                    && share_media != SHARE_MEDIA.LINKEDIN && share_media != SHARE_MEDIA.INSTAGRAM && share_media != SHARE_MEDIA.GOOGLEPLUS
                    && share_media != SHARE_MEDIA.YNOTE && share_media != SHARE_MEDIA.EVERNOTE) {
                if (throwable != null) {
                    Log.d("throw", "throw:" + throwable.getMessage());
                }
                // Failure is forwarded after logging, but the throwable itself is not passed on.
                resultCallback.onFailure();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            // Cancel is forwarded for every platform, with no filtering.
            resultCallback.onCancel();

        }
    }

    public interface ShareResultCallback {
        void onSuccess();

        void onFailure();

        void onCancel();
    }

    /**
     * Called by ShareBoardClickListener after a tap is handled, with the tapped platform, or null
     * for a custom button.
     */
    public interface ShareFinishListener {
        void onShareFinish(SHARE_MEDIA platform);
    }
}
