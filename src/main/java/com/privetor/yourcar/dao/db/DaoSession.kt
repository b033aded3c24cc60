package com.privetor.yourcar.dao.db

/** 搜索历史的数据库会话即 SearchDaoSession */
typealias DaoSession = app.search.dao.SearchDaoSession
