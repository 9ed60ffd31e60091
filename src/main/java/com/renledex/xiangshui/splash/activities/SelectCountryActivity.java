/*
 * Lets the user pick a country, either the one found from the device location or a row from a list
 * built from paired code and name string arrays, and then loads the brands for that country. The
 * location path goes like this: initLocation takes a last known fix, or registers
 * mLocationListener with a timeout. LoadLocationTask then sends the coordinates to the Google
 * reverse-geocoding JSON endpoint, and setLocationCountryData and notifyCountryView show the
 * result. Confirming, by the button or the back key, runs saveCountryConfig, showConfirmDialog and
 * then GetBrandTask. GetBrandTask fills the static brandList and opens brand selection, or it runs
 * GetDeviceListTask, which opens GuideActivity. selectPos, currentCountryCode and
 * selectDefautCountryCode are shared by these steps and decide which country code is sent.
 */
package com.renledex.xiangshui.splash.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.GoogleLocationBean;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.devices.views.ListViewInScrollview;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.splash.bean.SelectBrandBean;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户选择所属国家之后，获取该国家对应的品牌，再根据品牌区分品牌下对应的设备
 *
 * */
public class SelectCountryActivity extends BaseActivity {
    private ImageView mIvHeadSelect ;
    private TextView mTvCountry;
    private ListViewInScrollview mListView;
    private Button mBtnConfirm;
    /**
     * Each entry is a map with a single key, from a country code to its display name, and it sits
     * at the same index as that code in countryCodeKey and that name in countryNameValue.
     */
    List<Map<String,Object>> countryData =new ArrayList<>();
    private CountryAdapter countryAdapter;
    /**
     * A value of -1 means the located country is in use; any other value is the index of the list
     * row the user tapped.
     */
    private int selectPos=-1;//默认位置选择不选
    private String[] countryCodeKey,countryNameValue;
    private Location location;
    private LocationManager locationManager;
    /**
     * selectDefautCountryCode holds the last country short name returned by geocoding, and
     * localCountryName holds its display name from the arrays.
     */
    private String localCountryName,selectDefautCountryCode,language,country;
    /**
     * This is the code that saveCountryConfig requires. It is set from geocoding only while
     * selectPos is -1, and otherwise from the row the user tapped.
     */
    private String currentCountryCode;
    public static final String MY_API_KEY = "YOUR_GOOGLE_API_KEY";
    public static final String LOCATION_KEY="https://maps.google.cn/maps/api/geocode/json";
    /**
     * 0x3ea is 1002 in decimal; onActivityResult matches this request code to start locating again
     * after the user returns from the location settings.
     */
    public static final int ACTION_LOCATION_CODE=0x3ea;//gps定位返回设置
    public static final String KEY_EXREA_COUNTRY="key_extra_country";
    private HashMap<String,Object> map;
    String countryNameValueLocal ="";
    private String url;

