/*
 * Holds one friend answer under data. Which of friends or requests is filled depends on the call,
 * and either may be null, since nothing here sets a default.
 */
package com.renledex.xiangshui.mine.bean;

import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.bean.User;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the friend calls: data.friends (list, add, delete, agree, ignore), or
 * data.requests (URL_FRIEND_REQUEST).
 */
public class ResultFriendList extends ResultCommon {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private List<User> friends;
        private List<Request> requests;

        public List<User> getFriends() {
            return friends;
        }

        public List<Request> getRequests() {
            return requests;
        }
    }

    /** A friend request to the user: who asked, and its state (0 waiting, 1 agreed, 2 ignored). */
    public static class Request extends User {
        /**
         * seqid identifies the request when answering it; status arrives with the list and is also
         * written locally after an answer.
         */
        public long seqid;
        public int status;
        public String createTime;
    }
}
