/*
 * Stand-in for the country picker library, which no registry serves here: the callback that
 * CountryPicker calls with the chosen country.
 */
package com.mukesh.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
