package com.galrera;

import com.ixlanor.IxlanorGameBaseApi;

/** The H5 side's name for the Domino login of IxlanorGameBaseApi. */
public class IxlanorServiceApi extends IxlanorGameBaseApi {
}
