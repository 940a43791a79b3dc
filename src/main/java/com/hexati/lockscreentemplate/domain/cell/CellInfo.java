package com.hexati.lockscreentemplate.domain.cell;

/**
 * Cell signal state handed to CellCallback.
 */
public class CellInfo {

    /**
     * SignalStrength level, 0..4.
     */
    public int level;

    public CellInfo(int level) {
        this.level = level;
    }
}
