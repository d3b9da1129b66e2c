package com.pelranor.common;

import com.ixlanor.IxlanorGameBaseApi;

/** The Cocos side's name for the Domino login of IxlanorGameBaseApi. */
public class IxlanorServiceApi extends IxlanorGameBaseApi {
}
