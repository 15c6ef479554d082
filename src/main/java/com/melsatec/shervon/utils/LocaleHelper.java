package com.melsatec.shervon.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper
{
    /**
     * Gives a context whose resources are in the given language code ("en", "zh"); an empty code
     * gives the default strings.
     */
    public static Context setLocale(Context context, String language)
    {
        // A copy of the current configuration, so only the locale changes and the given context
        // stays as it was.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // Concatenating with "" turns a null code into the string "null" instead of a thrown
        // exception.
        configuration.setLocale(new Locale(language + ""));
        return context.createConfigurationContext(configuration);
    }
}
