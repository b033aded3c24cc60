package app.follow

import com.privetor.yourcar.data.msg.MsgUser

/**
 * Carries the List<MsgUser> generic type so it is kept at runtime for parsing.
 */
class MsgUserListToken : f.o.b.b0.a<List<MsgUser>>()
