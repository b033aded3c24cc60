package app.im.login

/** IM 事件的种类，随 MessageBatch 通过 EventBus 发出 */
class ImEvent {
    /**
     * Sent as MessageBatch.type. SessionFragment reloads the session list for every type except
     * UPDATE_AVATAR.
     */
    enum class ImEventType {
        ADD_NEW, REVOKED, UPDATE_AVATAR, UPDATE_UNREAD_COUNT
    }
}
