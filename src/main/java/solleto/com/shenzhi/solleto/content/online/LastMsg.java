/*
 * Holds a list of messages and a count. Each MsgListBean stores one entry's latest-message fields
 * as strings, plus an int unread count. MsgListBean is Serializable and Comparable. Its compareTo
 * parses time as a long and orders larger values first, so sorting a msgList puts the newest entry
 * at the front.
 */
package solleto.com.shenzhi.solleto.content.online;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class LastMsg {
        private List<MsgListBean> msgList;
        /**
         * Set on its own; nothing here keeps it equal to msgList's size.
         */
        private int count;

        public List<MsgListBean> getMsgList() {
            return msgList;
        }

        public int getCount() {
            return count;
        }

        public void setMsgList(List<MsgListBean> msgList) {
            this.msgList = msgList;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public static class MsgListBean implements Serializable, Comparable<MsgListBean> {
            private String arg;
            private String headUrl;
            private String companyName;
            private int unreadNum;
            private String msg;
            /**
             * Stored as text but parsed as a long in compareTo, so any entry that gets sorted must
             * hold a decimal integer such as "200".
             */
            private String time;
            private String sendState;
            private String workerName;

            public MsgListBean(String arg, String headUrl, String companyName, int unreadNum, String msg, String time, String sendState, String workerName) {
                this.arg = arg;
                this.headUrl = headUrl;
                this.companyName = companyName;
                this.unreadNum = unreadNum;
                this.msg = msg;
                this.time = time;
                this.sendState = sendState;
                this.workerName = workerName;
            }

            public String getArg() {
                return arg;
            }

            public String getCompanyName() {
                return companyName;
            }

            public String getHeadUrl() {
                return headUrl;
            }

            public String getMsg() {
                return msg;
            }

            public String getSendState() {
                return sendState;
            }

            public String getTime() {
                return time;
            }

            public int getUnreadNum() {
                return unreadNum;
            }

            public String getWorkerName() {
                return workerName;
            }

            public void setArg(String arg) {
                this.arg = arg;
            }

            public void setCompanyName(String companyName) {
                this.companyName = companyName;
            }

            public void setHeadUrl(String headUrl) {
                this.headUrl = headUrl;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public void setSendState(String sendState) {
                this.sendState = sendState;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setUnreadNum(int unreadNum) {
                this.unreadNum = unreadNum;
            }

            public void setWorkerName(String workerName) {
                this.workerName = workerName;
            }

            // Newest message first
            @Override
            public int compareTo(@NonNull LastMsg.MsgListBean o) {
                // A null or non-numeric time on either side throws NumberFormatException and
                // aborts the whole sort. Equal times give 0, so a stable sort such as
                // Collections.sort keeps those entries in their incoming order.
                Long original = Long.valueOf(o.getTime());
                Long now = Long.valueOf(this.time);
                // Comparing the other time against this one puts larger times first: this "100" against "200"
                // gives a positive result, so the "200" entry sorts ahead.
                return Long.compare(original, now);
            }
        }
    }
