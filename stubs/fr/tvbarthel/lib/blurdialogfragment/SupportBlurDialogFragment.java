// Stand-in for fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment (not served by any registry): a plain support DialogFragment, no blur.
package fr.tvbarthel.lib.blurdialogfragment;

import android.support.v4.app.DialogFragment;

public class SupportBlurDialogFragment extends DialogFragment {
}
