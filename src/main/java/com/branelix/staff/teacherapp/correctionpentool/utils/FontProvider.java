package com.branelix.staff.teacherapp.correctionpentool.utils;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;

import com.branelix.staff.teacherapp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The fonts offered for text entities, by display name: the platform's sans serif (the default),
 * serif and monospace families, and from Android 8 on (Resources.getFont) the app's font resource.
 */
public class FontProvider {

    private static final String DEFAULT_FONT_NAME = "Sans Serif";

    private final LinkedHashMap<String, Typeface> typefaces = new LinkedHashMap<>();

    public FontProvider(Resources resources) {
        typefaces.put(DEFAULT_FONT_NAME, Typeface.SANS_SERIF);
        typefaces.put("Serif", Typeface.SERIF);
        typefaces.put("Monospace", Typeface.MONOSPACE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            typefaces.put("DejaVu Sans Mono Oblique", resources.getFont(R.font.dejavu_sans_mono_oblique));
        }
    }

    public List<String> getFontNames() {
        return new ArrayList<>(typefaces.keySet());
    }

    public String getDefaultFontName() {
        return DEFAULT_FONT_NAME;
    }

    public Typeface getTypeface(String fontName) {
        return typefaces.get(fontName);
    }
}
