/*
 * Holds the merchant's Alipay settings set through setPARTNER and turns an order into a signed
 * parameter string: OrderStr concatenates quoted key=value pairs, signs that exact text with the
 * PKCS8 private key and appends the URL-encoded signature and its type. setPARTNER must run first,
 * otherwise the pairs contain "null".
 */
package com.lorbetec.aplipay;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/** Builds the order string that Alipay's PayTask takes, signed with the partner's RSA key (SHA1withRSA). */
public class AplipayConfig {
    private String partner, seller, rsaPrivate, rsaPublic, notifyUrl;

    public void setPARTNER(String partner, String seller, String rsaPrivate, String rsaPublic, String notifyUrl) {
        this.partner = partner;
        this.seller = seller;
        this.rsaPrivate = rsaPrivate;
        this.rsaPublic = rsaPublic;
        this.notifyUrl = notifyUrl;
    }

    /** wmrid: the order number sent as out_trade_no; paytype: the subject; allcost: the amount. */
    public String OrderStr(String wmrid, String paytype, String allcost) {
        // Values are inserted unescaped inside double quotes; the signature covers this exact
        // text, so the pairs must not change after signing.
        String info = "partner=\"" + partner + "\"" + "&seller_id=\"" + seller + "\"" + "&out_trade_no=\"" + wmrid + "\""
                + "&subject=\"" + paytype + "\"" + "&body=\"" + paytype + "\"" + "&total_fee=\"" + allcost + "\""
                + "&notify_url=\"" + notifyUrl + "\"" + "&service=\"mobile.securitypay.pay\"" + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaPrivate, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(info.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 signature on one line; URLEncoder then escapes its +, / and
            // = characters.
            String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            return info + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
        } catch (Exception e) {
            throw new IllegalArgumentException("RSA_PRIVATE is not a PKCS8 RSA key", e);
        }
    }
}
