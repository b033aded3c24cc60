/*
 * Builds instant-messaging TIMMessage objects for text, voice, image, custom and video content,
 * each holding one element with the given content. Each message also gets offline push settings:
 * push enabled, a description for the notification, and an ext payload. That payload is the JSON
 * of buildPushExtInfo, which packs the current user's id, nickname, type, device id and avatar URL
 * from AppConfig. Nothing here sends the messages; callers receive them ready to send.
 */
package app.im.ui;

import com.branerio.imui.model.PushExtInfo;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMSnapshot;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMVideo;
import com.tencent.imsdk.TIMVideoElem;

import app.util2.JsonUtils;
import app.im.base.common.AppConfig;
import app.im.base.api.MessageFactory;

import org.jetbrains.annotations.NotNull;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ChatMessageFactory implements MessageFactory {
    @Override
    @NotNull
    public TIMMessage createTextMessage(final @NotNull String text) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        TIMMessageOfflinePushSettings mofs = new TIMMessageOfflinePushSettings();
        mofs.setEnabled(true);
        // Notification text is the nickname, a colon and the full text, e.g. text hello from
        // nickname N gives N:hello.
        mofs.setDescr(AppConfig.getNickname()+":"+text);
        PushExtInfo pushExtInfo = buildPushExtInfo();

        String content = JsonUtils.INSTANCE.toJson(pushExtInfo);
        // The ext payload is the JSON encoded as UTF-8 bytes.
        mofs.setExt(content.getBytes(Charset.forName("UTF-8")));
        msg.setOfflinePushSettings(mofs);
        return msg;
    }

    @Override
    @NotNull
    public TIMMessage createVoiceMessage(final @NotNull String path, final int duration) {
        TIMMessage msg = new TIMMessage();
        TIMSoundElem soundElem = new TIMSoundElem();
        // Duration arrives in milliseconds and is truncated to whole seconds, e.g. 3500 becomes 3
        // and anything under 1000 becomes 0.
        soundElem.setDuration(duration / 1000);
        soundElem.setPath(path);
        msg.addElement(soundElem);
        TIMMessageOfflinePushSettings mofs = new TIMMessageOfflinePushSettings();
        mofs.setEnabled(true);
        // Voice and media messages show a fixed bracketed label after the nickname instead of
        // their content.
        mofs.setDescr(AppConfig.getNickname()+":[语音]");
        PushExtInfo pushExtInfo = buildPushExtInfo();
        String content = JsonUtils.INSTANCE.toJson(pushExtInfo);
        // getBytes() here uses the platform default charset.
        mofs.setExt(content.getBytes());
        msg.setOfflinePushSettings(mofs);
        return msg;
    }

    @Override
    public List<Object> createImageMessages(List<String> paths) {
        List<Object> msgs = new ArrayList<>();
        for (String path : paths) {
            TIMMessage msg = new TIMMessage();
            TIMImageElem elem = new TIMImageElem();
            elem.setPath(path);
            msg.addElement(elem);
            // The list holds this same object, so the push settings set below still apply to the
            // listed message.
            msgs.add(msg);

            TIMMessageOfflinePushSettings mofs = new TIMMessageOfflinePushSettings();
            mofs.setEnabled(true);
            mofs.setDescr(AppConfig.getNickname()+":[图片]");

            PushExtInfo pushExtInfo = buildPushExtInfo();
            String content = JsonUtils.INSTANCE.toJson(pushExtInfo);
            mofs.setExt(content.getBytes());

            msg.setOfflinePushSettings(mofs);
        }
        return msgs;
    }

    @Override
    public TIMMessage createImageMessage(String path) {
        TIMMessage msg = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        msg.addElement(elem);
        TIMMessageOfflinePushSettings mofs = new TIMMessageOfflinePushSettings();
        mofs.setEnabled(true);
        mofs.setDescr(AppConfig.getNickname()+":[图片]");
        PushExtInfo pushExtInfo = buildPushExtInfo();
       String content = JsonUtils.INSTANCE.toJson(pushExtInfo);
        mofs.setExt(content.getBytes());
        msg.setOfflinePushSettings(mofs);
        return msg;
    }

    @Override
    public TIMMessage createCustomMessage(String data, String descr) {
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        // data is stored as bytes in the default charset, and descr is used as the notification
        // text exactly as given.
        elem.setData(data.getBytes());
        msg.addElement(elem);
        TIMMessageOfflinePushSettings mofs = new TIMMessageOfflinePushSettings();
        mofs.setEnabled(true);
        mofs.setDescr(descr);
        PushExtInfo pushExtInfo = buildPushExtInfo();
        String content = JsonUtils.INSTANCE.toJson(pushExtInfo);
        mofs.setExt(content.getBytes());
        msg.setOfflinePushSettings(mofs);
        return msg;
    }


    @Override
    public TIMMessage createVideoMessage(String coverPath, String videoPath, int width, int height, long duration) {
        TIMMessage msg = new TIMMessage();

        TIMVideoElem elem = new TIMVideoElem();

        TIMVideo video = new TIMVideo();
        // Milliseconds to whole seconds, e.g. 15600 gives 15.
        video.setDuaration(duration / 1000);
        // The type is set to mp4 whatever file videoPath names.
        video.setType("mp4");

        TIMSnapshot snapShotInfo = new TIMSnapshot();
        // Width and height describe the snapshot; the cover file itself is attached below by
        // setSnapshotPath.
        snapShotInfo.setWidth(width);
        snapShotInfo.setHeight(height);

        elem.setSnapshot(snapShotInfo);
        elem.setVideo(video);
        elem.setSnapshotPath(coverPath);
        elem.setVideoPath(videoPath);

        msg.addElement(elem);

        TIMMessageOfflinePushSettings mofs = new TIMMessageOfflinePushSettings();
        mofs.setEnabled(true);
        mofs.setDescr(AppConfig.getNickname()+":[视频]");
        PushExtInfo pushExtInfo = buildPushExtInfo();
        String content = JsonUtils.INSTANCE.toJson(pushExtInfo);
        mofs.setExt(content.getBytes());
        msg.setOfflinePushSettings(mofs);
        return msg;
    }

    /**
     * Reads AppConfig on every call, so the payload reflects the current user; the device id fills
     * both platform fields.
     */
    public static PushExtInfo buildPushExtInfo() {
        PushExtInfo pushExtInfo = new PushExtInfo(AppConfig.getUserId(), AppConfig.getNickname(), AppConfig.getUserType(),
                new PushExtInfo.PlatformBean(AppConfig.getDeviceId(),
                        AppConfig.getDeviceId()));
        pushExtInfo.setFace_url(AppConfig.getFaceUrl());
        return pushExtInfo;
    }
}
