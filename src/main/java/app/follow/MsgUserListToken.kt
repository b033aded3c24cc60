/*
 * Carries the generic List<MsgUser> type so Gson can deserialize such lists.
 */
package app.follow

import com.google.gson.reflect.TypeToken
import com.privetor.yourcar.data.msg.MsgUser

class MsgUserListToken : TypeToken<List<MsgUser>>()
