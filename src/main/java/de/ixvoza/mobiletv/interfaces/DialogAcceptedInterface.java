/*
 * Reports a dialog's outcome: accepted with its type and budget/roaming flags, or cancelled.
 */
package de.ixvoza.mobiletv.interfaces;

public interface DialogAcceptedInterface {
    void onDialogAccepted(int dialogType, boolean withBudget, boolean withRoaming);
    void onDialogCancelled();
}
