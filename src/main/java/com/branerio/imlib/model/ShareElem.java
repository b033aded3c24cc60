/*
 * Holds the payload of a share message: a router URL, integer action and style codes, and a nested
 * Msg with title, content, module and picture URL. PreCustomElem.create builds it from the data
 * field of a share element's JSON, and getters and setters expose every field.
 */
package com.branerio.imlib.model;

public class ShareElem {
    public String router_url;
    public int action_type;
    public int style;
    public Msg msg;

    public ShareElem(String router_url, int action_type, int style, Msg msg) {
        this.router_url = router_url;
        this.action_type = action_type;
        this.style = style;
        this.msg = msg;
    }

    public int getAction_type() {
        return action_type;
    }

    public Msg getMsg() {
        return msg;
    }

    public String getRouter_url() {
        return router_url;
    }

    public int getStyle() {
        return style;
    }

    public void setAction_type(int action_type) {
        this.action_type = action_type;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }

    public void setRouter_url(String router_url) {
        this.router_url = router_url;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public String toString() {
        // Embeds the nested Msg's own format, giving for example ShareElem{router_url='x',
        // action_type=1, style=0, msg=Msg{...}}.
        return "ShareElem{" +
                "router_url='" + router_url + '\'' +
                ", action_type=" + action_type +
                ", style=" + style +
                ", msg=" + msg.toString() +
                '}';
    }

    /**
     * Maps the nested msg object of the share data; with only the implicit constructor, all four
     * fields stay null until set.
     */
    public static class Msg {
        public String title;
        public String content;
        public String module;
        public String pic_url;

        public String getContent() {
            return content;
        }

        public String getModule() {
            return module;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            // An unset field prints as title='null' and an empty one as title='', so missing and
            // empty values can be told apart.
            return "Msg{" +
                    "title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", module='" + module + '\'' +
                    ", pic_url='" + pic_url + '\'' +
                    '}';
        }
    }
}
