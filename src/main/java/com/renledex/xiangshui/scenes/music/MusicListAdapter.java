/*
 * Adapts a list of SleepMusic tracks into list rows, and shows per-row play or download state for
 * one Music album. Each getView call reuses a row through ViewHolder and hides the download
 * button, play icon and waiting label. It then turns on the ones that row needs, using the album's
 * current position, the play way, each track's load state, and the playing and connection state
 * reported by the CentralManager obtained in the constructor. The list is read directly, so the
 * caller refreshes the adapter after changing the list or the track states.
 */
package com.renledex.xiangshui.scenes.music;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.DownloadButton;
import com.renledex.xiangshui.utils.StringUtil;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {
    Activity context;
    List<SleepMusic> musicList;
    Music music;
    /**
     * Reassigned in getView whenever the music's config is an album config; otherwise it keeps the
     * value from an earlier call.
     */
    private Music.MusicFromConfigAlbum albumConfig;
    private final CentralManager centralManager;

    public MusicListAdapter(Activity context, List<SleepMusic> list, Music music) {
        this.musicList = list;
        this.context = context;
        this.music = music;
        // Queried only for the current row, for the playing and connection state.
        this.centralManager = SceneUtils.getCenteralManager(context, 100);
    }

    @Override
    public int getCount() {
        return this.musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, not the track's id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder v = null;
        // A new row is inflated and its views are cached in a ViewHolder tag, so recycled rows
        // skip the findViewById lookups.
        if (convertView == null) {
            v = new ViewHolder();
            convertView = context.getLayoutInflater().inflate(R.layout.item_music_select_list, null);
            v.music_item_tv_title = (TextView) convertView.findViewById(R.id.music_item_tv_title);
            v.btn_download = (DownloadButton) convertView.findViewById(R.id.btn_download);
            v.music_item_play = (ImageView) convertView.findViewById(R.id.music_item_play);
            v.tv_waiting_4_load = (TextView) convertView.findViewById(R.id.tv_waiting_4_load);
            v.tv_music_size= (TextView) convertView.findViewById(R.id.tv_music_size);
            convertView.setTag(v);
        } else v = (ViewHolder) convertView.getTag();
        // A recycled row keeps the visibility from its last use, so all three views are reset here
        // and each branch below turns on only what it needs.
        v.btn_download.setVisibility(View.GONE);
        v.music_item_play.setVisibility(View.GONE);
        v.tv_waiting_4_load.setVisibility(View.GONE);

        SleepMusic sleepMusic =musicList.get(position);
        // Title and size are filled only for Sleepace music or customized local music.
        if (music.isSleepaceMusic||music.musicFrom==Music.MusicFrom.CUSTOMIZED_LOCAL) {
            v.music_item_tv_title.setText(sleepMusic.name);
            v.tv_music_size.setText(StringUtil.formatFileSize(sleepMusic.size));
        }

        if (this.music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            albumConfig = (Music.MusicFromConfigAlbum) this.music.musicFromConfig;
        }
        // The row at curPosition is the current track, which shows its play state or download
        // progress.
        if (albumConfig!=null&&albumConfig.curPosition == position) {
            // If the device plays the music, or the phone already has the file, the play icon
            // shows; otherwise the phone still needs the file, so the download button shows its
            // progress.
            if (music.playWay != Music.PlayWay.PHONE || sleepMusic.isLoaded()) {
                v.btn_download.setVisibility(View.GONE);

                // Read once and used both for the hiding check and for starting or stopping the
                // animation.
                boolean isPlaying = centralManager.musicIsPlaying(null);
                // The icon shows on the current row, except on a Nox2W that is not connected or
                // not playing.
                v.music_item_play.setVisibility(View.VISIBLE);
                if (SceneUtils.hasNox() && SceneUtils.getSleepHelpDeviceType(100) == 12) {
                    if (centralManager.getConnectionState() != CONNECTION_STATE.CONNECTED || !isPlaying) {
                        v.music_item_play.setVisibility(View.GONE);
                    }
                }

                // Both branches set the same animated drawable; only start versus stop differs, so
                // a paused track shows a still icon.
                if (v.music_item_play.getVisibility() == View.VISIBLE) {
                    if (isPlaying) {
                        v.music_item_play.setImageResource(R.drawable.anim_music_white);
                        AnimationDrawable animationDrawable = (AnimationDrawable) v.music_item_play.getDrawable();
                        animationDrawable.start();
                    } else {
                        v.music_item_play.setImageResource(R.drawable.anim_music_white);
                        AnimationDrawable animationDrawable = (AnimationDrawable) v.music_item_play.getDrawable();
                        animationDrawable.stop();
                    }
                }
            } else {
                v.btn_download.setVisibility(View.VISIBLE);
                v.btn_download.setProgress(sleepMusic.loadProgress);
            }
        } else {
            // Other rows show download state only for customized local or other sources; for the
            // remaining sources all three views stay hidden.
            if (music.musicFrom == Music.MusicFrom.CUSTOMIZED_LOCAL || music.musicFrom == Music.MusicFrom.OTHER) {
                // Example for an unloaded track played on the phone: if it is waiting, only the
                // label shows; at progress 40 the button shows 40; at progress -1 the button stays
                // visible without its progress being set.
                if (!sleepMusic.isLoaded() && music.playWay == Music.PlayWay.PHONE) {
                    v.btn_download.setVisibility(View.VISIBLE);
                    if (sleepMusic.isWaiting4Load()) {
                        v.tv_waiting_4_load.setVisibility(View.VISIBLE);
                        v.btn_download.setVisibility(View.GONE);
                    } else if (sleepMusic.loadProgress >=0) {
                        v.btn_download.setProgress(sleepMusic.loadProgress);
                        v.btn_download.setVisibility(View.VISIBLE);
                    }
                } else {
                    v.btn_download.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }
    
    class ViewHolder {
        TextView music_item_tv_title, tv_waiting_4_load, tv_music_size;
        DownloadButton btn_download;
        ImageView music_item_play;
    }
}
