/*
 * Models an outgoing chat message: a message id, the fixed action "chat" and a ChatData payload of
 * string fields. toJson turns it into a signed JSON string. It takes the current second as tm and
 * fetches the sign key from ConfigUtils for the given context.
 */
package com.dalterio.module.websocket.chat;

import android.content.Context;

import com.dalterio.framework.config.ConfigUtils;
import com.dalterio.framework.sign.SignUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ChatMessage {
    /**
     * ACTION supplies the action value in both the signed map and the output.
     */
    public static final String ACTION = "chat";
    private String msgId;
    private String timestamp;
    private ChatData data;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Seconds since the epoch as a decimal string; for example, 1700000000123 ms gives
     * "1700000000".
     */
    public String currentTime() {
        return System.currentTimeMillis() / 1000 + "";
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public ChatData getData() {
        return data;
    }

    public void setData(ChatData data) {
        this.data = data;
    }

    /**
     * The sign covers a flat map of action, msg_id, tm and all data fields together. The output
     * nests the data fields under "data" beside action, msg_id, tm and sign, so a key added to
     * dataFields is both signed and sent. Fields left null in chatData still go into both maps as
     * null values.
     */
    public String toJson(ChatMessage chatMessage, ChatData chatData, Context context) {
        HashMap<String, String> signedFields = new HashMap<>();
        HashMap<String, Object> message = new HashMap<>();
        HashMap<String, String> dataFields = new HashMap<>();
        // tm is read once and reused in both maps, so the signed value matches the sent one even
        // if the second rolls over in between.
        String tm = chatMessage.currentTime();
        dataFields.put("where", chatData.getWhere());
        dataFields.put("guild_id", chatData.getGuildId());
        dataFields.put("message", chatData.getMessage());
        dataFields.put("role_level", chatData.getRoleLevel());
        dataFields.put("vip", chatData.getVip());
        dataFields.put("pay", chatData.getPay());
        dataFields.put("chat_timestamp", chatData.getChatTimestamp());
        signedFields.put("action", chatMessage.getAction());
        signedFields.put("msg_id", chatMessage.getMsgId());
        signedFields.put("tm", tm);
        // putAll runs after the three header keys, so a data key with the same name would replace
        // one of them. None of the seven data keys clash with action, msg_id or tm.
        signedFields.putAll(dataFields);
        message.put("action", chatMessage.getAction());
        message.put("msg_id", chatMessage.getMsgId());
        message.put("tm", tm);
        // The sign is computed from signedFields, which never contains sign itself.
        message.put("sign", SignUtils.sign(signedFields, ConfigUtils.getSignKey(context)));
        message.put("data", dataFields);
        // org.json turns the nested dataFields map into a JSON object under "data".
        return new JSONObject(message).toString();
    }

    public String getAction() {
        return ACTION;
    }

    /**
     * Every field is a string taken unchanged from the caller's map, with no conversion or
     * validation here.
     */
    public static class ChatData {
        private String where;
        private String message;
        private String guildId;
        private String roleLevel;
        private String vip;
        private String pay;
        private String chatTimestamp;

        public String getWhere() {
            return where;
        }

        public void setWhere(String where) {
            this.where = where;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getGuildId() {
            return guildId;
        }

        public void setGuildId(String guildId) {
            this.guildId = guildId;
        }

        public String getRoleLevel() {
            return roleLevel;
        }

        public void setRoleLevel(String roleLevel) {
            this.roleLevel = roleLevel;
        }

        public String getVip() {
            return vip;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }

        public String getPay() {
            return pay;
        }

        public void setPay(String pay) {
            this.pay = pay;
        }

        public String getChatTimestamp() {
            return chatTimestamp;
        }

        public void setChatTimestamp(String chatTimestamp) {
            this.chatTimestamp = chatTimestamp;
        }
    }

}
