/*
 * Implemented by the object a panel registers on its WebView. Each method is one command the page
 * can send to the panel.
 */
package com.dalterio.framework.webview;

/**
 * What a web page may ask of the SDK's web panel through its JavaScript bridge.
 */
public interface CommonWebInterface {
    void enClose();

    void hideTitleBar();

    void showTitleBar(String title);

    void goBack();

    void goForward();

    void showFullScreen();

    void showSmallScreen();
}
