package com.dalrivio.publik.utils;

import com.alvaza.models.VisualFilterConfig;

/**
 * The MV and colour-filter settings of an edit.
 */
public interface IParamDataImp {
    int getMVId();

    boolean isRemoveMVMusic();

    VisualFilterConfig getLookupConfig();
}
