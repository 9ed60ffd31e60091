/*
 * Shows the sleep-aid music albums held in the shared list on HomeFragment2 as a pull-to-refresh
 * list, loads further pages of 20 albums from the server when the user pulls up, and turns a
 * tapped album into a Music object that it hands to the central manager. init runs findView,
 * initIntent, initUI, initData and initListener in that order, because initData fills the adapter
 * that initUI creates. The "extra_from" extra decides the exit: "NoxSleepAidFragment" returns a
 * result and finishes, and anything else starts SleepActivity2. The chosen album id is stored per
 * user and device type, so tapping the stored album again can reuse the music already set up.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.mine.views.pull2refressview.PullToRefreshListView;
import com.renledex.xiangshui.mine.views.pull2refressview.RefreshableListView;
import com.renledex.xiangshui.scenes.HomeFragment2;
import com.renledex.xiangshui.scenes.bean.MusicAlbumBean;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.UpdateDefaultAlbumTask;
import com.renledex.xiangshui.utils.BitmapDrawableIdTranslateUitls;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.ThreadUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SleepTheme2Activity extends BaseActivity {
    public static final String KEY_EXCLUDE_IDS = "exclude_ablums_ids";
    /**
     * Count of 20-album pages loaded so far. It is static, so every instance shares it, and
     * initData resets it from the shared list each time the screen opens.
     */
    public static int pagerNumber = 1;
    PullToRefreshListView themeList;
    LinearLayout noNetContainer;
    private SleepThemeAdapter adapter;
    private HeaderView headView;
    /**
     * Set by either go2 method before setThemeMusicInfo reads it to build the default-album key.
     */
    private short sleepHelperDeviceType;
    /**
     * Album id of the last tapped row. A tapped album with an empty id leaves the earlier value in
     * place, and that value is then saved and uploaded by setThemeMusicInfo.
     */
    private Integer currentAlbumId;
    private Music music;
    private CentralManager mSleepManager;
    /**
     * Scratch list for the tracks of the album being set up. setThemeMusicInfo clears it,
     * setLocalMusicList refills it, and its contents are then copied into the Music.
     */
    List<SleepMusic> sleepMusicList = new ArrayList<>();

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sleep_theme2);

        // Views must be found first, since initUI and initData use them.
        findView();
        initIntent();
        initUI();
        initData();
        initListener();
    }

    private void initIntent() {
        mFrom = getIntent().getStringExtra("extra_from");
    }

    private void findView() {
        themeList = (PullToRefreshListView) findViewById(R.id.sleep_theme_lv);
        noNetContainer = (LinearLayout) findViewById(R.id.layout_no_network);
        headView = (HeaderView) findViewById(R.id.head_view);
    }

    private void initData() {
        // Scene id 100 is used here and in every device-type lookup below. The page count that
        // follows works out, for example, as 45 / 20 = 2 pages for 45 albums and as max(1, 0) = 1
        // page for 10 albums.
        mSleepManager = SceneUtils.getCenteralManager(mContext, 100);
        // The page count follows the shared list (its full pages of 20 albums), which the home
        // screen may have reloaded since the last visit.
        pagerNumber = HomeFragment2.recordListBeanList == null ? 1 : Math.max(1, HomeFragment2.recordListBeanList.size() / 20);

        // With no shared list the no-network layout replaces the list, and the adapter is given
        // null, so its getCount returns 0.
        if (HomeFragment2.recordListBeanList == null) {
            noNetContainer.setVisibility(View.VISIBLE);
            themeList.setVisibility(View.GONE);
        }
        adapter.setData(HomeFragment2.recordListBeanList);
        adapter.notifyDataSetChanged();
    }

    private void initUI() {
        adapter = new SleepThemeAdapter();
        themeList.setAdapter(adapter);
    }

    private void initListener() {
        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is shifted down by one and clamped at zero, so positions 0
                // and 1 both pick the first album and position 5 picks index 4.
                int index = (position - 1) > 0 ? (position - 1) : 0;
                LogUtil.e(TAG, "===position===：" + index);
                if (HomeFragment2.recordListBeanList != null && HomeFragment2.recordListBeanList.size() > 0) {

                    MusicAlbumBean.DataBean.RecordListBean recordListBean = HomeFragment2.recordListBeanList.get(index);
                    if (recordListBean == null) {
                        LogUtil.e(TAG, "===音乐专辑为null==");
                        return;
                    }
                    // The null check comes first, so a missing extra falls through to the
                    // SleepActivity2 route.
                    if (mFrom != null && mFrom.equals("NoxSleepAidFragment")) {
                        go2NoxSleepAidFragment(recordListBean);
                    } else {
                        go2SleepFragment(recordListBean);
                    }
                }
            }
        });
        themeList.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {
            @Override
            public void onUpdateStart() {
                // When offline, the list shows its no-more message and the page count is not
                // advanced.
                if (!NetUtils.isNetworkConnected(SleepTheme2Activity.this)) {
                    themeList.setNomoreMessage(true);
                    return;
                }

                LogUtil.e(TAG, "===totalCount==:" + HomeFragment2.totalCount);
                // For example, with pagerNumber 2 the limit is 39: a totalCount of 45 or 40
                // advances to page 3 and loads it, while 39 shows no more. pagerNumber is advanced
                // before the task starts, because the task reads it to build endNum.
                if (HomeFragment2.totalCount > (pagerNumber * 20) - 1) {
                    themeList.setNomoreMessage(false);
                    pagerNumber++;
                    new LoadMusicInfoTask().execute();
                } else {
                    themeList.setNomoreMessage(true);
                }
            }
        });
        headView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
    }

    /**
     * Compares the tapped album with the stored default album. If they match and music is already
     * set, it marks the music to play and returns with "is_init_music_list" false. Otherwise it
     * stops playback and rebuilds the music through setThemeMusicInfo, which returns its own
     * result.
     */
    private void go2NoxSleepAidFragment(MusicAlbumBean.DataBean.RecordListBean recordListBean) {
        sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
        String key = "key_default_album_" + sleepHelperDeviceType;
        // Falls back to album id 1 when nothing is stored for this user and device type.
        int defaultAlbumId = SPUtils.getWithUserId(key, 1);
        music = mSleepManager.getCurSleepAidAlbumMusic();
        if (!TextUtils.isEmpty(recordListBean.getAlbumId())) {
            currentAlbumId = Integer.valueOf(recordListBean.getAlbumId());
        }

        // currentAlbumId is checked for null first, because comparing it with an int unboxes it.
        if (currentAlbumId != null && defaultAlbumId == currentAlbumId && music != null) {
            Music curMusic = mSleepManager.getCurSleepAidAlbumMusic();
            // A current music without an album config is rebuilt from the tapped album rather than
            // reused.
            if (curMusic == null || curMusic.musicFromConfig == null) {
                curMusic = new Music();
                setThemeMusicInfo(recordListBean, curMusic);
            } else {
                curMusic.musicOpenFlag = 1;
                GlobalInfo.needPlayMusic = true;
            }

            Intent intentSuc = new Intent();
            intentSuc.putExtra("is_init_music_list", false);
            setResult(RESULT_OK, intentSuc);
            finish();
        } else {
            // Playback is stopped before the new album's music replaces the manager's current one.
            mSleepManager.musicStop(null, false);
            music = new Music();
            setThemeMusicInfo(recordListBean, music);
        }
    }

    /**
     * Same decision as go2NoxSleepAidFragment, but both branches end in SleepActivity2. The early
     * return after a rebuild is needed because setThemeMusicInfo has already started that
     * activity.
     */
    private void go2SleepFragment(MusicAlbumBean.DataBean.RecordListBean recordListBean) {
        sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
        String key = "key_default_album_" + sleepHelperDeviceType;
        int defaultAlbumId = SPUtils.getWithUserId(key, 1);
        music = mSleepManager.getCurSleepAidAlbumMusic();
        if (!TextUtils.isEmpty(recordListBean.getAlbumId())) {
            currentAlbumId = Integer.valueOf(recordListBean.getAlbumId());
        }
        LogUtil.e(TAG, "默认专辑id:" + defaultAlbumId + "===选择的专辑id==:" + currentAlbumId + "当前音乐：" + music);

        if (currentAlbumId != null && defaultAlbumId == currentAlbumId && music != null) {
            Music curMusic = mSleepManager.getCurSleepAidAlbumMusic();
            if (curMusic == null || curMusic.musicFromConfig == null) {
                curMusic = new Music();
                setThemeMusicInfo(recordListBean, curMusic);
                return;
            } else {
                curMusic.musicOpenFlag = 1;
                GlobalInfo.needPlayMusic = true;
            }
            LogUtil.e(TAG, "播放相同专辑music:" + curMusic);
            Intent intent = new Intent(mContext, SleepActivity2.class);
            // CLEAR_TOP reuses an existing SleepActivity2 in the task and removes any activities
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_from", TAG);
            intent.putExtra("is_init_music_list", false);
            startActivity4I(intent);
        } else {
            mSleepManager.musicStop(null, false);
            music = new Music();
            setThemeMusicInfo(recordListBean, music);
        }
    }

    /**
     * Fills the Music from the album row, converts its tracks, and picks the first downloaded
     * track as current. It then stores the music on the manager, saves and uploads the album id,
     * and leaves the screen. Without local tracks it shows a toast and returns early, leaving the
     * manager, the saved id and the screen unchanged.
     */
    private void setThemeMusicInfo(MusicAlbumBean.DataBean.RecordListBean recordListBean, Music music) {
        GlobalInfo.needPlayMusic = true;
        music.isSleepaceMusic = true;
        music.musicOpenFlag = 1;
        // Volume defaults to 6 when none is stored and is narrowed to a byte.
        music.voloume = (byte) SPUtils.get("sp_key_sleephelper_volume", 6).intValue();
        music.albumName = recordListBean.getAlbumName();//专辑名称
        music.albumImgUrl = recordListBean.getPlayPic();//专辑播放大图url
        music.trackImgUrl = recordListBean.getIndexPic();//专辑曲目列表小图片
        music.musicFrom = Music.MusicFrom.CUSTOMIZED_LOCAL;
        music.description = recordListBean.getDescription();//字段描述
        // Play mode 0 selects the phone and any other value selects the device.
        music.playWay = recordListBean.getPlayMode() == 0 ? Music.PlayWay.PHONE : Music.PlayWay.DEVICE;
        music.musicType = Music.MusicType.SLEEP_HELPER;
        Music.MusicFromConfigAlbum musicFromAll = new Music.MusicFromConfigAlbum();

        musicFromAll.list = new ArrayList<>();

        List<MusicAlbumBean.DataBean.RecordListBean.LocalMusicBean> localMusicList = recordListBean.getLocalMusic();
        if (localMusicList == null || localMusicList.size() <= 0) {
            Toast.makeText(mContext, "音乐播放错误", Toast.LENGTH_SHORT).show();
            LogUtil.e(TAG, "==后台配置音乐信息为空===：" + localMusicList);
            return;
        }
        // Cleared so that tracks from an album tapped earlier are not carried into this one.
        sleepMusicList.clear();
        setLocalMusicList(localMusicList);

        if (sleepMusicList.size() == 0) {
            return;
        } else {
            music.sleepMusicList.addAll(sleepMusicList);
        }

        // Takes the first downloaded track. For tracks [not loaded, loaded, loaded], index 1
        // becomes current with curPosition 1.
        boolean isDownLoaded = false;
        if (music.sleepMusicList.size() > 0) {
            for (int i = 0; i < music.sleepMusicList.size(); i++) {
                if (music.sleepMusicList.get(i).isLoaded()) {
                    musicFromAll.setCurMusicId(music.sleepMusicList.get(i).id);
                    musicFromAll.curPosition = (short) i;
                    isDownLoaded = true;
                    LogUtil.e(TAG, "==音乐已下载名称==：" + music.sleepMusicList.get(i).name + "===音乐已下载id==:" + music.sleepMusicList.get(i).id);
                    break;
                } else {
                    LogUtil.e(TAG, "==音乐未下载名称==：" + music.sleepMusicList.get(i).name + "===音乐未下载id==:" + music.sleepMusicList.get(i).id);
                }
            }
        }

        // When no track is downloaded, the first track's id is used and curPosition keeps whatever
        // value the new config object holds.
        if (!isDownLoaded) {
            musicFromAll.setCurMusicId(music.sleepMusicList.get(0).id);
        }

        // The config gets an album id only when the row has one.
        if (!TextUtils.isEmpty(recordListBean.getAlbumId())) {
            musicFromAll.id = Integer.valueOf(recordListBean.getAlbumId());
        }

        music.musicFromConfig = musicFromAll;
        mSleepManager.setCurSleepAidAlbumMusic(music);

        // The key uses the device type set by the calling go2 method, so the default album is kept
        // per device type.
        String key = "key_default_album_" + sleepHelperDeviceType;
        // The id is saved locally, then the same id is sent off by the background update task.
        SPUtils.saveWithUserId(key, currentAlbumId);
        new UpdateDefaultAlbumTask(currentAlbumId).execute();
        LogUtil.e(TAG, "更多专辑音乐music:" + music);
        if ("NoxSleepAidFragment".equals(mFrom)) {
            Intent intentSuc = new Intent();
            intentSuc.putExtra("is_init_music_list", true);
            setResult(RESULT_OK, intentSuc);
            finish();
        } else {
            Intent intent = new Intent(mContext, SleepActivity2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_from", TAG);
            intent.putExtra("is_init_music_list", true);
            startActivity4I(intent);
        }
    }

    /**
     * Maps each server track bean to a SleepMusic and appends it to sleepMusicList. crc32 and
     * isInit are cast to short, which keeps only their low 16 bits.
     */
    private void setLocalMusicList(List<MusicAlbumBean.DataBean.RecordListBean.LocalMusicBean> localMusicList) {
        if (localMusicList != null && localMusicList.size() > 0) {
            for (int i = 0; i < localMusicList.size(); i++) {
                SleepMusic sleepMusic = new SleepMusic();
                sleepMusic.id = localMusicList.get(i).getSeqid();
                sleepMusic.name = localMusicList.get(i).getName();
                sleepMusic.fileUrl = localMusicList.get(i).getFilePath();
                sleepMusic.size = localMusicList.get(i).getSize();
                sleepMusic.crc32 = (short) localMusicList.get(i).getCrc32();
                sleepMusic.isInit = (short) localMusicList.get(i).getIsInit();
                sleepMusic.musicDescribe = localMusicList.get(i).getMusicDescribe();
                sleepMusic.duration = localMusicList.get(i).getDuration();
                sleepMusicList.add(sleepMusic);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Caches a row's views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private TextView tvTitle;
        private ImageView ivBgIcon;
        private TextView tips;
    }

    /**
     * Holds the list by reference. initData and LoadMusicInfoTask pass the shared HomeFragment2
     * list, so albums appended to that list appear after notifyDataSetChanged.
     */
    private class SleepThemeAdapter extends BaseAdapter {
        List<MusicAlbumBean.DataBean.RecordListBean> recordList;

        public void setData(List<MusicAlbumBean.DataBean.RecordListBean> recordList) {
            this.recordList = recordList;
        }

        @Override
        public int getCount() {
            if (recordList != null) {
                return recordList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return recordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new row is inflated; otherwise the recycled row's holder
            // is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SleepTheme2Activity.this, R.layout.view_imageview_icon, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.ivBgIcon = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.tips = (TextView) convertView.findViewById(R.id.tv_tips);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MusicAlbumBean.DataBean.RecordListBean recordListBean = recordList.get(position);
            holder.tvTitle.setText(recordListBean.getAlbumName());

            final String picUrl = recordListBean.getPic();
            final ImageView ivBg = holder.ivBgIcon;
            ivBg.setTag(picUrl);
            // The bitmap is loaded off the UI thread, so the row is sized once it is there (it was
            // read before the task had run), and only if the row still shows that picture.
            ThreadUtils.executeNormalTask(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bm = BitmapDrawableIdTranslateUitls.getBitmap(picUrl);
                    ivBg.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bm == null || !picUrl.equals(ivBg.getTag())) return;
                            int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                            // scale the image to the screen width, keeping its aspect ratio
                            ViewGroup.LayoutParams paramsView = ivBg.getLayoutParams();
                            paramsView.width = width;
                            // For example, on a 1080-pixel-wide screen a 540 x 300 bitmap gives
                            // 300 x (1080 / 540.5) ≈ 599 pixels of height.
                            paramsView.height = (int) (bm.getHeight() * (width / (bm.getWidth() + 0.5)));
                            ivBg.setLayoutParams(paramsView);
                        }
                    });
                }
            });
            // Picasso loads the picture into the image view whether or not it gets sized.
            Picasso.with(SleepTheme2Activity.this).load(picUrl).into(holder.ivBgIcon);

            // The tips text is made INVISIBLE rather than GONE, so it still takes up its space in
            // the row.
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tips.setVisibility(View.INVISIBLE);
            return convertView;
        }
    }

    /**
     * Fetches the next page of albums for scene 100 off the UI thread, falling back to the cached
     * album JSON when the post returns null. onPostExecute appends the parsed albums to the shared
     * list and refreshes the adapter.
     */
    private class LoadMusicInfoTask extends AsyncTask<Void, Void, MusicAlbumBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected MusicAlbumBean doInBackground(Void... params) {
            try {
                String config;
                short sleepHelpDeviceType = SceneUtils.getSleepHelpDeviceType(100);
                HashMap<String, Object> paramsCfg = new HashMap<>();//全部配置
                paramsCfg.put("top", 0);
                paramsCfg.put("deviceType", SceneUtils.getSleepHelpDeviceType(100));
                paramsCfg.put("sceneId", 100);
                // The page starts after the albums shown (the home screen loads 101 at once) and
                // ends at the advanced pagerNumber's last: pagerNumber 2 sends 20..39, 3 ..59.
                paramsCfg.put("startNum", HomeFragment2.recordListBeanList.size());
                paramsCfg.put("endNum", (pagerNumber * 20) - 1);
                //获取用户指定音乐专辑
                String URL = WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_SCENE_MUSIC_ALBUM;
                config = NetUtils.post(URL, paramsCfg, true);
                LogUtil.e(TAG, "config:" + config);
                // A null response falls back to the album JSON cached under "key_scene_music_"
                // plus the device type. If that cache is empty as well, nothing is parsed and null
                // is returned.
                if (config == null) {
                    String konwKey = "key_scene_music_" + sleepHelpDeviceType;
                    config = SPUtils.getWithUserId(konwKey, "");
                    LogUtil.e(TAG, "获取缓存音乐专辑信息：" + config);
                }
                //有配置信息时解析
                if (!TextUtils.isEmpty(config)) {
                    Gson gson = new Gson();
                    MusicAlbumBean musicAlbumBean = gson.fromJson(config, MusicAlbumBean.class);
                    return musicAlbumBean;
                }
            } catch (Exception e) {
                LogUtil.e("TAG", "gson error");
            }
            return null;
        }

        @Override
        protected void onPostExecute(MusicAlbumBean musicAlbumBean) {
            super.onPostExecute(musicAlbumBean);
            // A null result or missing data leaves the list and totalCount as they were.
            if (musicAlbumBean == null || musicAlbumBean.getData() == null) {
                return;
            }
            // The server's record count replaces totalCount, which the next pull-up compares with
            // the page limit.
            HomeFragment2.totalCount = musicAlbumBean.getData().getRecordCount();
            LogUtil.e(TAG, "音乐专辑总数：" + HomeFragment2.totalCount);
            List<MusicAlbumBean.DataBean.RecordListBean> recordListBeen = musicAlbumBean.getData().getRecordList();
            if (recordListBeen != null && recordListBeen.size() > 0) {
                // Appending to the shared list also extends what HomeFragment2 holds. The adapter
                // is handed the same list again before being notified.
                HomeFragment2.recordListBeanList.addAll(recordListBeen);
                adapter.setData(HomeFragment2.recordListBeanList);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
