/*
 * Turns server message beans into MessageInfo items for display. MessageBean and PayLoad hold the
 * raw fields of one message. convertToMessageInfoList copies them into MessageInfo in input order
 * and uses the payload key b to choose whether the content stays plain. For other keys, a "tpl"
 * template read from the JSON string c goes to addContentColor, which wraps the text filling each
 * %s slot in a colored font tag.
 */
package com.privetor.yourcar.data.msg;

import app.util2.BlankUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageListResultBean {
    public static String PRIZE_IMPV = "PRIZE_IMPV";
    public static String SYSTEM_MSG_PRO = "SYSTEM_MSG_PRO";
    /**
     * These are mutable statics. Reassigning them changes the matching logic in
     * convertToMessageInfoList.
     */
    public static String DELETE_MESSAGE = "-1";

    public static class MessageBean {

        public String record_id;
        public String title;
        public String content;
        public String time;
        public String update_time;

        public PayLoad payload;
        public int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public PayLoad getPayload() {
            return payload;
        }

        public void setPayload(PayLoad payload) {
            this.payload = payload;
        }

        public String getRecord_id() {
            return record_id;
        }

        public void setRecord_id(String record_id) {
            this.record_id = record_id;
        }


        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }
    }

    public static class PayLoad {

        /**
         * t : process type
         * a : process tag
         * u : process url
         * b : process key
         * c : extra JSON
         * pic_url
         */

        public String t = "";
        public String a;
        public String u = "";
        public String b;
        public String c;
        public String pic_url;
        public String getA() {
            return a;
        }

        public String getB() {
            return b;
        }

        public String getC() {
            return c;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getT() {
            return t;
        }

        public String getU() {
            return u;
        }

        public void setA(String a) {
            this.a = a;
        }

        public void setB(String b) {
            this.b = b;
        }

        public void setC(String c) {
            this.c = c;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setT(String t) {
            this.t = t;
        }

        public void setU(String u) {
            this.u = u;
        }
    }


    /**
     * One MessageInfo is always added per input bean, in the same order. A plain message, with no
     * payload or no key b, keeps its content and status. A null messageList throws.
     */
    public static ArrayList<MessageInfo> convertToMessageInfoList(ArrayList<MessageBean> messageList) {
        ArrayList<MessageInfo> messageInfoArrayList = new ArrayList<>();
        for (int i = 0; i < messageList.size(); i++) {
            MessageInfo messageInfo = new MessageInfo();
            MessageBean messageBean = messageList.get(i);
            try {
                if (messageBean.getPayload() == null) {
                    // The missing payload is replaced on the input bean itself, so the caller's
                    // bean changes; the new PayLoad gives "" for type and URL and null for a, b, c
                    // and pic_url.
                    messageBean.setPayload(new PayLoad());
                }
                messageInfo.setId(messageBean.getRecord_id());
                messageInfo.setTitle(messageBean.getTitle());
                // u feeds both the url and the process URL.
                messageInfo.setUrl(messageBean.getPayload().getU());
                messageInfo.setDateString(messageBean.getTime());
                messageInfo.setProcessType(messageBean.getPayload().getT());
                messageInfo.setProcessTag(messageBean.getPayload().getA());
                messageInfo.setProcessUrl(messageBean.getPayload().getU());
                messageInfo.setProcessKey(messageBean.getPayload().getB());
                String processKey = messageBean.getPayload().getB();
                // For the keys held in SYSTEM_MSG_PRO and PRIZE_IMPV, the picture URL is taken and
                // the content is kept as sent; any other key, null included, goes through the
                // template branch.
                if (SYSTEM_MSG_PRO.equals(processKey) || PRIZE_IMPV.equals(processKey)) {       //重新处理系统图文消息图片
                    messageInfo.setPicUrl(messageBean.getPayload().getPic_url());
                }
                if (SYSTEM_MSG_PRO.equals(processKey) || PRIZE_IMPV.equals(processKey)) {
                    messageInfo.setContent(messageBean.getContent());
                } else {
                    try {
                        // If c is missing or not valid JSON, this throws and the catch below keeps
                        // the raw content.
                        JSONObject jsonObject = new JSONObject(messageBean.getPayload().getC());
                        // A tpl made only of placeholders, such as "%s%s", is empty once they are
                        // removed, so the raw content is used.
                        if (!BlankUtil.isBlank(jsonObject.optString("tpl")) && jsonObject.optString("tpl").replaceAll("%s", "").length() > 0) { //自定义样式
                            String tpl = jsonObject.optString("tpl");
                            String content = addContentColor(messageBean.getContent(), tpl);
                            messageInfo.setContent(content);
                        } else {
                            messageInfo.setContent(messageBean.getContent());
                        }
                    } catch (Exception e) {
                        messageInfo.setContent(messageBean.getContent());
                        e.printStackTrace();
                    }
                }
                // If an earlier step throws out of the outer try, this is skipped, but the
                // MessageInfo is still added with the fields set before the failure.
                messageInfo.setStatus(messageBean.getStatus());
            } catch (Exception e) {
                e.printStackTrace();
            }
            messageInfoArrayList.add(messageInfo);
        }
        return messageInfoArrayList;
    }

    /**
     * Example: tpl "Order %s shipped" with content "Order 123 shipped" splits into "Order " and "
     * shipped"; start is 0, end is indexOf(" shipped", 6) = 9, and the result is "Order " plus
     * "123" in a font tag plus " shipped".
     */
    public static String addContentColor(String content, String tpl) {
        if (tpl == null) {
            return content;
        }
        if (BlankUtil.isBlank(tpl)) {
            return content;
        }
        String repStr = "(%s){2}";
        // Doubled placeholders "%s%s" collapse to one "%s", so two adjacent slots become a single
        // highlighted span.
        String newTpl = tpl.replaceAll(repStr, "%s");
        // Limit -1 keeps trailing empty pieces, so a tpl ending in %s yields an empty last piece.
        // With no %s at all there is one piece, the loop never runs, and the method returns tpl
        // itself rather than content.
        String[] tplArr = newTpl.split("%s", -1);
        int tplArrayLength = tplArr.length;
        if (0 == tplArrayLength) {
            return content;
        }
        StringBuilder result = new StringBuilder(tplArr[0]);
        int start = 0;
        int end = 0;
        for (int i = 1; i < tplArrayLength; i++) {
            String key1 = tplArr[i - 1];
            String key2 = tplArr[i];
            // Searching from the previous end keeps matches in template order. If either literal
            // is not found, the pair is skipped and key2 is not appended, so that part of the
            // template is missing from the result.
            start = content.indexOf(key1, end);
            end = content.indexOf(key2, key1.length() + start);
            // Example: tpl "Code: %s" splits into "Code: " and "", so end becomes content.length()
            // and everything after "Code: " is highlighted.
            if (i == tplArrayLength - 1 && "".equals(key2)) {
                end = content.length();
            }
            if (-1 < start && -1 < end) {
                String needAddString = content.substring(start + key1.length(), end);
                result.append("<font color=\"#2a8cff\">");
                result.append(needAddString);
                result.append("</font>");
                result.append(key2);
            }
        }
        return result.toString();
    }
}
