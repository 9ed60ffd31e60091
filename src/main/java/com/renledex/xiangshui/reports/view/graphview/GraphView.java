/*
 * Holds only the nested value type for one curve point. Its x and y are fixed at construction.
 */
package com.renledex.xiangshui.reports.view.graphview;

/**
 * 曲线图的数据类型; 应用只用到其中的数据点 GraphViewData(按 x 查找最近点, 见 SleepUtil.findNear)
 */
public class GraphView {

    /** 曲线上的一个点 */
    public static class GraphViewData {
        private final double valueX;
        private final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }

        public double getX() {
            return valueX;
        }

        public double getY() {
            return valueY;
        }
    }
}
