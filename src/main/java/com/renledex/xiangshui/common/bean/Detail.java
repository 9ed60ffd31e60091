/*
 * Holds one sleep record's series as an ORMLite row and a Gson object at once. The arrays carry no
 * @DatabaseField, so the database sees only id, memberId, startTime, timezone and saveInfo, while
 * Gson writes every non-transient field. Callers fill the arrays, call checkArray, and keep the
 * resulting Json in saveInfo. id, timezone and downloadError are transient, so Gson leaves them
 * out of that Json.
 */
package com.renledex.xiangshui.common.bean;

import com.google.gson.Gson;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一次睡眠记录的逐分钟数据（表 detail）。数组不单独建列，整体以 Json 存在 saveInfo 里。
 */
@DatabaseTable(tableName = "detail")
public class Detail {
    /**
     * Assigned by the database on insert.
     */
    @DatabaseField(generatedId = true)
    transient int id;
    @DatabaseField(index = true)
    private int memberId;
    @DatabaseField(index = true)
    private int startTime;
    @DatabaseField
    transient float timezone;
    /**
     * LONG_STRING maps to a text column without the 255-character default width of ORMLite's plain
     * string, which a whole record's Json can exceed.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String saveInfo;

    /**
     * Not database columns; these live in memory and inside the Json only.
     */
    private int[] breathRate;
    private int[] heartRate;
    private int[] status;
    private int[] statusValue;
    private int[] eCo2;
    private int[] eHumidity;
    private int[] eLight;
    private int[] eNoise;
    private int[] eTemp;
    private int[] mHumidity;
    private int[] mTemp;
    private byte[] sleepState;
    private float[] sleepCurve;
    private int[] sleepEvent;
    /** 设备下载明细时出错（只在本地使用） */
    public transient boolean downloadError;

    /** 把未赋值的数组补成空数组，使保存的 Json 与上传的数据一致 */
    public void checkArray() {
        // Gson leaves null fields out of its output by default, so each null array becomes an
        // empty one to keep its key; sleepCurve and sleepEvent are not filled here and drop out
        // when null.
        if (breathRate == null) breathRate = new int[0];
        if (heartRate == null) heartRate = new int[0];
        if (status == null) status = new int[0];
        if (statusValue == null) statusValue = new int[0];
        if (eCo2 == null) eCo2 = new int[0];
        if (eHumidity == null) eHumidity = new int[0];
        if (eLight == null) eLight = new int[0];
        if (eNoise == null) eNoise = new int[0];
        if (eTemp == null) eTemp = new int[0];
        if (mHumidity == null) mHumidity = new int[0];
        if (mTemp == null) mTemp = new int[0];
        if (sleepState == null) sleepState = new byte[0];
    }

    /**
     * Serializes the argument with a fresh Gson rather than this instance, so transient fields are
     * excluded and null fields omitted.
     */
    public String toJson(Detail detail) {
        return new Gson().toJson(detail);
    }

    public int getMemberId() { return memberId; }
    public void setMemberId(int memberId) { this.memberId = memberId; }
    public int getStartTime() { return startTime; }
    public void setStartTime(int startTime) { this.startTime = startTime; }
    public void setTimezone(float timezone) { this.timezone = timezone; }
    public void setSaveInfo(String saveInfo) { this.saveInfo = saveInfo; }
    public void setBreathRate(int[] breathRate) { this.breathRate = breathRate; }
    public void setHeartRate(int[] heartRate) { this.heartRate = heartRate; }
    public void setStatus(int[] status) { this.status = status; }
    public void setStatusValue(int[] statusValue) { this.statusValue = statusValue; }
    public void seteCo2(int[] eCo2) { this.eCo2 = eCo2; }
    public int[] geteHumidity() { return eHumidity; }
    public void seteHumidity(int[] eHumidity) { this.eHumidity = eHumidity; }
    public int[] geteLight() { return eLight; }
    public void seteLight(int[] eLight) { this.eLight = eLight; }
    public int[] geteNoise() { return eNoise; }
    public void seteNoise(int[] eNoise) { this.eNoise = eNoise; }
    public int[] geteTemp() { return eTemp; }
    public void seteTemp(int[] eTemp) { this.eTemp = eTemp; }
    public void setmHumidity(int[] mHumidity) { this.mHumidity = mHumidity; }
    public void setmTemp(int[] mTemp) { this.mTemp = mTemp; }
    public byte[] getSleepState() { return sleepState; }
    public void setSleepState(byte[] sleepState) { this.sleepState = sleepState; }
    public void setSleep_Curve(float[] sleepCurve) { this.sleepCurve = sleepCurve; }
    public void setSleep_Event(int[] sleepEvent) { this.sleepEvent = sleepEvent; }
}
