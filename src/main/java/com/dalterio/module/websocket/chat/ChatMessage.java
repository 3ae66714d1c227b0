package com.dalterio.module.websocket.chat;

import android.content.Context;

import com.dalterio.framework.config.ConfigUtils;
import com.dalterio.framework.sign.SignUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ChatMessage {
    /**
     * The same word "chat" is used as the msgId prefix in ChatManager.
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

    public String currentTime() {
        // Seconds since the epoch as a decimal string, for example "1700000000".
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
     * nests the data fields under "data" beside action, msg_id, tm and sign, so a key added to h
     * is both signed and sent. Fields left null in chatData still go into both maps as null
     * values.
     */
    public String toJson(ChatMessage chatMessage, ChatData chatData, Context context) {
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, Object> m = new HashMap<>();
        HashMap<String, String> h = new HashMap<>();
        String tm = chatMessage.currentTime();
        h.put("where", chatData.getWhere());
        h.put("guild_id", chatData.getGuildId());
        h.put("message", chatData.getMessage());
        h.put("role_level", chatData.getRoleLevel());
        h.put("vip", chatData.getVip());
        h.put("pay", chatData.getPay());
        h.put("chat_timestamp", chatData.getChatTimestamp());
        map.put("action", chatMessage.getAction());
        map.put("msg_id", chatMessage.getMsgId());
        map.put("tm", tm);
        map.putAll(h);
        m.put("action", chatMessage.getAction());
        m.put("msg_id", chatMessage.getMsgId());
        m.put("tm", tm);
        m.put("sign", SignUtils.sign(map, ConfigUtils.getSignKey(context)));
        m.put("data", h);
        JSONObject jsonObject = new JSONObject(m);
        return jsonObject.toString();
    }

    public String getAction() {
        return ACTION;
    }

    /**
     * Each field maps to one key used in toJson: where, message, guild_id, role_level, vip, pay
     * and chat_timestamp.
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
