// Stand-in for material-dialogs' DialogAction (com.afollestad:material-dialogs, 2015 API): names the dialog's action buttons.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
