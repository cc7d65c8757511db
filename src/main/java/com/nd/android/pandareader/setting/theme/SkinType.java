/*
 * Skin kinds named by the numeric type field of the skin configuration.
 */
package com.nd.android.pandareader.setting.theme;

import com.nd.android.pandareader.util.NumberUtils;

public enum SkinType
{
    /**
     * The declaration order is not the numeric order, so ordinal() must not be used as the
     * configuration value.
     */
    unknown,
    matrix,
    drawable,
    custom;
    
    /**
     * 1 gives custom, 2 gives drawable and 3 gives matrix. Any other number, and the fallback 0
     * that parseIntOrDefault is given, leaves unknown.
     */
    public static SkinType parse(final String s) {
        SkinType skinType = SkinType.unknown;
        switch (NumberUtils.parseIntOrDefault(s, 0)) {
            case 1: {
                skinType = SkinType.custom;
                break;
            }
            case 2: {
                skinType = SkinType.drawable;
                break;
            }
            case 3: {
                skinType = SkinType.matrix;
                break;
            }
        }
        return skinType;
    }
}
