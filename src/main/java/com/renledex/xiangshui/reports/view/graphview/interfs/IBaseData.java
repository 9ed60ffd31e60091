package com.renledex.xiangshui.reports.view.graphview.interfs;

/**
 * Shared style settings for drawable data: color, stroke width and text size.
 */
public interface IBaseData {

    /**
     * Brief Description: 设置颜色
     * <p/>
     * Detailed Description:
     * @param color
     */
    public void setColor(int color);

    /**
     * Brief Description: 设置画笔粗细
     * <p/>
     * Detailed Description:
     * @param paintWidth
     */
    public void setPaintWidth(float paintWidth);

    public void setTextSize(float textSize);

    /**
     * Flag telling whether the text size set here should be used.
     */
    public void setIsTextSize(boolean is);

    public int getColor();

    public float getPaintWidth();

    public float getTextSize();

    public boolean getIsTextSize();

}
