package com.ds.cocos;

/**
 * The video SDK's beauty/licence pack. The pack is issued to the app's maker and can't be had
 * here: there is no key, so A() gives no bytes and the SDK's licence check refuses.
 */
public class authpack {
    public static byte[] A() {
        return new byte[0];
    }
}
