/*
 * Describes one playable music and writes its source part into a byte buffer for the device. Each
 * enum carries the single byte that its choice is sent as. The MusicFromConfig classes say which
 * track or album of the source is meant, and each subclass writes its own layout.
 * getMusicFromConfig builds the single-track config that matches musicFrom. fillBuffer writes the
 * source byte and then whatever config is set; nothing checks that the config's class matches
 * musicFrom.
 */
package com.renledex.xiangshui.devicemanager;

import com.renledex.xiangshui.common.bean.SleepMusic;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A music to play on a sleep-aid device or the phone: its list (sleep aid, alarm), where it comes
 * from and which track or album of that source is meant (musicFromConfig).
 */
public class Music implements Serializable {
    public enum MusicType {
        SCENE(0), ALARM(1), SLEEP_HELPER(2), SLEEP_LOCAL(3);
        public final byte value;

        MusicType(int v) { value = (byte) v; }
    }

    /** source of the tracks: stored on the device, another source (Bluetooth), own album, album list */
    public enum MusicFrom {
        /**
         * The wire values happen to equal the ordinals 0 to 3, but value is what gets written, so
         * reordering the constants would not change the bytes.
         */
        LOCAL(0), OTHER(1), SLEEPACE_ALBUM(2), CUSTOMIZED_LOCAL(3);
        public final byte value;

        MusicFrom(int v) { value = (byte) v; }
    }

    public enum PlayWay { PHONE, DEVICE }

    public enum GestureAlbumListType { APP_INIT }

    /**
     * The defaults describe a sleep-aid track stored on the device and played by the device.
     */
    public MusicType musicType = MusicType.SLEEP_HELPER;
    public MusicFrom musicFrom = MusicFrom.LOCAL;
    /**
     * May stay null; fillBuffer then writes a zero int in its place.
     */
    public MusicFromConfig musicFromConfig;
    /**
     * toString reads its size, so it must not be set to null.
     */
    public List<SleepMusic> sleepMusicList = new ArrayList<SleepMusic>();
    public PlayWay playWay = PlayWay.DEVICE;
    public GestureAlbumListType getstureAlbumListType;
    /**
     * Written as one byte by SceneConfig.fillBuffer, just before the Music bytes.
     */
    public byte voloume;
    /** 1 = the music plays with the sleep aid */
    public byte musicOpenFlag;
    public int playPostion;
    public byte circle;
    public String albumName;
    public String albumImgUrl;
    public String trackImgUrl;
    public String description;
    public boolean isSleepaceMusic;
    public boolean isLoading;
    /** position in the current track, s */
    public int seek;

    /** the config of a single track of this music's source */
    public MusicFromConfig getMusicFromConfig(int id) {
        // CUSTOMIZED_LOCAL gives a customised single, SLEEPACE_ALBUM a Sleepace single of kind
        // LOCAL, and LOCAL or OTHER a local/other config. The result is returned, not stored in
        // musicFromConfig.
        switch (musicFrom) {
            case CUSTOMIZED_LOCAL:
                return new MusicFromConfigCustomizedAlbumSingle(id);
            case SLEEPACE_ALBUM:
                return new MusicFromConfigSleepaceSingle(MusicFromConfigSleepaceSingle.MusicFromConfigSleepaceSingleType.LOCAL, id);
            default:
                return new MusicFromConfigLocalOther(id);
        }
    }

    /** source, then the track or album: musicFrom | config */
    public ByteBuffer fillBuffer(ByteBuffer buffer) {
        // The source byte comes first; SLEEPACE_ALBUM with a Sleepace single of id 7 gives 02 00
        // 00 00 00 07 in a big-endian buffer, the ByteBuffer default.
        buffer.put(musicFrom.value);
        if (musicFromConfig != null) {
            musicFromConfig.fillBuffer(buffer);
        } else {
            // A missing config is written as int 0, the same four bytes an id-only config with id
            // 0 would write.
            buffer.putInt(0);
        }
        return buffer;
    }

