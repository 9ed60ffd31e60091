/*
 * Carries the four texts of a dialog through plain getters and setters; nothing is validated, so
 * unset texts stay null.
 */
package com.renledex.xiangshui.common.bean;

/**
 * Texts of a two-button dialog (DialogUtil.showUnifiedDialog).
 */
public class DialogBean {
    /**
     * title and content fill the dialog body, while btnLeftName and btnRightName label its two
     * buttons in that order.
     */
    private String title;
    private String content;
    private String btnLeftName;
    private String btnRightName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBtnLeftName() {
        return btnLeftName;
    }

    public void setBtnLeftName(String btnLeftName) {
        this.btnLeftName = btnLeftName;
    }

    public String getBtnRightName() {
        return btnRightName;
    }

    public void setBtnRightName(String btnRightName) {
        this.btnRightName = btnRightName;
    }
}
