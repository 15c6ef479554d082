/*
 * Stand-in for the country picker library, which no registry serves here: every region that
 * libphonenumber knows, with its name, ISO code, "+NN" dial code and a placeholder flag.
 */
package com.mukesh.countrypicker;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Country {
    /** One framework drawable stands for every flag. */
    static final int FLAG = android.R.drawable.presence_online;

    public static final List<Country> COUNTRIES = load();

    private final String code;
    private final String name;
    private final String dialCode;

    private Country(String code, String name, String dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    private static List<Country> load() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<Country> countries = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            countries.add(new Country(region, new Locale("", region).getDisplayCountry(Locale.ENGLISH),
                    "+" + util.getCountryCodeForRegion(region)));
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.name.compareTo(b.name);
            }
        });
        return Collections.unmodifiableList(countries);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public int getFlag() {
        return FLAG;
    }

    @Override
    public String toString() {
        return name + " (" + dialCode + ")";
    }
}
