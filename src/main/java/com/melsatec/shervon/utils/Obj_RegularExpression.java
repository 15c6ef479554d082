/*
 * Gathers helpers around one held Context: regex checks on form input, number and string
 * conversions that fall back to 0 or "0", hashing and Base64, and device queries through
 * PackageManager, TelephonyManager, Build and display metrics. The Context is the only shared
 * state, and only isInstalledAPP, getIMEI, getCountry and pixelToDP use it, so the other methods
 * work even if it is null. isEmpty is reused by both E.164 methods so that a null result from the
 * platform formatter counts as empty.
 */
package com.melsatec.shervon.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class Obj_RegularExpression {

    // ================================================================================================
    // Variable
    // ================================================================================================

    Context context;

    // ================================================================================================
    // Method
    // ================================================================================================

    public Obj_RegularExpression(Context context) {
        this.context = context;
    }

    public String replaceSpace(String str) {
        // The space is used as a regex, but it has no special meaning there, so every literal
        // space becomes "%20" and nothing else is escaped.
        return str.replaceAll(" ", "%20");
    }
    public boolean isEmpty(String textToFix){
        // Appending "" turns a null argument into the text "null", so null and the literal string
        // "null" both count as empty; any other non-empty text returns false.
        textToFix = textToFix + "";
        if(textToFix.equals("")){
            return true;
        }else if(textToFix.equals("null")){
            return true;
        }else if(textToFix.length()<1){
            return true;
        }else if(TextUtils.isEmpty(textToFix)){
            return true;
        }else if(textToFix.isEmpty()){
            return true;
        }else{
            return false;
        }
    }
    public boolean isDigits(String text){
        return  TextUtils.isDigitsOnly(text);
    }
    public boolean isNameValid(String target){
        // The match needs the whole string, so uppercase letters, punctuation and an empty string
        // all fail; "john 2" passes and "John" does not.
        Pattern pattern = Pattern.compile("^[a-z0-9 ]+$");
        java.util.regex.Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }
    public boolean isEmailValid(String target){
        Pattern emailPattern = Pattern.compile("\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        java.util.regex.Matcher emailMatcher = emailPattern.matcher(target);
        return emailMatcher.matches();
    }
    public boolean isPasswordValid(String target){
        // Exactly 6 to 20 lowercase letters or digits; any uppercase letter or symbol makes it
        // fail.
        Pattern pattern = Pattern.compile("^[a-z0-9]{6,20}$");
        java.util.regex.Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }
    public boolean isTelephoneValid(String target){
        // One digit followed by 8 to 17 more, so 9 to 18 digits in all with no "+" or separators.
        Pattern pattern = Pattern.compile("^\\d[0-9]{8,17}$");
        java.util.regex.Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }
    public boolean isTelephoneValidE164(String area, String number) {
        boolean result=false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            // formatNumberToE164 returns null when it cannot format the number for the region, and
            // isEmpty treats that null as empty; below Lollipop the result is always false.
            if(!isEmpty(PhoneNumberUtils.formatNumberToE164(number, area))){
                result=true;
            }
        }
        return result;
    }
    public boolean isICNumberValid(String target){
        // Exactly 12 digits with no dashes.
        Pattern pattern = Pattern.compile("^\\d{12}$");
        java.util.regex.Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }
    public boolean isInstalledAPP(String app) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(app);
        // getLaunchIntentForPackage also returns null for an installed package that has no
        // launcher activity, so such apps report false.
        if (intent!=null) {
            return true;
        } else {
            return false;
        }
    }
    public String toUTF8(String raw){
        String result="";
        try {
            // URLEncoder turns spaces into "+", unlike replaceSpace, which gives "%20"; the
            // empty-string result is reached only if the charset name is rejected.
            result = (URLEncoder.encode(raw, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    public int toINT(String input){
        try {
            // Any parse failure, including null, non-digits or a value outside the int range,
            // gives 0, so a real "0" cannot be told apart from bad input.
            return  Integer.parseInt(input);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }
    public Long toLong(String input){
        try {
            return  Long.valueOf(input);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0L;

    }
    public Float toFloat(String input){
        try {
            return Float.parseFloat(input);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0f;
    }
    public String toString(Double input){
        try {
            // A null Double fails while unboxing, so it lands in the catch and gives "0".
            return  Double.toString(input);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "0";
    }
    public String toString(int input){
        try {
            return String.valueOf(input);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "0";
    }
    public String toString(Long input){
        try {
            // This resolves to String.valueOf(Object), so a null Long gives "null" rather than
            // "0".
            return String.valueOf(input);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "0";
    }
    public String toSHA256(String base) {
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // input.
            digest.update(base.getBytes());
            // Signum 1 keeps the number non-negative, but toString(16) drops leading zeros; a
            // digest starting with byte 0x0a gives 63 characters, and the loop pads it back to 64.
            String sha256 = new BigInteger(1, digest.digest()).toString(16);

            while (sha256.length() < 64) {
                sha256 = "0" + sha256;
            }

            return sha256;

        } catch (NoSuchAlgorithmException ex){
            ex.printStackTrace();
        }
        return "";
    }
    public String toMD5(String base) {
        try{
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(base.getBytes());
            String md5 = new BigInteger(1, digest.digest()).toString(16);

            // The same padding keeps MD5 at 32 hex characters.
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }

            return md5;

        } catch (NoSuchAlgorithmException ex){
            ex.printStackTrace();
        }
        return "";
    }
    public String getUnixTime() {
        // Integer division truncates to whole seconds, e.g. 1500 ms gives "1".
        return Long.toString(System.currentTimeMillis() / 1000L);
    }
    public String getUnixTimeMillis() {
        return Long.toString(System.currentTimeMillis());
    }
    public String toBase64(String raw){
        String encodedValue = Base64.encodeToString(raw.getBytes(), Base64.DEFAULT);
        // Base64.DEFAULT breaks the output into lines of 76 characters; stripping CR and LF yields
        // a single line.
        encodedValue = encodedValue.replace("\r", "");
        encodedValue = encodedValue.replace("\n", "");
        return encodedValue;
    }
    public String DecodeBase64(String encodeValue){
        String result="";

        // null, the text "null" and "" all give "" without trying to decode.
        if(encodeValue!=null) {
            if (!encodeValue.equals("null")) {
                if (!encodeValue.equals("")) {
                    try {
                        // Malformed input makes Base64.decode throw IllegalArgumentException,
                        // which gives the empty string too.
                        byte[] data = Base64.decode(encodeValue, Base64.DEFAULT);

                        String text = new String(data, "UTF-8");
                        return text;
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return result;
    }

    public String getIMEI() {
        final TelephonyManager telephonyManager = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
    public String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // When the model already begins with the manufacturer, only the model is shown:
            // manufacturer "abc" with model "abc x1" gives "Abc x1", and with model "Z9" it gives
            // "Abc Z9".
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "Unknown";
    }
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character changes; the rest is kept as is.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    public int pixelToDP(int raw){
        // Multiplies by the display density and adds 0.5 before the cast, so positive results
        // round to the nearest integer: 7 at density 1.5 gives 10.5 + 0.5 = 11.
        return (int)(raw * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    public String formatE164Number(String iso, String raw){
        String e164 = "";
        // Returns "" for a missing region or number and below Lollipop; otherwise it returns the
        // platform result, which can be null when formatting fails.
        if(!isEmpty(iso)&&!isEmpty(raw)) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                e164 = PhoneNumberUtils.formatNumberToE164(raw, iso);
            }
        }
        return e164;
    }
    public String getCountry() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = tm.getSimCountryIso();
            // The SIM country is tried first; the network country is used only when the phone type
            // is not CDMA, and only two-letter codes are accepted and upper-cased, otherwise "" is
            // returned.
            if (countryCodeValue != null && countryCodeValue.length() == 2)
                return countryCodeValue.toUpperCase();

            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countryCodeValue = tm.getNetworkCountryIso();
                if (countryCodeValue != null && countryCodeValue.length() == 2)
                    return countryCodeValue.toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
