package com.elvato.rrtrading.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Application-wide state shared by every screen and task.
 */
public final class Global {

    /**
     * Language of the content shown. Localized rows are picked by this code. BaseActivity and the
     * login dialogs replace it with the chosen language, or with the Config default language when
     * the chosen one is not available.
     */
    public static String currentLanguage = "nl";

    /**
     * Languages the content carries. Localizations in any other language are dropped when data is
     * stored.
     */
    public static final Collection<String> availableLanguages =
            Collections.unmodifiableList(Arrays.asList("en", "nl", "de", "fr"));

    /**
     * When true, the start screen wipes the local database and images and rebuilds them from the
     * server. The normal start (false) copies the bundled database and then updates it.
     */
    public static boolean isDBInitialization = false;

    private Global() {
    }
}
