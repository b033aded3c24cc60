/*
 * Interface whose methods return messages as plain Object; AppConfig keeps the instance passed to
 * addMessage and hands it out from messageFactory().
 */
package app.im.base.api;

import java.util.List;

/**
 * 聊天界面用来生成要发送的消息；返回的对象交给 IMsgSender 发送。
 */
public interface MessageFactory {
    Object createTextMessage(String text);

    /** duration 单位为毫秒 */
    Object createVoiceMessage(String path, int duration);

    List<Object> createImageMessages(List<String> paths);

    Object createImageMessage(String path);

    Object createCustomMessage(String data, String descr);

    Object createVideoMessage(String coverPath, String videoPath, int width, int height, long duration);
}
