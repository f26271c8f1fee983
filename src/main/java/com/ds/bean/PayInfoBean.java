/*
 * Payment parameters held as public fields; each starts as an empty string or 0 rather than null.
 */
package com.ds.bean;

public class PayInfoBean {

    public String nonce_str = "";
    public String prepay_id = "";
    public String sign = "";
    public String appid = "";
    public String mch_id = "";
    public String trade_type = "";
    public String app_sign = "";
    public long timestamp = 0;
    public String partnerid = "";

}
