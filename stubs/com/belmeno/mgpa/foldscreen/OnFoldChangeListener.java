// Stand-in for the fold-screen SDK's listener type (a device service that can't be had here).
package com.belmeno.mgpa.foldscreen;

public interface OnFoldChangeListener {
    void onFoldChange(int status);
}
