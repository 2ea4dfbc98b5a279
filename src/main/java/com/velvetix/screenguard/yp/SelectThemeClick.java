package com.velvetix.screenguard.yp;

public interface SelectThemeClick {
    /**
     * Callback used when a theme is chosen; it takes a position and a string.
     */
    public void OnnClickThemeSelect(int position, String ss);
}
