/*
 * Plain storage for a chart item's name and paint settings, read by the renderers. All the setters
 * and getters are direct field access with no checks.
 */
package com.renledex.xiangshui.reports.view.graphview.reportview;

import com.renledex.xiangshui.reports.view.graphview.interfs.IChartData;

/**
 * Brief Description: 图表数据基类, 保存名字和画笔样式
 */
public class ChartData implements IChartData {

    private String name;
    private int color;
    /**
     * Defaults to 1, so a line drawn without a set width has 1 px strokes and 2 px dots in
     * LineRender.
     */
    private float paintWidth = 1;
    private float textSize;
    /**
     * Only stored here. Whatever reads it decides how it relates to textSize.
     */
    private boolean isTextSize;

    @Override
    public void setName(String name) { this.name = name; }

    @Override
    public String getName() { return name; }

    @Override
    public void setColor(int color) { this.color = color; }

    @Override
    public int getColor() { return color; }

    @Override
    public void setPaintWidth(float paintWidth) { this.paintWidth = paintWidth; }

    @Override
    public float getPaintWidth() { return paintWidth; }

    @Override
    public void setTextSize(float textSize) { this.textSize = textSize; }

    @Override
    public float getTextSize() { return textSize; }

    @Override
    public void setIsTextSize(boolean is) { isTextSize = is; }

    @Override
    public boolean getIsTextSize() { return isTextSize; }
}
