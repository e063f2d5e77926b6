/*
 * Lists five outcomes: external or local login needed, logged in, public, error.
 */
package com.elvato.rrtrading.tasks;

enum GoToModuleCheckResult {
    NEED_EXTERNAL_LOGIN,
    NEED_LOCAL_LOGIN,
    LOGGED_IN,
    PUBLIC,
    ERROR
}
