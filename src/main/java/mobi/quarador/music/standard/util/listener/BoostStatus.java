/*
 * A plain enum with no fields; listeners compare or switch on the constants passed to
 * onStatusChanged.
 */
package mobi.quarador.music.standard.util.listener;

/**
 * Steps of a boost reported to a BoostListener.
 */
public enum BoostStatus {
    onClick, onCancel, onFail, onCallApiStart, onIAPSuccess, onReleaseLongPress,
    onShowConfirmDialog, onShowNoCreditDialog, onClickNoCreditDialogYesButton
}
