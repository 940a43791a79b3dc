package com.hexati.lockscreentemplate.callback;

import com.hexati.lockscreentemplate.domain.cell.CellInfo;

public interface CellCallback {

    /**
     * @return the drawable resource to show, or null for none
     */
    Integer getIcon(CellInfo cellInfo);
}