    @Override
    public String toString() {
        return "Music{type=" + musicType + ", from=" + musicFrom + ", config=" + musicFromConfig + ", playWay=" + playWay
                + ", volume=" + voloume + ", open=" + musicOpenFlag + ", album=" + albumName + ", tracks=" + sleepMusicList.size() + '}';
    }

    /** a track or album of a source, by its id */
    public static class MusicFromConfig implements Serializable {
        /**
         * Id of the track or album within its source; the base class writes it as a four-byte int.
         */
        public int id;

        /**
         * Leaves id at 0; MusicFromConfigAlbum declares no constructor and so always starts
         * through this one.
         */
        public MusicFromConfig() {
        }

        public MusicFromConfig(int id) {
            this.id = id;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            return buffer.putInt(id);
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{id=" + id + '}';
        }
    }

    /** a track stored on the device, or of another source */
    public static class MusicFromConfigLocalOther extends MusicFromConfig {
        /**
         * Adds no fields and writes the same four id bytes as the base class; only its Java class
         * tells the source apart.
         */
        public MusicFromConfigLocalOther(int id) {
            super(id);
        }
    }

    /** a track of the user's own album */
    public static class MusicFromConfigCustomizedAlbumSingle extends MusicFromConfig {
        public MusicFromConfigCustomizedAlbumSingle(int id) {
            super(id);
        }
    }

    /** a track of the album list */
    public static class MusicFromConfigSleepaceSingle extends MusicFromConfig {
        /**
         * LOCAL is the only constant, so the kind byte is 0 whether type is LOCAL or null.
         */
        public enum MusicFromConfigSleepaceSingleType {
            LOCAL(0);
            public final byte value;

            MusicFromConfigSleepaceSingleType(int v) { value = (byte) v; }
        }

        public MusicFromConfigSleepaceSingleType type;

        public MusicFromConfigSleepaceSingle(MusicFromConfigSleepaceSingleType type, int id) {
            super(id);
            this.type = type;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Five bytes: the kind byte, which is 0 when type is null, then the id as an int.
            return buffer.put(type == null ? 0 : type.value).putInt(id);
        }
    }

    /** an album (id) with its tracks, the current track and the play mode */
    public static class MusicFromConfigAlbum extends MusicFromConfig {
        public enum MusicFromConfigAlbumPlayMode {
            SEQUENCE(0), SINGLE(1);
            public final byte value;

            MusicFromConfigAlbumPlayMode(int v) { value = (byte) v; }
        }

        public MusicFromConfigAlbumPlayMode playMode = MusicFromConfigAlbumPlayMode.SEQUENCE;
        public int curMusicId;
        /**
         * Written as a two-byte short, so values above 32767 wrap when assigned from an int.
         */
        public short curPosition;
        /**
         * Neither track list is written by fillBuffer; both live only on the object.
         */
        public List<MusicFromConfigSleepaceSingle> list = new ArrayList<MusicFromConfigSleepaceSingle>();
        public List<MusicFromConfigCustomizedAlbumSingle> customizedAlbumSingleTypeList = new ArrayList<MusicFromConfigCustomizedAlbumSingle>();

        public void setCurMusicId(int id) {
            curMusicId = id;
        }

        /** album id | play mode | current track id | current position */
        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Eleven bytes: album id (4), mode (1, or 0 when null), current track id (4) and
            // position (2). Id 5, SINGLE, track 9 and position 30 give 00 00 00 05 01 00 00 00 09
            // 00 1E in a big-endian buffer.
            return buffer.putInt(id).put(playMode == null ? 0 : playMode.value).putInt(curMusicId).putShort(curPosition);
        }

        @Override
        public String toString() {
            return "MusicFromConfigAlbum{id=" + id + ", playMode=" + playMode + ", curMusicId=" + curMusicId + ", curPosition=" + curPosition + '}';
        }
    }
}
