package com.elvato.rrtrading.utils;

import com.elvato.rrtrading.models.BaseLocalizableModel;

import java.util.Iterator;
import java.util.List;

public class LocalizationUtils {

    /**
     * Removes, in place, the models that are not visible in Global.currentLanguage (each model's
     * isVisible decides, e.g. no title in that language).
     */
    public static void filter(List<? extends BaseLocalizableModel> models) {
        Iterator<? extends BaseLocalizableModel> iterator = models.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isVisible()) {
                iterator.remove();
            }
        }
    }
}
