package com.renledex.xiangshui.reports.view.graphview.interfs;

import android.graphics.Paint;

import com.renledex.xiangshui.reports.view.graphview.reportview.PointShape;

/**
 * Brief Description:点的数据类型定义
 * <p/>
 * Detailed Description:
 *
 */
public interface IPointData extends IBaseData {
    /**
     * Marker value -1 for a radius that has not been set; real radii are never negative, so the
     * sentinel cannot clash with them.
     */
    static final float NOSETING = -1;

    /**
     * 设置外环半径
     *
     * @param aOutRadius
     */
    public void setOutRadius(float aOutRadius);

    /**
     * 设置内环半径
     *
     * @param aInRadius
     */
    public void setInRadius(float aInRadius);

    /**
     * 获取外环半径
     *
     * @return
     */
    public float getOutRadius();

    /**
     * 获取内环半径
     *
     * @return
     */
    public float getInRadius();

    /**
     * 设置点的外环画笔
     *
     * @param aOutPaint
     */
    public void setOutPaint(Paint aOutPaint);

    /**
     * 设置点的内环画笔
     *
     * @param aInPaint
     */
    public void setInPaint(Paint aInPaint);

    /**
     * 获取点的外环画笔
     *
     * @return
     */
    public Paint getOutPaint();

    /**
     * 获取点的内环画笔
     *
     * @return
     */
    public Paint getInPaint();

    /**
     * 设置点的形状
     *
     * @param aPointShape
     */
    public void setPointShape(PointShape aPointShape);
    /**
     * 获取点的形状
     *
     * @return
     */
    public PointShape getPointShape();
}
