/*
 * Plain data holder for a certification prompt. It holds a tip text and three button texts beside
 * a nested item with a title, content, hint, two labels and an integer style. Values pass only
 * through getters and setters, and nothing here parses or checks them. Unset strings stay null and
 * style stays 0.
 */
package com.dalterio.module.websocket.certification;

public class CertificationInfo {
    private String tipText;
    /**
     * item stays null until setItem is called, so callers of getItem must handle null.
     */
    private CertificationItem item;
    private String confirmText;
    private String cancelText;
    private String okText;


    public CertificationItem getItem() {
        return item;
    }

    public void setItem(CertificationItem item) {
        this.item = item;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public String getOkText() {
        return okText;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    /**
     * The class is static nested, so an item can be built without an outer instance and attached
     * later through setItem.
     */
    public static class CertificationItem {
        private String title;
        private String content;
        private String hint;
        private String negativeLabel;
        private String positiveLabel;
        /**
         * style has no range check here and defaults to 0; its meaning is left to the code that
         * reads it.
         */
        private int style;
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

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getPositiveLabel() {
            return positiveLabel;
        }

        public void setPositiveLabel(String positiveLabel) {
            this.positiveLabel = positiveLabel;
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public String getNegativeLabel() {
            return negativeLabel;
        }

        public void setNegativeLabel(String negativeLabel) {
            this.negativeLabel = negativeLabel;
        }
    }
}
