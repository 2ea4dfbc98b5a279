package com.velvetix.screenguard.yp;

public interface SelectThemeClick {
    /**
     * Callback used when a theme is chosen, with its position and its type, "color" or "image".
     */
    public void OnnClickThemeSelect(int position, String type);
}
