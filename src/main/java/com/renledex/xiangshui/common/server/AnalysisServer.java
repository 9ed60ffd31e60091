package com.renledex.xiangshui.common.server;

import com.renledex.xiangshui.common.advice.AdviceComment;
import com.renledex.xiangshui.jni.reston.RestonAlgorithmOut;
import com.renledex.xiangshui.reports.bean.MySleepScortPoint;

/**
 * 由算法结果生成报告的评语与扣分项。
 */
public interface AnalysisServer {
    /**
     * @return Json：{"comment":评语, "commentIndex":等级, "advices":[{"name":建议 key, "deductMark":扣分}]}
     */
    String getNightCommentAndFactorKey(RestonAlgorithmOut out, AdviceComment comments, float timezone, MySleepScortPoint point);
}
