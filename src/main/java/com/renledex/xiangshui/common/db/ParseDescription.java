/*
 * Loads a localized text asset of backtick-separated key/value lines, turns each line into a
 * one-entry map, and saves the list as a JSON array string in the application's shared preferences
 * under url_description_value. Both parseDesc overloads feed saveInfo. getInfo later reads that
 * same preference and returns the value for a key, so a parse must have run before any lookup can
 * find something.
 */
package com.renledex.xiangshui.common.db;

import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseDescription {
	public static void parseDesc() {
		try {
			// The asset is chosen from the current language setting, so a language change needs a
			// new parse to refresh the stored text.
			AssetManager am = SleepaceApplication.getInstance().getAssets();
			InputStream  sbs = am.open(getDescFileName());
			List<Map<String, String>> list = new ArrayList<>();
			DataInputStream dis = new DataInputStream(sbs);
			BufferedReader reader = new BufferedReader(new InputStreamReader(dis, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line must contain a backtick. Split drops trailing empty strings, so a line
				// such as "key`" or one with no backtick yields a single element, and
				// received_data[1] then throws ArrayIndexOutOfBoundsException, which the
				// IOException handler does not catch. For "a`b`c" the value is b and c is dropped.
				String[] received_data = line.split("`");
				String key =   received_data[0];
				String value =   received_data[1];
				Map<String, String> map = new HashMap<>();
				map.put(key, value);
				list.add(map);
			}
			dis.close();
			sbs.close();
			saveInfo(list);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	private static String getDescFileName() {
		String desFileName;
		String language = LanguageUtil.getLanguageFromAssign(SleepaceApplication.getInstance());
		// zh-tw and zh-hk share the traditional-Chinese file, and any code not listed falls back
		// to the zh-cn file.
		switch (language) {
			case "zh-cn":
				desFileName = "description_zh-cn.txt";// 中文
				break;
			case "en-us":
				desFileName = "description_en-us.txt";// 英文
				break;
			case "ja":
				desFileName = "description_ja.txt";// 日语
				break;
			case "it":
				desFileName = "description_it.txt";// 意大利语
				break;
			case "fr":
				desFileName = "description_fr.txt";// 法语
				break;
			case "ru":
				desFileName = "description_ru.txt";// 俄语
				break;
			case "de":
				desFileName = "description_de.txt";// 德语
				break;
			case "es":
				desFileName = "description_es.txt";// 西班牙
				break;
			case "zh-tw":
			case "zh-hk":
				desFileName = "description_zh-tw.txt";
				break;
			default:
				//中文
				desFileName = "description_zh-cn.txt";
				break;
		}
		return desFileName;
	}

	/**
	 * Parses the same way as the no-argument overload but reads from a caller-supplied stream,
	 * which this method closes.
	 */
	public static void parseDesc(InputStream  sbs) {
		try {
			List<Map<String, String>> list = new ArrayList<>();
			DataInputStream dis = new DataInputStream(sbs);
			BufferedReader reader = new BufferedReader(new InputStreamReader(dis, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] received_data = line.split("`");
				String key =   received_data[0];
				String value =   received_data[1];
				Map<String, String> map = new HashMap<>();
				map.put(key, value);
				list.add(map);
			}
			dis.close();
			sbs.close();
			saveInfo(list);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveInfo(List<Map<String, String>> list) {
		JSONArray jsonArray = new JSONArray();
		// Each map becomes its own JSON object, so the array keeps file line order and a key
		// repeated on several lines stays as several objects: lines a`1 and a`2 give
		// [{"a":"1"},{"a":"2"}].
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = list.get(i);
			Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
			JSONObject jsonObject= new JSONObject();
			while (iterator.hasNext()) {
				Map.Entry<String, String> mapEntry = iterator.next();
				try {
					jsonObject.put(mapEntry.getKey(), mapEntry.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			jsonArray.put(jsonObject);
		}
		SharedPreferences.Editor editor = SleepaceApplication.getInstance().mSp.edit();
		// commit writes synchronously, so a getInfo call made right after sees the new array.
		editor.putString("url_description_value", jsonArray.toString());
		editor.commit();
	}

	public static String getInfo(String key) {
		SharedPreferences sp = SleepaceApplication.getInstance().mSp;
		String result = sp.getString("url_description_value", "");
		LogUtil.logTemp("跳转H5时候的URL=====result======" + result);
		String resultValue ;
		try {
			// Returns the first match in array order, so with a repeated key the earliest line
			// wins. When nothing has been saved, the empty default fails to parse, the
			// JSONException is caught and null is returned. Null also comes back when no object
			// holds the key.
			JSONArray jsonArray = new JSONArray(result) ;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjs = jsonArray.getJSONObject(i);
				JSONArray jsonArray2 = jsonObjs.names();
				String keyStr;
				if (jsonArray2 != null){
					for (int j = 0;j < jsonArray2.length();j++){
						keyStr = jsonArray2.getString(j);
						String value = jsonObjs.getString(keyStr);
						if (keyStr.equals(key)){
							resultValue = value;
							return resultValue;
						}
					}
				}else {
					continue;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
}
