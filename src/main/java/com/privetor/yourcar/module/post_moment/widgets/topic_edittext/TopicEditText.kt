/*
 * Provides an EditText that holds topic tags as single colored runs of text. setObject wraps a
 * tag's text in its prefix, records the object in list and inserts it at the caret. After that, a
 * TextWatcher recolors every recorded tag after each edit, and onSelectionChanged pushes the caret
 * out of a tag's interior. A key listener makes a first backspace select and shade a whole tag,
 * and a second backspace delete it and drop it from list. Tags are found by searching the text for
 * each stored suffix, so only a tag's first occurrence is handled.
 */
package com.privetor.yourcar.module.post_moment.widgets.topic_edittext

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.EditText

class TopicEditText @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : EditText(context, attributeSet) {

    private var foreColor = Color.parseColor("#FF8C00") //前景色-标签文字颜色
    private var backColor = Color.parseColor("#FFDEAD") //背景色-标签背景颜色

    //父类构造期间会回调onSelectionChanged，此时还未初始化，故可为空
    private var list: ArrayList<TopicObject>? = arrayListOf()

    init {
        initView()
    }

    /**
     * Only selStart is tested, and only strictly inside a tag, so a caret at either edge stays
     * put. For example, with "#car#" at index 0, a caret at 2 moves to 5. The nested selection
     * change this causes sees selStart equal to end, so it moves nothing further.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        if (list.isNullOrEmpty()) return
        list!!.forEach {
            val suffix = it.suffix
            val index: Int = text.toString().indexOf(suffix, 0)
            val end: Int = index + suffix.length
            if (index != -1) {
                //光标落在标签内部时移到标签末尾
                if (selStart > index && selStart < end) {
                    setSelection(end)
                }
            }
        }
    }

    fun setObject(obj: TopicObject) {
        var textStr = obj.suffix
        // Null or empty tag text adds nothing.
        if (textStr.isNullOrEmpty()) return
        // obj.suffix is overwritten with the wrapped text, so every later search here matches the
        // full run. For example, prefix "#" and suffix "car" give "#car#".
        textStr = obj.prefix + textStr + obj.prefix
        obj.position = (0..100).random()
        obj.suffix = textStr
        // The object is recorded even when there is no caret and nothing gets inserted below.
        list!!.add(obj)

        val editable = text
        //具体文字的位置
        if (selectionStart >= 0) {
            editable.insert(selectionStart, textStr)
            // This insert reads the caret again after the tag went in, and places the space at
            // that new position.
            editable.insert(selectionStart, " ")
            //插入完成后，重置EditText光标
            setSelection(selectionStart)
        }
    }

    //初始化View 加载EditText监听事件
    private fun initView() {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                refreshUI(editable.toString())
            }

            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })
        setOnKeyListener(object : OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                keyCode.let {
                    if (it == KeyEvent.KEYCODE_DEL) {
                        //如果按下的是删除按键
                        if (event?.action == KeyEvent.ACTION_DOWN) {
                            val selectStart = selectionStart
                            val selectEnd = selectionEnd

                            // Second backspace: if the selection equals a tag's stored suffix
                            // exactly, that tag leaves list. Returning false lets the default
                            // handling delete the selected text. Any other selection is deleted
                            // without touching list.
                            if (selectStart != selectEnd) {
                                //如果有选中的内容，只选中那一段，删除的时候再删除选中的部分
                                val selectStr = text.toString().substring(selectStart, selectEnd)
                                if (list.isNullOrEmpty()) return false
                                list!!.removeAll { selectStr == it.suffix }
                                return false
                            }
                            val editable = text
                            //逐个检查标签
                            list!!.forEach {
                                val suffix = it.suffix
                                val index: Int = text.toString().indexOf(suffix, 0)
                                if (index != -1) {
                                    // First backspace: a caret anywhere from a tag's start to just
                                    // after its end, but not at position 0, selects the whole tag.
                                    // It then shades the tag with backColor and consumes the key,
                                    // so the next backspace takes the path above. For example, in
                                    // "#car# " a caret at 5 selects 0 to 5.
                                    if (selectionStart != 0 && selectionStart >= index && selectionStart <= index + suffix.length) {
                                        setSelection(index, index + suffix.length)
                                        editable.setSpan(
                                            BackgroundColorSpan(backColor),
                                            index,
                                            index + suffix.length,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                        return true
                                    }
                                }
                            }
                        }
                    }
                }
                // Keys other than a backspace press, and backspaces away from every tag, fall
                // through to normal handling.
                return false
            }
        })
    }

    /**
     * 刷新UI，展示
     * 在afterTextChanged的时候设置ForegroundColorSpan
     */
    private fun refreshUI(text: String) {
        // Runs after every edit and colors only the first occurrence of each suffix. The exclusive
        // bounds keep characters typed at a tag's edges from taking the color.
        if (list.isNullOrEmpty()) return
        if ("" == text) return
        val editable = getText()
        list!!.forEach {
            val suffix = it.suffix
            val index: Int = text.indexOf(suffix, 0)
            if (index != -1)
                editable.setSpan(
                    ForegroundColorSpan(foreColor),
                    index,
                    index + suffix.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
        }
    }

}
