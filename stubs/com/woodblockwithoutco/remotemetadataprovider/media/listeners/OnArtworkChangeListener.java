// Stand-in for com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnArtworkChangeListener (RemoteMetadataProvider library).
package com.woodblockwithoutco.remotemetadataprovider.media.listeners;

import android.graphics.Bitmap;

public interface OnArtworkChangeListener {
    void onArtworkChanged(Bitmap artwork);
}
