/*
 * Maps each screen to a route path string that starts with a slash. The public fields are plain
 * vals copied once at init from the private constants. As const vals those are inlined, so their
 * place below the fields leaves no field null.
 */
package com.example.config.config

object RoutePaths {

    val accountPath = ACCOUNT

    val buyPopWindowPath = BUY_POP_WINDOW

    // 消息页
    val messagePath = MESSAGE

    val coinPath = COIN

    val matchPath = MATCH

    val indexTabPath = INDEX_TAB

    val partyPath = PARTY

    val partyDetailPath = PARTY_DETAIL

    val messageChatListPath = MESSAGE_CHAT_LIST

    val messageLikeMeListPath = MESSAGE_LIKE_ME_LIST

    val goodRelationPath = GOOD_RELATION

    // 消息页
    private const val MESSAGE = "/message"

    private const val COIN = "/coin"

    // 购买弹窗
    private const val BUY_POP_WINDOW = "/buyPopWindow"

    // 匹配页
    private const val MATCH = "/match"

    // 消息页-互动列表页
    private const val MESSAGE_CHAT_LIST = "/messageChatList"

    // 消息页-喜欢我列表页
    private const val MESSAGE_LIKE_ME_LIST = "/messageLikeMeList"

    // 我的页
    private const val ACCOUNT = "/account"

    private const val INDEX_TAB = "/indexTab"

    private const val PARTY = "/party"

    private const val PARTY_DETAIL = "/partyDetail"

    private const val GOOD_RELATION = "/goodRelation"

}
