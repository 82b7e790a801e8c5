package common.util;

/** The Google Play services prompt under the name the tools screen uses. */
public class AlertDialogHelper extends app.dealer.MessageDialog2 {
}