    private RelativeLayout relayoutDefaultCountry;
    /**
     * Stays true while the screen waits for its first fix. The listener clears it so that only one
     * fix is handled, the timeout shows failure only while it is still true, and the dialog's left
     * button clears it.
     */
    private boolean isFirstLocation=true;
    /**
     * Posted with a 6000 ms delay on the application-wide handler when no last known fix exists;
     * the first fix and onDestroy remove it.
     */
    private Runnable runnableTask=new Runnable() { //定位超时
        @Override
        public void run() {
            if(isFirstLocation){
                setLocationFailText();
            }
        }
    };
    /**
     * This list is static, so its contents outlive the activity. GetBrandTask replaces them, and
     * GetDeviceListTask reads the first element.
     */
    public static List<SelectBrandBean.DataBean> brandList = new ArrayList<>();
    /**
     * The first fix raises count to 1, so later fixes take the listener's else branch and geocode
     * directly.
     */
    private int count = 0;//监听回调后只重新定位一次

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_country);
        // findView must run first because initLocation writes to mTvCountry and initUI sets the
        // adapter on mListView. initData must run before initUI because the adapter wraps
        // countryData and reads countryCodeKey.
        findView();
        initData();
        initLocation();
        initUI();
        initEvent();
    }

    private void initEvent(){
        mBtnConfirm.setOnClickListener(this);
        relayoutDefaultCountry.setOnClickListener(this);
    }

    private void initData() {
        // This is the region code of the device locale, for example "CN"; it is sent as the
        // language parameter of the geocode URL.
        country = getResources().getConfiguration().locale.getCountry();
        language = LanguageUtil.getLanguageFromAssign(SleepaceApplication.getInstance());
        // Only the language "zh-cn" picks the Chinese arrays; any other value picks the English
        // ones. countryNameValue is indexed by the positions of countryCodeKey, so it must be at
        // least as long.
        if(language.equals("zh-cn")){
            countryCodeKey=getResources().getStringArray(R.array.country_code_cn_key);
            countryNameValue=getResources().getStringArray(R.array.country_name_value_cn);
        }else{
            countryCodeKey=getResources().getStringArray(R.array.country_code_en_key);
            countryNameValue=getResources().getStringArray(R.array.country_name_value_en_us);
        }
        // Clearing first means a second call rebuilds the rows instead of adding duplicates.
        countryData.clear();
        for(int i=0;i<countryCodeKey.length;i++){
            // A new map is made for each row; afterwards the field map points only at the last
            // row.
            map = new HashMap<>();
            map.put(countryCodeKey[i],countryNameValue[i]);
            countryData.add(map);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 弹出定位服务未开启的窗口
     * */
    private void showLocationFailDialog(){
        DialogBean dialogBean=new DialogBean();
        dialogBean.setTitle(getString(R.string.position_turnon_title));
        dialogBean.setContent(getString(R.string.position_open));
        dialogBean.setBtnLeftName(getString(R.string.no));
        dialogBean.setBtnRightName(getString(R.string.open));
        DialogUtil.showUnifiedDialog(mContext, dialogBean, new UnifiedButtonListender() {
            @Override
            public void leftButton(CommonDialog alertDialog) {
                alertDialog.dismiss();
                isFirstLocation=false;
            }
            @Override
            public void rightButton(CommonDialog alertDialog) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity4Result(intent, ACTION_LOCATION_CODE);
            }
        },true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(TAG,"设置完定位服务，重新定位:"+resultCode+"===requestCode==:"+requestCode);
        // Any resultCode counts; returning with this request code alone resets isFirstLocation and
        // locates again.
        if (requestCode == ACTION_LOCATION_CODE) {
            isFirstLocation = true;
            initLocation();
        }
    }

    private void initUI() {
        countryAdapter = new CountryAdapter(countryData);
        mListView.setAdapter(countryAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
    }

    private void initLocation(){
        // The "locating" text is shown first; each failure path below replaces it through
        // setLocationFailText.
        mTvCountry.setText(getString(R.string.position_ing));
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without the fine location permission no location is requested and the failure text is
        // shown; this method does not ask for the permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //如果没有开启位置服务
            if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                setLocationFailText();
                showLocationFailDialog();
            }else{
                try{
                    // The GPS last known fix is preferred, with the network provider as the
                    // fallback.
                    location=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if(location==null){
                        location =locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    if(location!=null){
                        // For example, latitude 31.2, longitude 121.5 and country "CN" give
                        // LOCATION_KEY + "?latlng=31.2,121.5&language=CN&key=" + MY_API_KEY.
                        url = LOCATION_KEY+"?latlng="+location.getLatitude()+","+location.getLongitude()+"&language="+country+"&key="+MY_API_KEY;
                        LogUtil.e(TAG,"===location不为空==："+url);
                        new LoadLocationTask().execute();
                    }else{
                        LogUtil.e(TAG,"==location为空，重新注册监听==");
                        // Both providers are asked for updates at least every 5000 ms with no
                        // minimum distance, and the 6000 ms timeout is armed next.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, mLocationListener);
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, mLocationListener);
                        SleepaceApplication.getInstance().mHandler.postDelayed(runnableTask,6000);
                    }
                }catch (Exception ignored){
                    LogUtil.logTemp(TAG+"定位监听异常");
                    setLocationFailText();
                }
            }
        } else {
            setLocationFailText();
        }
    }

    //从定位结果中解析国家码
    private void setLocationCountryData(GoogleLocationBean googleLocationBean){
        // A null bean, or a status other than "OK", shows failure. An "OK" response with no
        // results or no country component leaves the text unchanged.
        if(googleLocationBean!=null&&googleLocationBean.getStatus().equals("OK")){
            List<GoogleLocationBean.ResultsBean> list = googleLocationBean.getResults();
            if(list!=null&&list.size()>0){
                // Only the first result is scanned, and a component counts as the country only
                // when its first type is "country"; its short_name is the two-letter code, such as
                // "CN".
                List<GoogleLocationBean.ResultsBean.AddressComponentsBean> addressComponentsBean =list.get(0).getAddress_components();
                if(addressComponentsBean!=null&&addressComponentsBean.size()>0){
                    for (int i=0;i<addressComponentsBean.size();i++){
                        List<String> types = addressComponentsBean.get(i).getTypes();
                        if(types != null&&types.size()>0){
                            if(types.get(0).equals("country")){
                                String countryName = addressComponentsBean.get(i).getShort_name();
                                // Once the user has tapped a row, currentCountryCode keeps that
                                // row's code and only the default code is updated.
                                if(selectPos==-1){
                                    currentCountryCode = countryName;
                                }
                                selectDefautCountryCode = countryName;
                                LogUtil.e(TAG,"===国家编码==："+countryName);
                                //传入国家码通知View
                                notifyCountryView(countryName);
                            }
                        }
                    }
                }
            }
        }else{
            setLocationFailText();
        }
    }

    private void notifyCountryView(String countryCode) {
        if(TextUtils.isEmpty(countryCode)){
            return;
        }
        // This is a linear search over the codes. With no match, the text and header tick stay as
        // they were; the tick is shown only while no row is selected.
        for (int i=0;i<countryCodeKey.length;i++){
            String countryTemp=countryCodeKey[i];
            if(countryTemp.equals(countryCode)){
                LogUtil.e(TAG,"当前本地查到的国家码："+countryTemp);
                localCountryName = countryNameValue[i];
                mTvCountry.setText(localCountryName);
                if(selectPos==-1){
                    mIvHeadSelect.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setLocationFailText(){
        if(mIvHeadSelect!=null){
            mIvHeadSelect.setVisibility(View.GONE);
        }
        if(mTvCountry!=null){
            mTvCountry.setText(getString(R.string.position_fail));
        }
    }

    private void findView(){
        mTvCountry= (TextView) findViewById(R.id.tv_current_country);
        mListView= (ListViewInScrollview) findViewById(R.id.list_view_country);
        mBtnConfirm= (Button) findViewById(R.id.btn_confirm);
        mIvHeadSelect= (ImageView) findViewById(R.id.iv_head_select);
        relayoutDefaultCountry= (RelativeLayout) findViewById(R.id.rl_default_country);
        mListView.setDivider(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener and the timeout are removed because the handler is application-wide and
        // would otherwise call back into a destroyed activity.
        if(locationManager!=null){
            locationManager.removeUpdates(mLocationListener);
        }
        if(SleepaceApplication.getInstance().mHandler!=null){
            if(runnableTask!=null){
                SleepaceApplication.getInstance().mHandler.removeCallbacks(runnableTask);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v==mBtnConfirm){
            saveCountryConfig();
        }else if(v==relayoutDefaultCountry){
            // Tapping the default row goes back to the located country only if some code is known.
            // It clears the list tick and shows the header tick. currentCountryCode may still hold
            // an earlier tapped row's code, but GetBrandTask sends selectDefautCountryCode while
            // selectPos is -1.
            if(!TextUtils.isEmpty(currentCountryCode)){
                selectPos=-1;
                countryAdapter.notifyDataSetChanged();
                mIvHeadSelect.setVisibility(View.VISIBLE);
            }
        }
    }

    private void saveCountryConfig() {
        // A chosen code and a network connection are both required before the confirm dialog
        // opens; otherwise only a tip is shown.
        if(TextUtils.isEmpty(currentCountryCode)){
            DialogUtil.showTips(mContext,getString(R.string.choose_country),3*1000);
            return;
        }
        if(!NetUtils.NetWorkConnect(this)) {
            DialogUtil.showTips(this,R.string.net_failed_try_layter);
            return;
        }
        showConfirmDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does not leave the screen. It runs the same confirm flow and consumes the
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            saveCountryConfig() ;
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private void showConfirmDialog() {
        // The name in the dialog comes from the located country or from the tapped row; for
        // example, selectPos 3 reads countryData.get(3).get(countryCodeKey[3]). An empty name
        // shows no dialog.
        if(selectPos==-1){
            countryNameValueLocal = localCountryName;
        }else{
            countryNameValueLocal = countryData.get(selectPos).get(countryCodeKey[selectPos]).toString();
        }
        if(TextUtils.isEmpty(countryNameValueLocal)){
            return;
        }
        DialogUtil.showSaveAndNetDialog(this, getString(R.string.choose_confirm,countryNameValueLocal), getString(R.string.cancel), getString(R.string.confirm), new DialogUtil.AlertDialogListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void leftButton(CommonDialog alertDialog) {
                super.leftButton(alertDialog);
            }

            @Override
            public void rightButton(CommonDialog alertDialog) {
                super.rightButton(alertDialog);
                // The network is checked again because it may have dropped while the dialog was
                // open.
                if(!NetUtils.NetWorkConnect(SelectCountryActivity.this)) {
                    DialogUtil.showTips(SelectCountryActivity.this,R.string.net_failed_try_layter);
                }else {
                    new GetBrandTask().execute();
                }
            }
        });
    }

    private void updateDeviceList(){
        new GetDeviceListTask().execute();
    }
    private class GetDeviceListTask extends AsyncTask<Void,Void,Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the activity is gone, only the loading view is skipped; doInBackground still
            // runs.
            if(!ActivityUtil.isActivityAlive(mContext)){
                return;
            }
            showLoading(R.string.waiting);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // An empty brand list returns false, which leads to the tip followed by
                // GuideActivity.
                if(brandList.size()==0){
                    return false;
                }
                HashMap<String,Object> params = new HashMap<>();
                // A fixed channelId is sent, together with the id of the first brand in brandList.
                params.put("channelId","10800");
                params.put("brandId",brandList.get(0).getId());
                String result = NetUtils.post(WebUrlConfig.GET_CATEGORY_DEVICELIST,params);
                LogUtil.eThrowable(TAG,"===result==:"+result);
                // A null response still returns true; only a non-null response is passed to
                // JsonParser.parseSelectDevicesInfos.
                if(result!=null){
                    JsonParser.parseSelectDevicesInfos(result);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log(TAG + " GetBrandTask err:" + e.getMessage());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            hideLoading();
            // GuideActivity is opened after both outcomes; a failure also shows the network tip
            // first.
            if(aBoolean){
                startActivity(GuideActivity.class);
            }else{
                DialogUtil.showTips(SelectCountryActivity.this,R.string.net_failed_try_layter);
                startActivity(GuideActivity.class);
            }
        }
    }

    private class GetBrandTask extends AsyncTask<Void, Void, SelectBrandBean> {

        @Override
        protected void onPreExecute() {
            if(!ActivityUtil.isActivityAlive(mContext)){
                return;
            }
            showLoading(R.string.waiting);
        }

        @Override
        protected SelectBrandBean doInBackground(Void... voids) {
            try {
                HashMap<String, Object> params = new HashMap<>();
                // With no row tapped (selectPos -1), the geocoded code is sent; otherwise the
                // tapped code is sent. Example: tapping row 3 and then the default row sends
                // selectDefautCountryCode, not row 3's code.
                if (TextUtils.isEmpty(currentCountryCode)){
                    return  null;
                }else if(selectPos == -1){
                    if(TextUtils.isEmpty(selectDefautCountryCode)){
                        return null;
                    }else {
                        params.put("country", selectDefautCountryCode);
                    }
                }else{
                    params.put("country", currentCountryCode);
                }
                String result = NetUtils.post(WebUrlConfig.URL_GET_BRAND, params,false);
                LogUtil.e(TAG, "===加载品牌信息==:" + result);
                // Malformed JSON makes Gson throw, which the catch below turns into a null return.
                return new Gson().fromJson(result,SelectBrandBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log(TAG + " GetBrandTask err:" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(SelectBrandBean selectBrandBean) {
            super.onPostExecute(selectBrandBean);
            hideLoading();
            if(selectBrandBean == null) {
                DialogUtil.showTips(SelectCountryActivity.this,R.string.net_failed_try_layter);
                return;
            }
            // Only status 0 counts as success; brandList is then replaced by the returned data.
            if(selectBrandBean.getStatus() == 0){
                List<SelectBrandBean.DataBean> data = selectBrandBean.getData();
                if (data != null) {
                    brandList.clear();
                    brandList.addAll(data);
                    // More than one brand opens BrandSelectActivity. One brand, or none, goes
                    // straight to the device list, where an empty list ends in the tip and
                    // GuideActivity.
                    if(data.size() > 1) {
                        //选择公司品牌
                        Intent intent = new Intent(SelectCountryActivity.this,BrandSelectActivity.class);
                        startActivity(intent);
                    }else {
                        updateDeviceList();
                    }
                }else {
                    DialogUtil.showTips(SelectCountryActivity.this,R.string.net_failed_try_layter);
                }
            }else {
                DialogUtil.showTips(SelectCountryActivity.this, R.string.net_failed_try_layter);
            }
        }
    }

    /**
     * 通过LocationManager定位监听
     */
    public final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
           if(location!=null){
               if (isFirstLocation) {//只去首次获取的经纬度已获取国家，避免不停获取定位服务数据
                   isFirstLocation = false;
                    // On the first fix only (count still 0), this cancels the timeout and runs
                    // initLocation again, which now finds the fix as last known location.
                    if (count==0) {
                        if (runnableTask != null) {
                            SleepaceApplication.getInstance().mHandler.removeCallbacks(runnableTask);
                        }
                        count++;
                        initLocation();
                        LogUtil.e(TAG, "===重新获取定位地址==:" + url);
                    }else {
                       // This branch runs only when count is already 1 and isFirstLocation was set
                       // back to true by onActivityResult; the URL is built from this fix and
                       // geocoded directly.
                       url = LOCATION_KEY + "?latlng=" + location.getLatitude() + "," + location.getLongitude() + "&language=" + country + "&key=" + MY_API_KEY;
                        new LoadLocationTask().execute();
                    }
                }
           }
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtil.eThrowable(TAG,"==onProviderDisabled==");
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtil.eThrowable(TAG,"==onProviderEnabled==");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.eThrowable(TAG,"==onStatusChanged==");
        }
    };

    /**
     * Draws the rows of countryData, reading each name by the code at the same index and showing a
     * tick only on the row at selectPos.
     */
    private class CountryAdapter extends BaseAdapter {
        List<Map<String,Object>> datas;

        public CountryAdapter(List<Map<String,Object>> datas){
            this.datas=datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // Row views are recycled through the ViewHolder kept in the view's tag.
            if (convertView == null) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.list_country_item, null);
                mHolder=new ViewHolder();
                mHolder.ivSelectCounty= (ImageView) convertView.findViewById(R.id.iv_select);
                mHolder.tvSelectCountry= (TextView) convertView.findViewById(R.id.tv_item_county);
                convertView.setTag(mHolder);
            }else{
                mHolder= (ViewHolder) convertView.getTag();
            }
            String key=countryCodeKey[position];
            // The lookup depends on countryData and countryCodeKey being aligned index by index.
            Object obj = datas.get(position).get(key);
            String value=obj.toString();
            if(!TextUtils.isEmpty(value)){
                mHolder.tvSelectCountry.setText(value);
            }
            // Because every row sets its tick visibility, notifyDataSetChanged after a change of
            // selectPos clears the old tick and shows the new one.
            if(position==selectPos){
                mHolder.ivSelectCounty.setVisibility(View.VISIBLE);
            }else{
                mHolder.ivSelectCounty.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    //列表选项切换选中
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,  final int position, long id) {
            // Selecting a row hides the header tick and records both the row index and its code,
            // so confirm uses this row.
            mIvHeadSelect.setVisibility(View.GONE);
            selectPos=position;
            countryAdapter.notifyDataSetChanged();
            currentCountryCode = countryCodeKey[position];
        }
    } ;

    private class ViewHolder {
        public TextView tvSelectCountry;
        public ImageView ivSelectCounty;
    }

    private class LoadLocationTask extends AsyncTask<Void,Void, GoogleLocationBean> {

        @Override
        protected void onPreExecute() {
            if(!ActivityUtil.isActivityAlive(mContext)){
                return;
            }
            showLoading(R.string.waiting);
        }

        @Override
        protected GoogleLocationBean doInBackground(Void... voids) {
            try {
                HashMap<String, Object> params = new HashMap<>();
                // The query sits entirely in url, so an empty parameter map is posted.
                String result = NetUtils.post(url, params,true);
                // An empty response returns null, which setLocationCountryData turns into the
                // failure text.
                if(!TextUtils.isEmpty(result)){
                    return new Gson().fromJson(result,GoogleLocationBean.class);
                }else{
                    LogUtil.e(TAG,"===获取谷歌地图位置信息==："+result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log(TAG + " LoadSceneTask err:" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(GoogleLocationBean googleLocationBean) {
            super.onPostExecute(googleLocationBean);
            // If the activity is gone, nothing is updated and the loading view is not hidden.
            if(!ActivityUtil.isActivityAlive(mContext)){
                return;
            }
            hideLoading();
            setLocationCountryData(googleLocationBean);
        }
    }

}
