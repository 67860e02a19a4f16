// Stand-in for custom.toast.view.CustomToast (a toast helper not served by any registry): a plain android.widget.Toast.
package custom.toast.view;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    public static Toast makeText(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
