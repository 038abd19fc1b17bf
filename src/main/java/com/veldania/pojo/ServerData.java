/*
 * Read-only Gson target for the chat API answer, with no setters. The code and the nested Data
 * come straight from the JSON, and Data carries hbId, the two chat status values and a message.
 */
package com.veldania.pojo;

/**
 * Answer of the chat API: create / update merchant and chat status.
 */
public class ServerData {
    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String hbId;
        /**
         * EnableChatScreen stores final_chat_status when it is set and falls back to
         * current_chat_status only when it is null.
         */
        private String final_chat_status;
        private String current_chat_status;
        private String msg;

        public String getHbId() {
            return hbId;
        }

        public String getFinal_chat_status() {
            return final_chat_status;
        }

        public String getCurrent_chat_status() {
            return current_chat_status;
        }

        public String getMsg() {
            return msg;
        }
    }
}
