/*
 * Holds a text and the separator meant for splitting it, with the separator starting as "#". No
 * splitting happens here; consumers read both values through the getters.
 */
package app.text;

/**
 * 分隔文本封装 <br/>
 */
public class DelimitedText {
    // 分隔符
    public String separator = "#";

    // 需要分隔解析的文本
    public String text;

    public String getSeparator() {
        return separator;
    }

    public String getText() {
        return text;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public void setText(String text) {
        this.text = text;
    }

}
