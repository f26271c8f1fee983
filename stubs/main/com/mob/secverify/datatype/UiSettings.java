/*
 * Stand-in for MobTech SecVerify's UiSettings (not served from Maven Central): the login page's
 * look, kept as named values, since no login page is drawn here.
 */
package com.mob.secverify.datatype;

import java.util.LinkedHashMap;
import java.util.Map;

public class UiSettings {
    private final Map<String, Object> values;

    private UiSettings(Map<String, Object> values) {
        this.values = values;
    }

    /** The value set under a setter's name less "set", e.g. "LoginBtnTextId". */
    public Object get(String name) {
        return values.get(name);
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Builder put(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public UiSettings build() {
            return new UiSettings(new LinkedHashMap<>(values));
        }

        public Builder setCheckboxDefaultState(boolean value) {
            return put("CheckboxDefaultState", value);
        }

        public Builder setCheckboxHidden(boolean value) {
            return put("CheckboxHidden", value);
        }

        public Builder setDialogMaskBackgroundClickClose(boolean value) {
            return put("DialogMaskBackgroundClickClose", value);
        }

        public Builder setImmersiveStatusTextColorBlack(boolean value) {
            return put("ImmersiveStatusTextColorBlack", value);
        }

        public Builder setImmersiveTheme(boolean value) {
            return put("ImmersiveTheme", value);
        }

        public Builder setLogoHidden(boolean value) {
            return put("LogoHidden", value);
        }

        public Builder setNavCloseImgHidden(boolean value) {
            return put("NavCloseImgHidden", value);
        }

        public Builder setNumberBold(boolean value) {
            return put("NumberBold", value);
        }

        public Builder setSwitchAccHidden(boolean value) {
            return put("SwitchAccHidden", value);
        }

        public Builder setCusAgreementNameId1(String value) {
            return put("CusAgreementNameId1", value);
        }

        public Builder setCusAgreementNameId2(String value) {
            return put("CusAgreementNameId2", value);
        }

        public Builder setCusAgreementUrl1(String value) {
            return put("CusAgreementUrl1", value);
        }

        public Builder setCusAgreementUrl2(String value) {
            return put("CusAgreementUrl2", value);
        }

        public Builder setLoginBtnTextId(String value) {
            return put("LoginBtnTextId", value);
        }

        public Builder setSwitchAccText(String value) {
            return put("SwitchAccText", value);
        }

        public Builder setAgreementBaseTextColorId(int value) {
            return put("AgreementBaseTextColorId", value);
        }

        public Builder setAgreementColorId(int value) {
            return put("AgreementColorId", value);
        }

        public Builder setAgreementOffsetBottomY(int value) {
            return put("AgreementOffsetBottomY", value);
        }

        public Builder setAgreementTextSize(int value) {
            return put("AgreementTextSize", value);
        }

        public Builder setBackgroundImgId(int value) {
            return put("BackgroundImgId", value);
        }

        public Builder setCheckboxImgId(int value) {
            return put("CheckboxImgId", value);
        }

        public Builder setCheckboxOffsetBottomY(int value) {
            return put("CheckboxOffsetBottomY", value);
        }

        public Builder setCusAgreementColor1(int value) {
            return put("CusAgreementColor1", value);
        }

        public Builder setCusAgreementColor2(int value) {
            return put("CusAgreementColor2", value);
        }

        public Builder setLoginBtnHeight(int value) {
            return put("LoginBtnHeight", value);
        }

        public Builder setLoginBtnImgId(int value) {
            return put("LoginBtnImgId", value);
        }

        public Builder setLoginBtnOffsetY(int value) {
            return put("LoginBtnOffsetY", value);
        }

        public Builder setLoginBtnTextColorId(int value) {
            return put("LoginBtnTextColorId", value);
        }

        public Builder setLoginBtnTextSize(int value) {
            return put("LoginBtnTextSize", value);
        }

        public Builder setNumberColorId(int value) {
            return put("NumberColorId", value);
        }

        public Builder setNumberOffsetX(int value) {
            return put("NumberOffsetX", value);
        }

        public Builder setNumberOffsetY(int value) {
            return put("NumberOffsetY", value);
        }

        public Builder setNumberSizeId(int value) {
            return put("NumberSizeId", value);
        }

        public Builder setSloganOffsetBottomY(int value) {
            return put("SloganOffsetBottomY", value);
        }

        public Builder setSloganOffsetY(int value) {
            return put("SloganOffsetY", value);
        }

        public Builder setSloganTextColor(int value) {
            return put("SloganTextColor", value);
        }

        public Builder setSwitchAccColorId(int value) {
            return put("SwitchAccColorId", value);
        }

        public Builder setSwitchAccOffsetBottomY(int value) {
            return put("SwitchAccOffsetBottomY", value);
        }

        public Builder setSwitchAccOffsetX(int value) {
            return put("SwitchAccOffsetX", value);
        }

        public Builder setSwitchAccOffsetY(int value) {
            return put("SwitchAccOffsetY", value);
        }

        public Builder setSwitchAccTextSize(int value) {
            return put("SwitchAccTextSize", value);
        }
    }
}
