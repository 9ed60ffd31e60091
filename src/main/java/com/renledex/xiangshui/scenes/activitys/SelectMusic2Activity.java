/*
 * Lets the user pick an alarm's ring track and volume. init takes the device type and the alarm's
 * Music from the intent. It looks for the track list in the static cache, then in the JSON saved
 * in preferences, and otherwise fetches it with loadList; showList then fills a single-choice list
 * and checks the current track. save writes the checked track and the slider volume into that same
 * Music and returns it. cachesList is static, so it outlives this activity.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The ring of an alarm: the device type's alarm music list (the one the alarm screens loaded, or
 * the copy they saved) and the volume. Save returns the alarm's Music with the chosen track and
 * volume as extra "music".
 */
public class SelectMusic2Activity extends BaseActivity {
    /** alarm music lists by device type, filled by the alarm screens' music list tasks */
    public static Map<Short, List<SleepMusic>> cachesList = new HashMap<Short, List<SleepMusic>>();

    private Music mMusic;
    private List<SleepMusic> mList;
    private ListView mListView;
    private SeekBar mVolume;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_music2);
        ButterKnife.inject(this);
        mHeaderView.setTitle(R.string.select_music);
        setRightSaveFunction();
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                save();
            }
        });
        // If the caller passes no device type, -1 is used, and it keys the cache and the
        // preference like any other type.
        short deviceType = getIntent().getShortExtra(EXTRA_DEVICE_TYPE, (short) -1);
        mMusic = (Music) getIntent().getSerializableExtra("music");
        mList = cachesList.get(deviceType);
        // Falls back to JSON saved under a key built from device type and language; for example,
        // type 3 in English reads music_3_en.
        if (mList == null) {
            mList = JsonParser.parseMusic(Music.MusicType.ALARM,
                    SPUtils.get("music_" + deviceType + "_" + Locale.getDefault().getLanguage(), ""));
        }
        mListView = (ListView) findViewById(R.id.select_music_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mVolume = (SeekBar) findViewById(R.id.select_music_volume);
        // mMusic must not be null, because its volume is read here without a check.
        mVolume.setProgress(mMusic.voloume);
        if (mList == null || mList.isEmpty()) {
            loadList(deviceType);
        } else {
            showList();
        }
    }

    private void showList() {
        List<String> names = new ArrayList<String>();
        for (SleepMusic m : mList) {
            names.add(m.name);
        }
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        // The null test sits in the loop condition, so a Music with no configured track checks no
        // row. In single-choice mode a later match replaces an earlier one.
        for (int i = 0; mMusic.musicFromConfig != null && i < mList.size(); i++) {
            if (mList.get(i).id == mMusic.musicFromConfig.id) {
                mListView.setItemChecked(i, true);
            }
        }
    }

    /** the device type's alarm music from the server when no screen has loaded it yet (an alarm being added) */
    private void loadList(final short deviceType) {
        showLoading();
        new AsyncTask<Void, Void, List<SleepMusic>>() {
            @Override
            protected List<SleepMusic> doInBackground(Void... v) {
                HashMap<String, Object> p = new HashMap<String, Object>();
                p.put("musicVersion", 0);
                p.put("deviceType", deviceType);
                String json = NetUtils.post(WebUrlConfig.URL_MUSIC_LIST, p);
                List<SleepMusic> list = JsonParser.parseMusic(Music.MusicType.ALARM, json);
                // Only a non-empty parse is saved to preferences and the cache, so a failed or
                // empty answer is fetched again next time.
                if (list != null && !list.isEmpty()) {
                    SPUtils.save("music_" + deviceType + "_" + Locale.getDefault().getLanguage(), json);
                    cachesList.put(deviceType, list);
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<SleepMusic> list) {
                hideLoading();
                // A null result becomes an empty list, so showList and save never see null.
                mList = list == null ? new ArrayList<SleepMusic>() : list;
                showList();
            }
        }.execute();
    }

    private void save() {
        // With no row checked and no track configured, the screen closes without a result. With no
        // row checked but a track already configured, only the volume changes.
        int pos = mListView.getCheckedItemPosition();
        if (pos != ListView.INVALID_POSITION) {
            mMusic.musicFromConfig = mMusic.getMusicFromConfig(mList.get(pos).id);
        } else if (mMusic.musicFromConfig == null) {
            finish();
            return;
        }
        mMusic.voloume = (byte) mVolume.getProgress();
        setResult(RESULT_OK, new Intent().putExtra("music", mMusic));
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
