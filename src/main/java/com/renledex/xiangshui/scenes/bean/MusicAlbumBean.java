/*
 * Maps the answer of the scene sleep-aid album list onto nested classes. The answer holds data;
 * data holds the album count and this page's albums; each album holds its images, text, play mode,
 * selection mark and local tracks. Only getters exist, so the JSON parser fills the fields, and an
 * absent key leaves an object field null and a number 0.
 */
package com.renledex.xiangshui.scenes.bean;

import java.util.List;

/**
 * 场景助眠专辑列表的应答 (albumsPtoB, 由 Gson 解析): 专辑总数和本页专辑, 每个专辑带它的本地曲目。
 */
public class MusicAlbumBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int recordCount;
        private List<RecordListBean> recordList;

        public int getRecordCount() {
            return recordCount;
        }

        public List<RecordListBean> getRecordList() {
            return recordList;
        }

        public static class RecordListBean {
            private String albumId;
            private String albumName;
            private String playPic;
            private String pic;
            private String indexPic;
            private String description;
            /** 0 手机播放, 其他设备播放 */
            private int playMode;
            /** 1 表示用户当前选用的专辑 */
            private int selectedAlbumStatus;
            /**
             * If the answer has no localMusic key, this is null rather than an empty list.
             */
            private List<LocalMusicBean> localMusic;

            public String getAlbumId() {
                return albumId;
            }

            public String getAlbumName() {
                return albumName;
            }

            public String getPlayPic() {
                return playPic;
            }

            public String getPic() {
                return pic;
            }

            public String getIndexPic() {
                return indexPic;
            }

            public String getDescription() {
                return description;
            }

            public int getPlayMode() {
                return playMode;
            }

            public int getSelectedAlbumStatus() {
                return selectedAlbumStatus;
            }

            public List<LocalMusicBean> getLocalMusic() {
                return localMusic;
            }

            public static class LocalMusicBean {
                private int seqid;
                private String name;
                private String filePath;
                private int size;
                /**
                 * crc32 is a long because a CRC-32 is an unsigned 32-bit value, and values above
                 * 2147483647 would not fit in an int.
                 */
                private long crc32;
                private int isInit;
                private String musicDescribe;
                /**
                 * duration and size are kept as received; no unit is applied here.
                 */
                private int duration;

                public int getSeqid() {
                    return seqid;
                }

                public String getName() {
                    return name;
                }

                public String getFilePath() {
                    return filePath;
                }

                public int getSize() {
                    return size;
                }

                public long getCrc32() {
                    return crc32;
                }

                public int getIsInit() {
                    return isInit;
                }

                public String getMusicDescribe() {
                    return musicDescribe;
                }

                public int getDuration() {
                    return duration;
                }
            }
        }
    }
}
