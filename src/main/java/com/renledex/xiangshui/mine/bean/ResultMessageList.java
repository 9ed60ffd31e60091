/*
 * Holds one page under data. Nothing here gives data or list a default, so either can be null and
 * callers must check before use.
 */
package com.renledex.xiangshui.mine.bean;

import com.renledex.xiangshui.common.bean.Message;
import com.renledex.xiangshui.common.bean.ResultCommon;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of URL_GET_MESSAGE_LIST: one page of messages, newest first, and the offset of the next
 * page.
 */
public class ResultMessageList extends ResultCommon {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        /**
         * An int field, so it reads 0 until a value is set.
         */
        private int offset;
        private List<Message> list;

        public int getOffset() {
            return offset;
        }

        public List<Message> getList() {
            return list;
        }
    }
}
