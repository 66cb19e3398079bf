package com.obvedex.Model;

/** The API's answer to api/bin-search/{bin}. */
public class BinCheckerResponseModel {

    private BinCheckerModel bininfo;

    public BinCheckerModel getBininfo() {
        return bininfo;
    }
}
