package com.privetor.yourcar.module

import com.privetor.yourcar.data.msg.MsgInfo
import com.google.gson.reflect.TypeToken

class MsgInfoTypeToken : TypeToken<MsgInfo>()
