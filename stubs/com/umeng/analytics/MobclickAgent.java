// Stand-in for the Umeng analytics SDK's MobclickAgent (see UMConfigure): it keeps the page
// collection mode the app sets and reports nothing.
package com.umeng.analytics;

public class MobclickAgent {

    /**
     * Only AUTO exists in this stub, unlike Umeng's PageMode, which also has MANUAL.
     */
    public enum PageMode {
        AUTO
    }

    public static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
